/*
 * Shows a bound parent's profile and lets the student remove the binding. onCreate reads the
 * parent's id and number from the Intent and wires the title-bar, QR-card and unbind buttons. It
 * then creates a Handler on the main looper and calls parentInfo, which fetches the profile on a
 * worker thread. The worker threads leave the views alone: they post a reply to messageHandler
 * with code 1 (profile), 2 (unbind) or 9 (failure). handleMessage then fills the views, finishes
 * the activity or shows an error dialog on the main thread.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.UserParentInfoModel;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

public class ParentInfoActivity extends BaseActivity {

	@Bind(R.id.im_titlebar_left)ImageButton im_titlebar_left;

	@Bind(R.id.textNavigationTitle)TextView textNavigationTitle;

	@Bind(R.id.headpic_ll)LinearLayout headpic_ll;

	@Bind(R.id.school_tv)TextView school_tv;

	@Bind(R.id.school_ll)LinearLayout school_ll;

	@Bind(R.id.tv_parentname)TextView tv_parentname;

	@Bind(R.id.class_ll)LinearLayout class_ll;

	@Bind(R.id.tv_sex)TextView tv_sex;

	@Bind(R.id.classid_ll)LinearLayout classid_ll;

	@Bind(R.id.tv_number)TextView tv_number;

	@Bind(R.id.qrcard_ll)LinearLayout qrcard_ll;

	@Bind(R.id.joinorquit_btn)Button joinorquit_btn;

	@Bind(R.id.head_pic)CircularImage head_pic;
	public static ParentInfoActivity instance=null;
	/**
	 * Holds the dialog created last by showMessageDialog or showCancelBind; each call to either
	 * one overwrites it.
	 */
	AlertDialog alertDialog;
	WaitingDialog waitingDialog;
	private Handler messageHandler;

	/**
	 * parent_id is what removeBind sends and number is what parentInfo sends; getExtra fills both
	 * from the Intent.
	 */
	private int parent_id;
	private String number;
	/**
	 * Set from the profile reply's value only when its result is "0"; until then it is null, and
	 * the QR card passes that null on to ParentQrCode.
	 */
	private String qrcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentinfo);
		ButterKnife.bind(this);
		instance=this;
		// getExtra has to run before parentInfo, because the profile request is keyed by number.
		getExtra();
		waitingDialog=new WaitingDialog(this);
		im_titlebar_left=(ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qrcard_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ParentInfoActivity.this ,ParentQrCode.class).putExtra("qrstr",qrcode));
			}
		});

		joinorquit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a confirm dialog asking whether to remove the binding; only that dialog's
				// confirm button starts removeBind.
				showCancelBind("是否解除绑定?", false);
			}
		});
		// The handler has to exist before parentInfo starts its thread, because that thread posts
		// its result to messageHandler. Binding it to the main looper makes handleMessage run on
		// the UI thread, where views may be touched.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		parentInfo();
	}
	private void parentInfo() {
		// When Ap.isNetworkConnected returns false, no request is made and the network form of the
		// message dialog is shown instead.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getparentinfo);
						Map<String, String> params = new HashMap<String, String>();
						params.put("number", number);
						// Only a reply that starts with "{" is treated as a JSON object and
						// forwarded as code 1.
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						// Order matters here: "".equals(null) is false without throwing, and the
						// null check then rejects a null reply before startsWith runs. An empty
						// reply or "error" both go to code 9.
						if (!"".equals(strResult)
								&& strResult != null
								&& strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						} else {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ClassInfo", "quitclass 异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	private void getExtra() {
		// A missing "id" extra leaves parent_id at 0, and a missing "number" extra leaves number
		// null.
		parent_id=getIntent().getIntExtra("id",0);
		number=getIntent().getStringExtra("number");
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Code 1 carries a profile reply, 2 an unbind reply, and 9 a failure with an empty
			// object; any other code is ignored.
			switch (msg.what) {
				case 1: {
					Gson gson=new Gson();
					UserParentInfoModel p=gson.fromJson(msg.obj.toString(), UserParentInfoModel.class);
					// Prefixing with "" turns getResult's value into a string whatever its type,
					// so a numeric 0 becomes "0" and matches below.
					String result=""+p.getResult();
					if("0".equals(result)){
						qrcode=p.getValue().getQrcode();
						Glide.with(ParentInfoActivity.this)
								.load(p.getValue().getAvatar())
								.into(head_pic);
						String sexText="";
						// Gender 1 shows 男; every other value shows 女.
						if(p.getValue().getGender()==1) {
							sexText="男";
						}
						else {
							sexText="女";
						}
						tv_parentname.setText(p.getValue().getRealName());
						tv_sex.setText(sexText);
						tv_number.setText(p.getValue().getNumber());
					}
					else{
						showMessageDialog(getString(R.string.backdataerror), false);
					}
					break;
				}
				case 2: {
					// The unbind reply goes through Ap.getMap and its "result" entry is read. On
					// "0" a short toast appears and the activity closes; any other value leaves
					// the screen unchanged, with no message.
					String unbindResult=Ap.getMap(msg.obj.toString()).get("result").toString();
					if ("0".equals(unbindResult)) {
						Toast.makeText(ParentInfoActivity.this, "解除绑定", Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				}
				case 9: {
					showMessageDialog(getString(R.string.backdataerror), false);
					break;
				}

			}
		}
	}
	private void showMessageDialog(String content, boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		// With isNetwork true, the cancel button is visible and confirm is labelled for network
		// settings and calls Ap.openNetworkConfig. With false, a single confirm button only
		// dismisses the dialog.
		if (isNetwork) {
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		} else {
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(ParentInfoActivity.this);
				} else {
					alertDialog.dismiss();
				}
			}
		});
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	private void showCancelBind(String content, boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		// The final copy lets the cancel listener dismiss this exact dialog even after the
		// alertDialog field is replaced by another dialog.
		final AlertDialog cancelBindDialog = alertDialog;
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		final Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		// Confirm starts removeBind; its outcome comes back through messageHandler as code 2 or 9.
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeBind();
			}
		});
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelBindDialog.dismiss();
			}
		});
	}
	/**
	 * 解除绑定
	 */
	public void removeBind() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_unbind);
					Map<String, String> params = new HashMap<String, String>();
					// The id is sent as text: parent_id 42 becomes "42", and with no "id" extra it
					// is "0".
					params.put("id", "" + parent_id);
					String strResult = Ap.submitPostData(strUrlPath, params, false, true);
					// Runs after every call that returns, before the reply is checked; it is
					// skipped only if submitPostData throws.
					Ap.Analy_Interface(ParentInfoActivity.this, "UserUnbindParent");
					// Same reply check as in parentInfo, but a valid reply is posted as code 2 so
					// that handleMessage reads its result field.
					if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 2;
						message.obj = strResult;
						messageHandler.sendMessage(message);
					} else {
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					waitingDialog.dismiss();
					Log.e("ChooseClass", "ChooseClass 异常==" + e.getLocalizedMessage());
					Message message = Message.obtain();
					message.what = 9;
					message.obj = "";
					messageHandler.sendMessage(message);
				}
			}
		});
		t.start();
	}
}
