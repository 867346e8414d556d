/*
 * Registers a new account by phone number in two steps. The captcha button checks the number and
 * posts it to the send-captcha service. The confirm button checks every field and posts the phone,
 * hashed password and captcha to the register service. Both requests run on worker threads and
 * report back through MessageHandler on the main looper with code 1 (captcha reply), 2 (register
 * reply) or 9 (empty, non-JSON or failed reply). A successful captcha reply starts a 60-second
 * TimeCount that locks the captcha button; a successful registration stores the user id and ticket
 * and moves on to ImproveInfo.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Application.AppToast;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterAccount extends BaseActivity{
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static RegisterAccount instance = null;
	ImageButton im_titlebar_left;
	EditText username_et;//用户名
	EditText captcha_et;//验证码
	EditText pass_et;//密码
	EditText pass_confirm_et;//密码确认
	Button getcaptcha_btn;//获取验证码
	ImageView passeye_iv;//密码是否可见
	Button confirm_btn;//确认
	
	AlertDialog alertDialog;
	/**
	 * 0 means the password field is masked and 1 means it shows plain text; the eye icon toggles
	 * it.
	 */
	private int PASSCANSEE = 0;//密码是否可见
	/**
	 * Created at the end of onCreate on the main looper; worker threads post their results here so
	 * the results are handled on the main thread, where views can be changed.
	 */
	private Handler messageHandler;
	
	WaitingDialog waitingDialog;
	/**
	 * Replaced with a fresh 60-second timer each time a captcha request succeeds.
	 */
	private TimeCount time;
	/**
	 * Becomes 1 once the captcha button passes validation, before the request's outcome is known,
	 * and is not reset afterwards; the confirm button refuses to register while it is 0.
	 */
	private int isGetCaptcha = 0;//是否获取验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeraccount);
		instance = this;
		
		waitingDialog = new WaitingDialog(this);
		
		im_titlebar_left = (ImageButton)this.findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		username_et = (EditText)this.findViewById(R.id.username_et);
		captcha_et = (EditText)this.findViewById(R.id.captcha_et);
		pass_et = (EditText)this.findViewById(R.id.pass_et);
		pass_confirm_et = (EditText)this.findViewById(R.id.pass_confirm_et);
		getcaptcha_btn = (Button)this.findViewById(R.id.getcaptcha_btn);
		passeye_iv = (ImageView)this.findViewById(R.id.passeye_iv);
		confirm_btn = (Button)this.findViewById(R.id.confirm_btn);
		
		// 设置密码是否可见
		passeye_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PASSCANSEE == 0) {
					passeye_iv.setImageResource(R.drawable.login_eyeopen);
					PASSCANSEE = 1;
					// Setting the selection after changing the input type keeps the caret at the
					// end of what was typed.
					pass_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pass_et.setSelection(pass_et.length());
				} else {
					passeye_iv.setImageResource(R.drawable.login_eyeclosed);
					PASSCANSEE = 0;
					pass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pass_et.setSelection(pass_et.length());
				}
			}
		});
		//获取验证码
		getcaptcha_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCaptchaCheckInput()) {
					// The flag is set before the request starts, so a failed or rejected request
					// still lets the confirm button past its captcha check.
					isGetCaptcha = 1;
					getCaptcha();
				} 
			}
		});
		
		//注册
		confirm_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order: empty or short fields, then whether a captcha was
				// requested, then a password of at least 6 characters, then matching passwords;
				// the first failure shows a dialog and stops.
				if (getCheckInput()) {
					if (isGetCaptcha == 0) {
						showMessageDialog("您还未获取验证码。", false);
						return ;
					} else if (pass_et.getText().toString().length() < 6) {
						showMessageDialog("密码由6-16个字符组成，区分大小写(不能包含空格)", false);
						return ;
					} else if (!pass_et.getText().toString().equals(pass_confirm_et.getText().toString())) {
						showMessageDialog(getString(R.string.password_confirm_wrong), false);
						return ;
					}
					ToRegist();
					// Runs right after the registration thread is started, so the saved real name
					// is cleared before the server has answered.
					AppPreferences.saveRealName("");
				}
			}
		});
		
		Looper msgLooper = Looper.getMainLooper();//获取主线程的循环
		messageHandler = new MessageHandler(msgLooper);
	}
	/**
	 * 获取验证码
	 */
	private void getCaptcha (){
		// When offline, nothing is sent and a dialog offers to open the network settings.
		if (Ap.isNetworkConnected()) {		
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user)
								+ getString(R.string.inter_sendcaptcha);
						Map<String, String> params = new HashMap<String, String>();
						params.put("phone", username_et.getText().toString().trim());
						// Only the phone number is sent; the reply goes to the handler as code 1
						// if it looks like a JSON object, otherwise as code 9.
						String strResult = Ap.submitPostData(strUrlPath, params, false, false);
						Ap.Analy_Interface(RegisterAccount.this, "UserSendCaptcha");//用户指令分析
						// An empty, null or non-"{" reply is treated the same as a connection
						// failure.
						if ("".equals(strResult) || strResult == null
								|| !strResult.startsWith("{")) {
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("RegisterAccount", "验证码获取 异常==" + e.getLocalizedMessage());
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
	 * 判断验证码输入的合法性
	 */
	private boolean getCaptchaCheckInput(){
		// Only the length is checked: an empty field just shakes, fewer than 11 characters also
		// shows a toast, and 11 or more passes.
		if (username_et.length() == 0) {
			Ap.startShake(username_et);
			return false;
		} else if (username_et.length() < 11){
			AppToast.show(getString(R.string.plzinputrightphoneno));
			Ap.startShake(username_et);
			return false;
		}
		return true;
	}
	
	/**
	 * 开始计时
	 */
	private void startTiming(){
		// Disabling the button here covers the gap before the first onTick; TimeCount re-enables
		// it in onFinish.
		getcaptcha_btn.setEnabled(false);
		getcaptcha_btn.setClickable(false);
		// 60000 ms with a 1000 ms tick, so the button counts down in whole seconds and unlocks
		// after one minute.
		time = new TimeCount(1000 * 60, 1000);
		time.start();
	}
	
	/**
	 * 判断输入的合法性
	 */
	private boolean getCheckInput() {
		// Fields are checked in form order (phone, captcha, password, confirmation), and the first
		// empty one shakes and stops the check; the phone also needs at least 11 characters, as in
		// getCaptchaCheckInput.
		if (username_et.length() == 0) {
			Ap.startShake(username_et);
			return false;
		} else if (username_et.length() < 11){
			AppToast.show(getString(R.string.plzinputrightphoneno));
			Ap.startShake(username_et);
			return false;
		} else if (captcha_et.length() == 0) {
			Ap.startShake(captcha_et);
			return false;
		} else if (pass_et.length() == 0) {
			Ap.startShake(pass_et);
			return false;
		} else if (pass_confirm_et.length() == 0) {
			Ap.startShake(pass_confirm_et);
			return false;
		} 
		return true;
	}
	
	/**
	 * 注册
	 */
	private void ToRegist() {
		if (Ap.isNetworkConnected()) {
			// The waiting dialog stays up until the worker thread gets a reply or an exception;
			// each of those paths dismisses it before posting a message.
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user)
								+ getString(R.string.inter_regist);
						Map<String, String> params = new HashMap<String, String>();
						params.put("phone", username_et.getText().toString().trim());
						// The password goes through Ap.getSHA1 before it is sent; phone and
						// captcha are trimmed but the password is not, so spaces in it count.
						params.put("password",Ap.getSHA1(pass_et.getText().toString()));
						params.put("captcha",captcha_et.getText().toString().trim());
						params.put("type","2");
						String strResult = Ap.submitPostData(strUrlPath, params, true, false);
						Ap.Analy_Interface(RegisterAccount.this, "UserRegister");//用户指令分析
						if ("".equals(strResult) || strResult == null
								|| !strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						} else {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							// Code 2 carries the raw JSON reply to the handler's registration
							// branch.
							message.what = 2;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("RegisterAccount", "注册 异常==" + e.getLocalizedMessage());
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
	 * 消息处理
	 */
	class MessageHandler extends Handler {
		
		public MessageHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has started finishing are dropped, so no
			// dialog or navigation happens on a closing screen.
			if (isFinishing()) return;
			Map<String, Object> map;
			switch (msg.what) {
			case 1:
				map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				// A "result" of "0" is the success case; anything else shows the server's
				// "message" if present, or a generic error text.
				if ("0".equals(result)) {
					startTiming();
				} else {
					if (map.get("message") != null) {
						showMessageDialog(map.get("message").toString(), false);
					} else {
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
				break;
			case 2:
				Map<String, Object> regmap = Ap.getMap(msg.obj.toString());
				String regresult = regmap.get("result").toString();
				if ("0".equals(regresult)) {
					// On success, "value" holds a second JSON string that is parsed again for the
					// new user's id and ticket; both are saved before ImproveInfo opens and this
					// screen closes.
					String value = regmap.get("value").toString();
					Map<String, Object> valmap = Ap.getMap(value);
					AppPreferences.saveUserId(String.valueOf(valmap.get("id")));
					AppPreferences.saveTicket(valmap.get("ticket").toString());
					startActivity(new Intent(RegisterAccount.this,
							ImproveInfo.class));
					Toast.makeText(RegisterAccount.this, "注册成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (regmap.get("message") != null) {
						showMessageDialog(regmap.get("message").toString(), false);
					} else {
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
				break;
				// 连接失败
			case 9:
				// Code 9 covers empty, non-JSON and failed requests alike, so they all show the
				// same error text.
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			}
		}
	}
	
	/**
	 * 消息对话框
	 * @param content 对话内容
	 * @param isNetwork true网络设置false返回数据
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		// A new dialog is built on every call and stored in alertDialog, which the button
		// listeners dismiss.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content.
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		// With isNetwork true the confirm button opens the network settings and a cancel button is
		// shown; otherwise a single button only closes the dialog.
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
					Ap.openNetworkConfig(RegisterAccount.this);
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
	 * 验证码计时
	 */
	class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);
        }  
  
        @Override  
        public void onFinish() {
        	getcaptcha_btn.setText(getString(R.string.get_captcha));
        	getcaptcha_btn.setEnabled(true);
        	getcaptcha_btn.setClickable(true);
        }  
  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	// Disabling again on each tick keeps the button locked for the whole minute.
        	getcaptcha_btn.setEnabled(false);
        	getcaptcha_btn.setClickable(false);
        	// Integer division drops the fraction, so 59400 ms left shows as "59秒".
        	getcaptcha_btn.setText(millisUntilFinished / 1000 + "秒");  
        }  
    }
}
