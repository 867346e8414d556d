/*
 * Shows one favorited question, passed in under the intent extra "model", and lets the user remove
 * it from favorites. onCreate reads the model before building the layout, loads the question's URL
 * into the WebView and fills the metadata labels. Tapping the remove label opens a confirm dialog,
 * and confirming runs RemoveFav on a background thread, which posts the favorite id to the server
 * and reports back through MessageHandler on the main looper with what=1 (a JSON-looking reply) or
 * what=9 (failure). A "0" result opens a success dialog whose confirm sets result code 1 and
 * finishes.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

public class FavoriteQuesDetail extends BaseActivity {

	/**
	 * Assigned in onCreate to the most recently created instance of this activity.
	 */
	public static FavoriteQuesDetail instance = null;

	ImageButton im_titlebar_left;

	TextView removefav_tv;

	TextView type_tv;
	TextView level_tv;
	TextView righttimes_tv;
	TextView wrongtimes_tv;
	TextView date_tv;

	WebView webview;

	/**
	 * The caller must pass a QuestionModel under "model", because getExtra replaces this default
	 * with whatever the intent holds and onCreate dereferences it at once.
	 */
	private QuestionModel queModel = new QuestionModel();

	WaitingDialog waitingDialog;
	/**
	 * Shared by all three dialog methods, so each button listener dismisses whichever dialog was
	 * created most recently.
	 */
	AlertDialog alertDialog;
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that queModel is set before any of the views below are
		// filled from it.
		getExtra();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.favquesdetail);

		instance = this;
		waitingDialog = new WaitingDialog(this);

		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		removefav_tv = (TextView) findViewById(R.id.removefav_tv);
		removefav_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemoveDialog();
			}
		});

		type_tv = (TextView) findViewById(R.id.type_tv);
		level_tv = (TextView) findViewById(R.id.level_tv);
		righttimes_tv = (TextView) findViewById(R.id.righttimes_tv);
		wrongtimes_tv = (TextView) findViewById(R.id.wrongtimes_tv);
		date_tv = (TextView) findViewById(R.id.date_tv);

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.loadUrl(queModel.getUrl());

		String typestr="";
		// Maps the type code to a label: 0 gives 普通, 1 gives 定期, and any other value (2, -1, and
		// so on) falls through to 限时.
		if (queModel.getType() == 0) {
			typestr = "普通";
		} else if (queModel.getType() == 1) {
			typestr = "定期";
		} else {
			typestr = "限时";
		}
		
		type_tv.setText("题目类型:  " + typestr);
		level_tv.setText("题目难度:  " + queModel.getLevel());
		righttimes_tv.setText("正确次数:  " + queModel.getRighttimes() + "次");
		wrongtimes_tv.setText("答错次数:  " + queModel.getWrongtimes() + "次");
		date_tv.setText("日期:  " + queModel.getDate());

		// 初始化handler
		Looper looper = Looper.getMainLooper();
		// Bound to the main looper so that handleMessage, which shows dialogs, runs on the UI
		// thread even though RemoveFav sends from a worker thread.
		messageHandler = new MessageHandler(looper);


	}

	private void showRemoveDialog() {
		// show() comes before the window content is swapped, so the custom messagedialog layout
		// supplies the text and both buttons.
		alertDialog = new AlertDialog.Builder(FavoriteQuesDetail.this).create();

		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(getString(R.string.confirm_removefav));
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The confirm dialog is dismissed first, so the waiting dialog shown by RemoveFav
				// is the only dialog visible during the request.
				RemoveFav();
			}
		});

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void showSuccessDialog() {
		alertDialog = new AlertDialog.Builder(FavoriteQuesDetail.this).create();

		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(getString(R.string.confirm_removefavsuccess));
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

		// Only confirm stays visible, so the cancel listener below cannot be reached while the
		// button is hidden.
		cancle_btn.setVisibility(View.GONE);

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Result code 1 is what FavoriteQuesList.onActivityResult checks before it reloads
				// its list.
				setResult(1);
				finish();
			}
		});

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * When there is no network, only the settings dialog is shown. Otherwise the waiting dialog
	 * stays up until the worker thread dismisses it on every path.
	 */
	private void RemoveFav() {
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath;
						strUrlPath = getString(R.string.dataservice_homework)
								+ getString(R.string.inter_removefav);
						Map<String, String> params = new HashMap<String, String>();

						// Sends the favorite record's own id (fav_id), not the question id.
						params.put("id", String.valueOf(queModel.getFav_id()));

						String strResult = Ap.submitPostData(strUrlPath,
								params, false, true);
						// A null reply skips the startsWith call: "".equals(null) is false, so the
						// null check short-circuits and the reply lands in the what=9 branch.
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							// what=1 carries the raw JSON text, which MessageHandler parses.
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
						// Any exception from building the request or posting it ends here and is
						// reported as what=9, just like an empty reply.
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass",
								"ChooseClass 异常=="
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
	 * With isNetwork true, the dialog shows cancel plus a confirm labelled 设置网络 that opens the
	 * network settings. With false, it shows a single 确认 button that only dismisses.
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(FavoriteQuesDetail.this).create();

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

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(FavoriteQuesDetail.this);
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

	/**
	 * 获取上个页面传过来的值
	 */
	private void getExtra() {
		queModel = (QuestionModel) this.getIntent().getSerializableExtra(
				"model");
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			// Drops replies that arrive after the activity has started finishing, so no dialog is
			// shown on a closing window.
			if (isFinishing()) return;
			switch (msg.what) {
			case 1:
				// The reply must carry a "result" key. "0" means the favorite was removed; any
				// other value shows the server's "message" when present, or the generic back-data
				// error otherwise.
				Map<String, Object> map = Ap.getMap(msg.obj
						.toString());

				String result = map.get("result").toString();
				if ("0".equals(result)) {
					showSuccessDialog();
				} else {
					if (map.get("message") != null) {
						showMessageDialog(map.get("message").toString(), false);
					} else {
						showMessageDialog(
								getString(R.string.backdataerror), false);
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
}
