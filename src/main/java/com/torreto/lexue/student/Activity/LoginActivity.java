/*
 * Login screen: onCreate sets up the username and password fields, a password-visibility toggle,
 * links to registration and password recovery, and a call dialog. Pressing login runs CheckInput
 * and then toLogin. toLogin starts a worker thread that stores the credentials locally and then
 * posts the name, Ap.getSHA1 of the password, a fixed type and the BaseRegistrar registration id.
 * The worker sends the outcome to MessageHandler on the main looper as a Message: what 1 for a
 * reply starting with {, and what 9 otherwise. On success the handler saves the returned profile
 * to AppPreferences, marks the user logged in and opens one of three screens; on failure it shows
 * an error through showMessageDialog.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.Bean;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.client.BaseRegistrar;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{

	TextView register_btn, forgotpass_btn;
	Button login_btn;
	EditText pass_et, username_et;
	/**
	 * Password visibility flag toggled by passeye_iv: 0 means masked, 1 means shown as visible
	 * text.
	 */
	int PASSCANSEE = 0;
	ImageView passeye_iv;
	/**
	 * Holds the most recently created LoginActivity, assigned in onCreate.
	 */
	public static LoginActivity instance = null;
	LinearLayout call_ll;
	WaitingDialog waitingDialog;
	AlertDialog alertDialog;
	/**
	 * Main-looper handler that receives the login-result Messages posted by the worker thread in
	 * toLogin.
	 */
	private Handler messageHandler;
	private ImageButton ib_cancel;

	@Bind(R.id.iv_title)
	ImageView iv_title;

	@Bind(R.id.ll_content)
	LinearLayout ll_content;

	/**
	 * The generated binder binds this field to the same username_et view that onCreate also looks
	 * up into username_et.
	 */
	@Bind(R.id.username_et)
	EditText et_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
			instance = this;
		// Binding must follow setContentView, because the binder looks up iv_title, ll_content and
		// username_et in the inflated layout.
		ButterKnife.bind(this);
		waitingDialog = new WaitingDialog(this);
		username_et = (EditText) findViewById(R.id.username_et);
		pass_et = (EditText) findViewById(R.id.pass_et);

		ib_cancel = (ImageButton)findViewById(R.id.ib_cancel);
		ib_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username_et.setText("");
			}
		});
		call_ll = (LinearLayout) findViewById(R.id.call_ll);
		call_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCallDialog();
			}
		});

		login_btn = (Button) findViewById(R.id.login_btn);
		register_btn = (TextView) findViewById(R.id.register_btn);
		forgotpass_btn = (TextView) findViewById(R.id.forgotpass_btn);
		passeye_iv = (ImageView) findViewById(R.id.passeye_iv);

		passeye_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch swaps the icon, the flag and the input type, then uses
				// Selection.setSelection to put the cursor after the last character.
				if (PASSCANSEE == 0) {
					passeye_iv.setImageResource(R.drawable.login_eyeopen);
					PASSCANSEE = 1;
					pass_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etext = pass_et.getText();
					Selection.setSelection(etext, pass_et.length());
				} else {
					passeye_iv.setImageResource(R.drawable.login_eyeclosed);
					PASSCANSEE = 0;
					pass_et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etext = pass_et.getText();
					Selection.setSelection(etext, pass_et.length());
				}
			}

		});

		Intent primaryIntent = getIntent();
		// A TYPE extra of 9 closes the existing Mine activity through its static instance; any
		// other value, including the default 0 when the extra is absent, leaves it open.
		int type = primaryIntent.getIntExtra("TYPE", 0);
		Log.wtf("typepe", "" + type);
		if (type == 9) {
			Mine.instance.finish();
		}

		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Registration opens 150 ms after the click rather than immediately.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(LoginActivity.this,
								RegisterAccount.class));
					}
				}, 150);

			}

		});

		forgotpass_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						ForgotPassword.class));
			}

		});

		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CheckInput shakes the first empty field and returns false, so toLogin runs only
				// when both fields have text.
				if (CheckInput()) {
					toLogin();
				}
			}

		});
		// The handler is created at the end of onCreate; toLogin is reached only later, from the
		// login button, so a worker always finds messageHandler set.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
	}

	private void toLogin() {
		// Without a connection no request is made; a dialog with a network-settings button is
		// shown instead.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			// The request runs off the main thread, and its result reaches the UI only through
			// messageHandler.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user)
								+ getString(R.string.inter_login);
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", username_et.getText().toString());
						// The password is sent as Ap.getSHA1 of the typed text, and saveSHA below
						// stores that same value.
						params.put("password", Ap.getSHA1(pass_et.getText().toString()));
						params.put("type", "2");
						params.put("pushDeviceId", BaseRegistrar.getRegistrationId(LoginActivity.this));

						// 保存本地用户信息
						AppPreferences.saveLoginNum(username_et.getText().toString());
						// Credentials are stored before the request is sent, so they stay saved
						// even if the login then fails.
						AppPreferences.saveSHA(Ap.getSHA1(pass_et.getText().toString()));
						AppPreferences.saveUserType("2");
						Log.wtf("DEVICE", BaseRegistrar.getRegistrationId(LoginActivity.this));
						String strResult = Ap.submitPostData(strUrlPath, params, true, false);
						Bean.str = strResult;
						Ap.Analy_Interface( LoginActivity.this,"UserLogin");
						// A null, empty or non-{ reply takes the else branch as what 9; only text
						// starting with { is posted as what 1.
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
						// Any exception while building or sending the request ends like an empty
						// reply: the dialog is dismissed and what 9 is posted.
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("RegisterAccount",
								"验证码获取异常==" + e.getLocalizedMessage());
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

	private boolean CheckInput() {
		boolean checkresult = false;
		// Username is checked first, so when both fields are empty only the username field shakes.
		if (username_et.length() == 0) {
			Ap.startShake(username_et);
		} else if (pass_et.length() == 0) {
			Ap.startShake(pass_et);
		} else {
			checkresult = true;
		}
		return checkresult;
	}

	/**
	 * Inner class, so it can call this activity's startActivity, finish and showMessageDialog
	 * directly.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					Map<String, Object> map = Ap.getMap((msg.obj).toString());
					String result = map.get("result").toString();
					// Result "0" is success: the nested value text is parsed again into valmap,
					// and each profile field is copied into AppPreferences.
					if ("0".equals(result)) {
						String value = map.get("value").toString();
						Map<String, Object> valmap = Ap.getMap(value);
						Log.wtf("EVS",  ""+valmap.get("id"));
						AppPreferences.saveQrCode(String.valueOf(valmap.get("qrcode")));
						AppPreferences.saveQrCode(valmap.get("qrcode").toString());
						AppPreferences.saveUserId(String.valueOf(valmap.get("id")));
						AppPreferences.savePhoneNo(valmap.get("phone").toString());
						AppPreferences.saveScore(Integer.parseInt(valmap.get("score").toString()));
						AppPreferences.saveTicket(valmap.get("ticket").toString());
						AppPreferences.saveAvatarUrl(valmap.get("avatar").toString());

						// 用户学号
						AppPreferences.saveUserNumber(valmap.get("number").toString());
						Log.e("", "classes=====" + valmap.get("classes").toString());
						AppPreferences.saveClasses(valmap.get("classes").toString());
						try {
							// realName, gender and avatar can be JSON null, so they are checked on
							// a JSONObject of the same value text and stored as empty strings when
							// null.
							org.json.JSONObject obj = new org.json.JSONObject(value);
							if (!obj.isNull("realName")) {
								AppPreferences.saveRealName(valmap.get("realName").toString());
							} else {
								AppPreferences.saveRealName("");
							}
							if (!obj.isNull("gender")) {
								AppPreferences.saveUserSex(String.valueOf(valmap.get("gender")));
							} else {
								AppPreferences.saveUserSex("");
							}
							if (!obj.isNull("avatar")) {
								AppPreferences.saveAvatar(valmap.get("avatar").toString());
							} else {
								AppPreferences.saveAvatar("");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// The logged-in flag is set only after all profile fields above have been
						// saved.
						AppPreferences.saveUserIsLogin(true);
						Ap.startAnalytic(AppPreferences.loadUserId());
						Log.e("STATUS",  AppPreferences.loadClasses());
						// 跳转届面处理
						if ("".equals(AppPreferences.loadRealName()) && "[]".equals(AppPreferences.loadClasses())) {
							// The screen chosen depends on the saved name and classes: an empty
							// name with "[]" opens ImproveInfo, a name with "[]" opens JoinClass
							// with INFO 1, and anything else opens MainActivity (for example, an
							// empty name with classes [5]).
							startActivity(new Intent(LoginActivity.this, ImproveInfo.class));
						} else if (!"".equals(AppPreferences.loadRealName()) && "[]".equals(AppPreferences.loadClasses())) {
							startActivity(new Intent(LoginActivity.this, JoinClass.class).putExtra("INFO", 1));
						} else {
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
						}
						// finish and return skip the error-dialog code below, which runs only when
						// result is not "0".
						finish();
						return;
					}
					// The server's message text is shown when present; otherwise the generic
					// backdataerror string is shown.
					if (map.get("message") != null) {
						showMessageDialog(map.get("message").toString(), false);
					} else {
						showMessageDialog(
								getString(R.string.backdataerror),
								false);
					}
					break;
				case 9:
					// 后台无响应数据
					showMessageDialog(
							getString(R.string.backdataerror), false);
					break;
			}
		}
	}

	private void showCallDialog() {
		// Each call builds a new dialog and stores it in alertDialog; the buttons dismiss whatever
		// dialog that field holds at click time.
		alertDialog = new AlertDialog.Builder(this).create();
		// show comes before getWindow().setContentView so the custom messagedialog layout replaces
		// the dialog's own content.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(getString(R.string.confirm_callphone));
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Ap.CallPhone(LoginActivity.this);
			}
		});

		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});

	}

	private void showMessageDialog(String conten, boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(conten);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		// When isNetwork is true, both buttons show and confirm opens network settings; when
		// false, cancel is hidden and confirm only dismisses.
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
					Ap.openNetworkConfig(LoginActivity.this);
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

}
