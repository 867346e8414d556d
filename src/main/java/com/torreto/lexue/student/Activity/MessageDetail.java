/*
 * Shows one message passed in through intent extras and, when the message arrives unread, reports
 * it as read to the server. getExtra copies the extras into fields before super.onCreate, and
 * onCreate fills the title, sender, content, date and avatar views from them. setReaded posts the
 * message id on a worker thread and reports back to MessageHandler on the main looper, which shows
 * a dialog only for a failed or missing reply. Leaving through the title-bar button or the back
 * key sets result code 1 with needrefresh when the message was unread on entry.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageDetail extends BaseActivity {
	/**
	 * Holds the most recently created MessageDetail, assigned in onCreate.
	 */
	public static MessageDetail instance = null;
	ImageButton im_titlebar_left;
	private int id;
	private String title;
	private String content;
	private int type;
	/**
	 * Read state from the launching intent; 0 triggers setReaded on creation and the needrefresh
	 * result on exit.
	 */
	private int isRead;
	private String date;
	private String sender;
	private String avatar;
	TextView title_tv, content_tv, date_tv, sender_tv;
	CircularImage avatar_iv;
	AlertDialog alertDialog;
	private Handler messageHandler;
	WaitingDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read first so the fields are already set when the views are filled below.
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetail);
		instance = this;
		waitingDialog = new WaitingDialog(this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isRead == 0) {
					// The result reuses the launching intent with needrefresh 1 added; for an
					// already-read message setResult is not called.
					setResult(1, getIntent().putExtra("needrefresh", 1));
				}
				finish();
			}
		});
		title_tv = (TextView) findViewById(R.id.title_tv);
		// When the title equals the fixed system-message text, title_tv keeps its layout text.
		if (!"系统消息".equals(title)) {
			title_tv.setText(title);
		}

		sender_tv = (TextView) findViewById(R.id.sender_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		date_tv = (TextView) findViewById(R.id.date_tv);
		avatar_iv = (CircularImage) findViewById(R.id.avatar_iv);
		// Type 10 shows a sender avatar from a local file path looked up with the avatar extra. A
		// null or empty path shows avatar_loading, and every other type shows the system icon.
		if (type == 10) {
			if (!"".equals(AppPreferences.loadSenderAvatar(avatar)) && AppPreferences.loadSenderAvatar(avatar) != null) {
				// getDiskBitmap returns null for a missing file, which leaves the view without an
				// image.
				avatar_iv.setImageBitmap(getDiskBitmap(AppPreferences.loadSenderAvatar(avatar)));
			} else {
				avatar_iv.setImageResource(R.drawable.avatar_loading);
			}
		} else {
			avatar_iv.setImageResource(R.drawable.message_sysicon);
		}
		sender_tv.setText(sender);
		content_tv.setText(content);
		date_tv.setText(date);

		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);

		// The read update is sent once per screen creation, and only for messages that arrived
		// unread.
		if (isRead == 0) {
			setReaded();
		}
	}

	/**
	 * 读取本地图片
	 */
	private Bitmap getDiskBitmap(String url) {
		// Any exception while checking or decoding the file is swallowed, so callers get null for
		// both missing and undecodable files.
		Bitmap bitmap = null;
		try {
			File file = new File(url);
			if (file.exists()) {

				bitmap = BitmapFactory.decodeFile(url);

			}
		} catch (Exception e) {
		}

		return bitmap;
	}

	private void setReaded() {
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			// The dialog is dismissed on every path; the outcome is posted as what 1 for a reply
			// starting with {, and as what 9 for a null, empty or other reply or an exception.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user)
								+ getString(R.string.inter_setmessagereaded);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(id));
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						Ap.Analy_Interface(MessageDetail.this, "UserReadInformation");
						if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						} else {
							// 后台无响应数据
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("JoinClass_FromID",
								"JoinClass_FromID 异常==" + e.getLocalizedMessage());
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

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					Map<String, Object> map = Ap.getMap((msg.obj).toString());
					String result = map.get("result").toString();
					// Only a result other than "0" produces a dialog; on success nothing changes
					// on screen.
					if (!"0".equals(result)) {
						if (map.get("message") != null) {
							showMessageDialog(map.get("message").toString(), false);
						} else {
							showMessageDialog(getString(R.string.backdataerror),
									false);
						}
					}
					break;
				case 9:
					// 后台无响应数据
					showMessageDialog(getString(R.string.backdataerror), false);
					break;
			}
		}
	}

	/**
	 * Builds a fresh dialog on each call; isNetwork true adds a cancel button and makes confirm
	 * open network settings, and false shows confirm only.
	 */
	private void showMessageDialog(String conten, boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(conten);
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
					Ap.openNetworkConfig(MessageDetail.this);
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

	private void getExtra() {
		// Missing int extras default to 0, so an intent without isRead counts as unread; missing
		// string extras stay null.
		id = getIntent().getIntExtra("id", 0);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		type = getIntent().getIntExtra("type", 0);
		isRead = getIntent().getIntExtra("isRead", 0);
		date = getIntent().getStringExtra("date");
		sender = getIntent().getStringExtra("sender");
		avatar = getIntent().getStringExtra("avatar");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the same needrefresh result as the title-bar button and finishes, then still
		// passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRead == 0) {
				setResult(1, getIntent().putExtra("needrefresh", 1));
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
