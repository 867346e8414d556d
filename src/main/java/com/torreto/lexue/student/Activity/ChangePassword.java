/*
 * Lets a signed-in user change their password. The confirm button runs CheckInput, then a
 * minimum-length and match check, then changePass. changePass posts SHA-1 hashes of the old and
 * new passwords on a background thread and hands the reply to MessageHandler on the main looper as
 * a Message, with code 1 for a reply that looks like JSON and code 9 for anything else. The
 * handler shows either the success dialog, which saves the change date, erases the stored user and
 * returns to login, or an error dialog. Each of the three eye icons toggles its own field between
 * masked and visible text using an int flag.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChangePassword extends BaseActivity{

	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static ChangePassword instance = null;
	
	/**
	 * Reassigned by every showSuccessDialog and showMessageDialog call, so the button listeners
	 * dismiss whichever dialog this field holds at the time.
	 */
	AlertDialog alertDialog;
	WaitingDialog waitingDialog;
	
	private Handler messageHandler;
	
	ImageButton im_titlebar_left;
	EditText oldpass_et,newpass_et,newpass_confirm_et;
	
	Button confirm_btn;
	
	ImageView oldpasseye_iv, newpasseye_iv,newpassconfirmeye_iv;
	/**
	 * Visibility flags for the three fields: 0 means masked and 1 means plain text, and each eye
	 * listener flips only its own flag.
	 */
	private int OLDPASSCANSEE=0,NEWPASSCANSEE=0, NEWPASSCONFIRMCANSEE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.changepassword);
		  instance = this;
		  
		  waitingDialog=new WaitingDialog(ChangePassword.this);
		  
		  im_titlebar_left = (ImageButton)findViewById(R.id.im_titlebar_left);
		  im_titlebar_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		  
		  oldpass_et = (EditText)findViewById(R.id.oldpass_et);
		  oldpasseye_iv = (ImageView)findViewById(R.id.oldpasseye_iv);
		  oldpasseye_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When masked, this switches the icon to the open eye and the field to visible
				// text, and otherwise back again; setSelection puts the cursor at the end of the
				// text after the input type changes.
				if (OLDPASSCANSEE == 0) {
					oldpasseye_iv.setImageResource(R.drawable.login_eyeopen);
					OLDPASSCANSEE = 1;
					oldpass_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					oldpass_et.setSelection(oldpass_et.length());
					
				} else {
					oldpasseye_iv.setImageResource(R.drawable.login_eyeclosed);
					OLDPASSCANSEE = 0;
					// TYPE_CLASS_TEXT is combined with the password variation here to return the
					// field to masked input.
					oldpass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					oldpass_et.setSelection(oldpass_et.length());
					
				}
			}
		});
		  
		  newpass_et = (EditText)findViewById(R.id.newpass_et);
		  newpasseye_iv = (ImageView)findViewById(R.id.newpasseye_iv);
		  newpasseye_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NEWPASSCANSEE == 0) {
					newpasseye_iv.setImageResource(R.drawable.login_eyeopen);
					NEWPASSCANSEE = 1;
					newpass_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newpass_et.setSelection(newpass_et.length());
					
				} else {
					newpasseye_iv.setImageResource(R.drawable.login_eyeclosed);
					NEWPASSCANSEE = 0;
					newpass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newpass_et.setSelection(newpass_et.length());
					
				}
			}
		});
		  
		  newpass_confirm_et = (EditText)findViewById(R.id.newpass_confirm_et);
		  newpassconfirmeye_iv = (ImageView)findViewById(R.id.newpassconfirmeye_iv);
		  newpassconfirmeye_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NEWPASSCONFIRMCANSEE == 0) {
					newpassconfirmeye_iv.setImageResource(R.drawable.login_eyeopen);
					NEWPASSCONFIRMCANSEE = 1;
					newpass_confirm_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newpass_confirm_et.setSelection(newpass_confirm_et.length());
					
				} else {
					newpassconfirmeye_iv.setImageResource(R.drawable.login_eyeclosed);
					NEWPASSCONFIRMCANSEE = 0;
					newpass_confirm_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newpass_confirm_et.setSelection(newpass_confirm_et.length());
				}
			}
		});
		  
		  confirm_btn = (Button)findViewById(R.id.confirm_btn);
		  confirm_btn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// Checks run in this order: empty fields first, then a new password of at least 6
				// characters, then an exact match with the confirmation. For example, a new
				// password "abc12" (length 5) gets the length message even when the confirmation
				// matches.
				if(CheckInput()){
					if(newpass_et.getText().toString().length() >= 6){
						if(!newpass_et.getText().toString().equals(newpass_confirm_et.getText().toString())){
							showMessageDialog(getString(R.string.password_confirm_wrong), false);
						}else
							changePass();
					}else showMessageDialog("密码由6-16个字符组成，区分大小写(不能包含空格)", false);
				}
			}
		});
		  
		  // The handler is bound to the main looper, so handleMessage runs on the UI thread, where
		  // the dialogs can be created.
		  Looper looper = Looper.getMainLooper();      
		  messageHandler = new MessageHandler(looper);
	}
	private void changePass() {
		// When offline, no thread is started and the network dialog offers a shortcut to the
		// network settings instead.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						// The endpoint URL is the concatenation of two string resources.
						String strUrlPath = getString(R.string.dataservice_user)+getString(R.string.inter_changepassword);
						Map<String, String> params = new HashMap<String, String>();
						// Both passwords are sent as hashes from Ap.getSHA1, not as the typed
						// text.
						params.put("oldPassword", Ap.getSHA1(oldpass_et.getText().toString()));
						params.put("newPassword", Ap.getSHA1(newpass_et.getText().toString()));
						String strResult = Ap.submitPostData(strUrlPath,
								params, false, true);
						Ap.Analy_Interface(ChangePassword.this,
								"UserChangePassword");
						// A reply that does not start with "{" is reported as code 9. Otherwise
						// the raw string goes out as code 1 and is parsed later on the main
						// thread.
						if ("".equals(strResult) || strResult == null || !strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						} else {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// Any exception during the request produces the same code 9 as a bad
						// reply, so the user sees the same backdataerror dialog.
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
			showMessageDialog(ChangePassword.this.getString(R.string.plzchecknet),true);
		}
	}
	/**
	 * Fields are checked top to bottom, and only the first empty one shakes. For example, with the
	 * old password filled and the new one empty, only newpass_et shakes and false is returned.
	 */
	private boolean CheckInput(){
		boolean canpass = false;
		if(oldpass_et.length() == 0 ){
			Ap.startShake(oldpass_et);
		}else if(newpass_et.length() == 0){
			Ap.startShake(newpass_et);
		}else if(newpass_confirm_et.length() == 0){
			Ap.startShake(newpass_confirm_et);
		}else{
			canpass = true;
		}
		return canpass;
	}
	
	private void showSuccessDialog(){
		// The cancel button is hidden, so confirm is the only button shown in this dialog.
		alertDialog = new AlertDialog.Builder(ChangePassword.this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(getString(R.string.confirm_passchangesuccess));
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		cancle_btn.setVisibility(View.GONE);
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				//修改密码成功后的操作
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");      
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				AppPreferences.saveChangePassDate(str);
				
				// After the stored user is erased, the settings, main and Mine screens are closed
				// through their static instances. Login is then started and this screen finishes,
				// so the user has to sign in again.
				AppPreferences.eraseUser();
				SettingActivity.instance.finish();
				MainActivity.instance.finish();
				Mine.instance.finish();
				startActivity(new Intent(ChangePassword.this, LoginActivity.class));
				finish();
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * With isNetwork true, both buttons show and confirm opens the network settings through
	 * Ap.openNetworkConfig. With false, only confirm shows and it just dismisses the dialog.
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(ChangePassword.this).create();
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
			@Override
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(ChangePassword.this);
				} else {
					alertDialog.dismiss();
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Dispatches on msg.what: 1 parses msg.obj as JSON through Ap.getMap, and 9 shows the generic
	 * backdataerror text. No other code is handled.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String,Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				// A result of "0" means success. Otherwise the server's "message" field is shown
				// if present, falling back to backdataerror.
				if ("0".equals(result)) {
					showSuccessDialog();
					
				} else {
					if (map.get("message") != null) {
						showMessageDialog(map.get("message").toString(), false);
					}  else
						showMessageDialog(ChangePassword.this.getString(R.string.backdataerror), false);
					
				}
				break;
			case 9:
				showMessageDialog(ChangePassword.this.getString(R.string.backdataerror), false);
				break;
			}
		}
	}
}
