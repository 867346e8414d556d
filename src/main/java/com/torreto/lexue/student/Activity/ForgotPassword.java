/*
 * Resets an account password by phone number in two steps: request a captcha, then send the phone,
 * the hashed new password and the captcha. `getCaptcha` and `ResetPassword` each post on a
 * background thread and report to the main-thread `MessageHandler` with code 1 (captcha reply), 2
 * (reset reply) or 9 (failure). A captcha reply with result "0" starts a 60-second countdown that
 * keeps the captcha button disabled. A reset reply with result "0" shows a toast and closes the
 * screen. Confirm first requires all fields to be filled, then a captcha request, then a password
 * of at least 6 characters, then a matching confirmation, checked in that order.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppToast;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

/** 
 * 功能描述：ForgotPassword
 */
public class ForgotPassword extends BaseActivity {
	public static ForgotPassword instance = null;
	AlertDialog alertDialog;// 提示框
	// 头部控件
	ImageButton im_titlebar_left;
	// 底部控件
	EditText username_et;
	EditText pass_et;
	ImageView passeye_iv;
	EditText pass_confirm_et;
	EditText captcha_et;
	Button confirm_btn;
	Button getcaptcha_btn;
	WaitingDialog waitingDialog;// 等待框
	/**
	 * A new countdown is created on each successful captcha reply.
	 */
	private TimeCount time;
	/**
	 * 0 means pass_et masks its text and 1 means it shows it; the eye icon toggles between them.
	 */
	private int PASSCANSEE=0;
	//是否已经获取验证码 0未  1就是
	private int isGetCaptcha=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forgotpassword);
		instance=this;

		// 初始化控件
		waitingDialog = new WaitingDialog(this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ForgotPassword.this.finish();
			}
		});
		username_et = (EditText) findViewById(R.id.username_et);
		pass_et = (EditText) findViewById(R.id.pass_et);
		pass_confirm_et = (EditText) findViewById(R.id.pass_confirm_et);
		captcha_et = (EditText) findViewById(R.id.captcha_et);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		getcaptcha_btn = (Button) findViewById(R.id.getcaptcha_btn);
		getcaptcha_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getCaptchaCheckInput()) {
					isGetCaptcha=1;
					getCaptcha();
				}
			}
		});
		passeye_iv = (ImageView) findViewById(R.id.passeye_iv);
		passeye_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(PASSCANSEE==0){
					passeye_iv.setImageResource(R.drawable.login_eyeopen);
					PASSCANSEE=1;
					// The visible-password variation shows the characters. The other branch
					// restores masking by combining the password variation with TYPE_CLASS_TEXT.
					pass_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		        }else{
		        	passeye_iv.setImageResource(R.drawable.login_eyeclosed);
					 PASSCANSEE=0;
					 pass_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				                |InputType.TYPE_CLASS_TEXT);
		        }
			}
		});
		confirm_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each check stops at the first failure. For example, a 5-character password with
				// a captcha already requested gets the length message even if the confirmation
				// matches.
				if (getCheckInput()) {
					if (isGetCaptcha==0) {
						showMessageDialog("您还未获取验证码。", false);
					}else if (pass_et.getText().toString().length() < 6) {
						showMessageDialog("密码由6-16个字符组成，区分大小写(不能包含空格)",
								false);
					} else {
						if (pass_et
								.getText()
								.toString()
								.equals(pass_confirm_et.getText().toString())) {
							ResetPassword();
						}else {
							showMessageDialog(getString(R.string.password_confirm_wrong), false);
						}
					}
				}
			}
		});
		// The handler is created before any request thread can post to it, and it runs on the UI
		// thread so it can touch views and dialogs.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
	}
	/**
	 * 功能描述：重置密码
	 */
	private void ResetPassword() {
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user)
								+ getString(R.string.inter_resetpassword);
						Map<String, String> params = new HashMap<String, String>();
						// The phone is trimmed, and the password passes through Ap.getSHA1 before
						// it is put in the request.
						params.put("phone", username_et.getText().toString().trim());
						params.put("password", Ap.getSHA1(pass_et.getText().toString()));
						params.put("captcha", captcha_et.getText().toString());
						//类型：2 重置密码
						params.put("type", "2");
						String strResult = Ap.submitPostData(strUrlPath,
								params, true,false);
						Ap.Analy_Interface(ForgotPassword.this, "UserResetPassword");
						// A JSON-looking reply is sent as code 2, so the handler can tell it apart
						// from a captcha reply (code 1).
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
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
						Log.e("RegisterAccount",
								"注册 异常==" + e.getLocalizedMessage());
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
	private void getCaptcha() {
		// No waiting dialog is shown here; the only visible feedback is the countdown after a
		// successful reply, or an error dialog.
		if (Ap.isNetworkConnected()) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user)
								+ getString(R.string.inter_sendcaptcha);
						Map<String, String> params = new HashMap<String, String>();
						params.put("phone", username_et.getText().toString()
								.trim());
						String strResult = Ap.submitPostData(strUrlPath,
								params, false,false);
						// Reported after every completed post, before the reply is checked.
						Ap.Analy_Interface(ForgotPassword.this, "UserSendCaptcha");
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("ForgotPassword",
								"验证码获取 异常==" + e.getLocalizedMessage());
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
	 * 功能描述：开始计时
	 */
	private void startTiming() {
		getcaptcha_btn.setEnabled(false);
		// Runs for 60000 ms with a tick every 1000 ms. Each tick shows the whole seconds left, so
		// 45000 ms remaining reads "45秒".
		time = new TimeCount(60000, 1000);
		time.start();
	}
	private Handler messageHandler;
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the original label returns and another captcha can be
			// requested.
			getcaptcha_btn.setText(getString(R.string.get_captcha));
			getcaptcha_btn.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling the button again on every tick keeps it off for the whole countdown.
			getcaptcha_btn.setEnabled(false);
			getcaptcha_btn.setText((millisUntilFinished / 1000) + "秒");
		}
	}
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			if (isFinishing()) return;
			switch (msg.what) {
			case 1:
				// Only result "0" starts the countdown. Any other result shows the server message,
				// or the generic data error when there is none.
				Map<String, Object> fmap = Ap.getMap(msg.obj.toString());
				String result = fmap.get("result").toString();
				if ("0".equals(result)) {
					startTiming();
				} else {
					if (fmap.get("message") != null) {
						showMessageDialog(fmap.get("message").toString(),false);
					} else {
						showMessageDialog(getString(R.string.backdataerror),
								false);
					}
				}
				break;
			case 2:
				// A successful reset closes the screen after a toast. Failures show the server
				// message, or the generic data error.
				Map<String, Object> regmap = Ap.getMap(msg.obj
						.toString());
				String regresult = regmap.get("result").toString();
				if ("0".equals(regresult)) {
					AppToast.show("新密码设置成功!");
					ForgotPassword.this.finish();
				} else {
					if (regmap.get("message") != null) {
						showMessageDialog(regmap.get("message").toString(),
								false);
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
	/**
	 * A captcha request needs only the phone field: an empty field just shakes, and fewer than 11
	 * characters (for example 10) also shows a toast. Longer or non-digit text is not rejected
	 * here.
	 */
	private boolean getCaptchaCheckInput() {
		boolean result = true;
		if (username_et.length() == 0) {
			Ap.startShake(username_et);
			result = false;
			return result;
		}else if (username_et.length()<11) {
			AppToast.show(getString(R.string.plzinputrightphoneno));
			Ap.startShake(username_et);
			result = false;
			return result;
		}
		return result;
	}	
	/**
	 * Checks the phone (as in getCaptchaCheckInput), then the captcha, password and confirmation
	 * fields for emptiness, shaking the first field that fails. The password length and match
	 * checks happen in the confirm handler.
	 */
	private boolean getCheckInput() {
		boolean result = true;
		if (username_et.length() == 0) {
			Ap.startShake(username_et);
			result = false;
			return result;
		}else if (username_et.length()<11) {
			AppToast.show(getString(R.string.plzinputrightphoneno));
			Ap.startShake(username_et);
			result = false;
			return result;
		} else if (captcha_et.length() == 0) {
			Ap.startShake(captcha_et);
			result = false;
			return result;
		} else if (pass_et.length() == 0) {
			Ap.startShake(pass_et);
			result = false;
			return result;
		} else if (pass_confirm_et.length() == 0) {
			Ap.startShake(pass_confirm_et);
			result = false;
			return result;
		}
		return result;
	}

	/**
	 * With isNetwork true, the dialog has two buttons and confirm opens the network settings. With
	 * false, a single confirm button only dismisses the dialog. Each call replaces alertDialog.
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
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
					Ap.openNetworkConfig(ForgotPassword.this);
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
