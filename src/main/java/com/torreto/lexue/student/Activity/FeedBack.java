/*
 * Lets the user type feedback and send it to a server, or call a support number after confirming
 * in a dialog. Tapping submit checks that the text is not empty, then `submit` posts it on a
 * background thread. The raw reply goes to the main-thread handler as message 1 when it looks like
 * JSON, and as message 9 when it is blank, not JSON, or the request failed. The handler closes the
 * screen with a toast when the result is "0" and otherwise shows a message dialog.
 * `showCallDialog` and `showMessageDialog` share the `alertDialog` field, and each call replaces
 * it.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppToast;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

/** 
 * 功能描述：FeedBack
 */
public class FeedBack extends BaseActivity {
	/**
	 * Assigned the running activity in onCreate so that other code can reach it statically.
	 */
	public static FeedBack instance = null;
	AlertDialog alertDialog;// 提示框
	// 头部控件
	ImageButton im_titlebar_left;
	LinearLayout call_ll;
	// 底部控件
	EditText content_et;
	TextView submit_btn;
	WaitingDialog waitingDialog;// 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);
		instance = this;

		// 初始化控件
		waitingDialog  = new WaitingDialog(this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FeedBack.this.finish();
			}
		});
		call_ll = (LinearLayout) findViewById(R.id.call_ll);
		call_ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 拨打电话
				showCallDialog();
			}
		});
		content_et = (EditText) findViewById(R.id.content_et);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 提交反馈
				if (CheckInput()) {
					submit();
				}
			}
		});
		Looper looper = Looper.getMainLooper();
		// The handler must exist before any submit thread posts to it. Binding it to the main
		// looper makes handleMessage run on the UI thread, where dialogs and toasts can be shown.
		messageHandler = new MessageHandler(looper);
	}
	private Handler messageHandler;
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			// A reply can arrive after the user has left this screen, so it is dropped rather than
			// shown on a closing activity.
			if (isFinishing()) return;
			switch (msg.what) {
			case 1:
				// Message 1 carries the raw JSON text, and "result" must be present. For example,
				// {"result":"0"} toasts and finishes, {"result":"1","message":"x"} shows x, and a
				// non-zero result with no message shows the generic data error.
				Map<String, Object> fmap = Ap.getMap(msg.obj.toString());
				String result = fmap.get("result").toString();
				if ("0".equals(result)) {
					AppToast.show("提交成功! 感谢您的反馈。");
					FeedBack.this.finish();
				} else {
					if (fmap.get("message") != null) {
						showMessageDialog(fmap.get("message").toString(),false);
					} else {
						showMessageDialog(getString(R.string.backdataerror),
								false);
					}
				}
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}
	private void submit() {
		// When offline, no thread is started and the dialog offers the network settings instead.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_system)
								+ getString(R.string.inter_feedback);
						Map<String, String> params = new HashMap<String, String>();
						params.put("content", content_et.getText().toString());
						String strResult = Ap.submitPostData(strUrlPath,
								params, false,true);
						// Reported after every completed post, whatever the reply was, and before
						// the reply is checked.
						Ap.Analy_Interface(FeedBack.this, "SystemFeedback");
						// Only a reply starting with "{" is treated as JSON; empty or other text
						// becomes code 9.
						if (!"".equals(strResult) && strResult != null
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
						// Any failure while building the URL, posting or reporting maps to code 9,
						// so the user sees the generic data error.
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass", "ChooseClass 异常=="
								+ e.getLocalizedMessage());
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

	/**
	 * 功能描述：拨打电话
	 */
	private void showCallDialog() {
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown, and that would replace a layout set earlier.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(getString(R.string.confirm_callphone));
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				Ap.CallPhone(FeedBack.this);
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Shakes the field and returns false only when the text is empty; any other text, even only
	 * spaces, passes.
	 */
	private boolean CheckInput() {
		boolean result = true;
		if (content_et.length() == 0) {
			Ap.startShake(content_et);
			result = false;
			return result;
		}
		return result;
	}
	/**
	 * With isNetwork true, the dialog has two buttons and confirm opens the network settings. With
	 * false, a single confirm button only dismisses the dialog.
	 */
	private void showMessageDialog(String content,final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		if (isNetwork) {
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		} else {
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		confirm_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(FeedBack.this);
				} else {
					alertDialog.dismiss();
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

}
