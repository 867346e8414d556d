/*
 * Runs the settings screen: it binds the option rows, shows the last password-change date and the
 * installed version, and runs the update check and logout requests on worker threads. Worker
 * threads never touch the UI directly. They post a Message to MessageHandler, which runs on the
 * main looper: what=1 carries a logout reply, 2 an update reply, and 9 a failed or unusable
 * request. Every dialog method rebuilds the shared alertDialog field, so a button listener always
 * dismisses the dialog that was shown most recently. The static instance field exposes the live
 * screen to other classes.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	ImageButton im_titlebar_left;//返回按钮
	LinearLayout editpass_ll;// 修改登录密码
	TextView editpass_tv;// 上次修改密码时间
	LinearLayout bindphone_ll;// 绑定手机
	TextView phoneno_tv;// 绑定的手机号
	LinearLayout email_ll;// 设置邮箱
	TextView email_tv;// 邮箱号
	LinearLayout safetyanswer_ll;// 安全问题
	TextView safetyanswer_tv;// 安全问题答案
	LinearLayout feedback_ll; // 给乐学提意见
	LinearLayout feedbackreply_ll; // 意见回复
	TextView feedbackreply_tv; // 未读
	LinearLayout lexuebaodian_ll;// 乐学宝典
	LinearLayout update_ll;// 系统版本更新检测
	TextView update_tv;// 当前版本
	ImageView update_image;	// 检测更新
	LinearLayout about_ll;// 关于乐学偶

	WaitingDialog waitingDialog;
	Button logout_btn; // 注销登录按钮
	AlertDialog alertDialog;// 信息对话框

	/**
	 * Receives results posted from the logout and update-check threads. It is created on the main
	 * looper, so handleMessage can update views and show dialogs safely.
	 */
	private Handler messageHandler; // 消息处理器
	private LinearLayout ll_bindphone; //绑定手机号
	private TextView tv_phone;  //已绑定手机号

	/**
	 * Assigned in onCreate so that other classes can reach the current settings screen through
	 * this static field.
	 */
	public static SettingActivity instance=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity);
		instance = this;
		waitingDialog=new WaitingDialog(this);
		// This row has its own listener that opens BindPhoneNumber directly, instead of going
		// through the shared listener below.
		ll_bindphone= (LinearLayout) findViewById(R.id.ll_bindphone);
		ll_bindphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,BindPhoneNumber.class));
			}
		});
		tv_phone= (TextView) findViewById(R.id.tv_phone);
		
		im_titlebar_left=(ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//修改登录密码 
		editpass_ll=(LinearLayout)findViewById(R.id.editpass_ll);
		editpass_tv=(TextView)findViewById(R.id.editpass_tv);
		// An empty stored date means no change has been recorded, so the label is left blank
		// rather than showing the prefix with nothing after it.
		if(!"".equals(AppPreferences.loadChangePassDate())){
			editpass_tv.setText("上次修改时间: "+AppPreferences.loadChangePassDate());
		}else{
			editpass_tv.setText("");
		}
		
		//绑定手机
		bindphone_ll=(LinearLayout)findViewById(R.id.bindphone_ll);
		phoneno_tv=(TextView)findViewById(R.id.phoneno_tv);
		
		//设置邮箱
		email_ll=(LinearLayout)findViewById(R.id.email_ll);
		email_tv=(TextView)findViewById(R.id.email_tv);
		
		//安全问题
		safetyanswer_ll=(LinearLayout)findViewById(R.id.safetyanswer_ll);
		safetyanswer_tv=(TextView)findViewById(R.id.safetyanswer_tv);
		
		//乐学宝典
		lexuebaodian_ll=(LinearLayout)findViewById(R.id.lexuebaodian_ll);
		
		//给乐学提意见
		feedback_ll=(LinearLayout)findViewById(R.id.feedback_ll);
		//意见回复
		feedbackreply_ll=(LinearLayout)findViewById(R.id.feedbackreply_ll);
		feedbackreply_tv=(TextView)findViewById(R.id.feedbackreply_tv);
		
		//系统版本更新检测
		update_ll=(LinearLayout)findViewById(R.id.update_ll);
		update_tv=(TextView)findViewById(R.id.update_tv);
		// This version text is hidden while the update spinner runs, and setUpdateState(false)
		// shows it again.
		update_tv.setText("当前版本: "+Ap.getAppVersionName());
		update_image=(ImageView)findViewById(R.id.update_image);
		
		//关于乐学偶
		about_ll=(LinearLayout)findViewById(R.id.about_ll);
		
		editpass_ll.setOnClickListener(listener);
		bindphone_ll.setOnClickListener(listener);
		email_ll.setOnClickListener(listener);
		safetyanswer_ll.setOnClickListener(listener);
		lexuebaodian_ll.setOnClickListener(listener);
		feedback_ll.setOnClickListener(listener);
		feedbackreply_ll.setOnClickListener(listener);
		update_ll.setOnClickListener(listener);
		about_ll.setOnClickListener(listener);
		
		logout_btn=(Button)findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubmitDialog();
			}
		});
		
		// Binding the handler to the main looper is what lets handleMessage run on the UI thread,
		// whichever worker thread sent the message.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		
		
	}
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. An id with no case falls out of the switch and
			// has no effect.
			switch(v.getId()){
			case R.id.editpass_ll: //密码修改
				startActivity(new Intent(SettingActivity.this,ChangePassword.class));
				break;
			case R.id.feedback_ll: //意见反馈
				startActivity(new Intent(SettingActivity.this,FeedBack.class));
				break;
			case R.id.update_ll:	//版本更新检测
				// The spinner starts before the request. Every outcome of checkUpdate turns it off
				// again: directly when offline, through runOnUiThread on failure, or in handler
				// case 2 on a reply.
				setUpdateState(true);
				checkUpdate();
				break;
			case R.id.about_ll:		//关于乐学偶
				startActivity(new Intent(SettingActivity.this,AboutActivity.class));
				break;
			}
		}
	};
	
	//点击检测更新后弹出的提示框
	private void showUpdateDialog(String _content,boolean _mustUpdate,final String _versionCode,final String _url){
		// show() is called before getWindow().setContentView so the dialog has built its window,
		// and the custom messagedialog layout then replaces the default content.
		alertDialog=new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv=(TextView)window.findViewById(R.id.content_tv);
        String tipstr;
        // A mandatory update also makes the dialog non-cancelable and hides the cancel button
        // further down, so the only way out is the update button.
        if(_mustUpdate){
        	tipstr=getString(R.string.update_mustupdate)+"\n\n更新版本: "+_versionCode;
        	alertDialog.setCancelable(false);
        }else{
        	tipstr=getString(R.string.update_hasnewversion)+"\n\n更新版本: "+_versionCode;
        }
        content_tv.setText(tipstr+"\n更新内容: "+_content);
        Button confirm_btn=(Button)window.findViewById(R.id.confirm_btn);
		confirm_btn.setText(getString(R.string.update));
    	Button cancle_btn=(Button)window.findViewById(R.id.cancle_btn);
    	
    	confirm_btn.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v)  
            {
    			alertDialog.dismiss();
    			// ACTION_VIEW with the server-supplied URL hands the link to whichever installed
    			// app handles it, typically a browser.
    			Intent intent = new Intent();		
    			intent.setAction(Intent.ACTION_VIEW);
    			intent.setData(Uri.parse(_url)); 
    			startActivity(intent);
            }  
        });
    	if(_mustUpdate){
    		cancle_btn.setVisibility(View.GONE);
    	}
    	cancle_btn.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v)  
            {
    			alertDialog.dismiss();
            }  
        });
	}
	
	/**
	 * When offline, only the network dialog appears. Otherwise the waiting dialog shows and a
	 * worker thread posts to the logout endpoint, then reports the reply to the handler as what=1
	 * or what=9.
	 */
	private void Logout(){ //退出登录
		if(Ap.isNetworkConnected()){
			waitingDialog.show();
			Thread t=new Thread(new Runnable(){
				@Override
				public void run(){
					try{						
						String strUrlPath = getString(R.string.dataservice_user)+ getString(R.string.inter_logout);
						Map<String, String> params = new HashMap<String, String>();
						String strResult = Ap.submitPostData(strUrlPath, params,false,true);
						Ap.Analy_Interface(SettingActivity.this, "UserLogout");
						// A reply counts only if it is non-empty and starts with "{". For example,
						// an HTML error page or an empty body is sent as what=9 instead of being
						// parsed.
						if(!"".equals(strResult) && strResult!=null && strResult.startsWith("{")){
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}else{
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);							
						}
					}catch(Exception e){
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("RegisterAccount", "验证码获取 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);						
					}					
				}
			});
			t.start();			
		}else{
			showMessageDialog(getString(R.string.plzchecknet),true);
		}
	}
	
	
	// 切换检测更新的加载动画与版本文字
	private void setUpdateState(boolean start){
		if(start){
			update_tv.setVisibility(View.GONE);
			update_image.setVisibility(View.VISIBLE);
			startRotate(update_image, true);
			// Disabling the row stops repeated taps from starting parallel update checks while one
			// is still running.
			update_ll.setClickable(false);
		}else{
			update_image.clearAnimation();
			update_image.setVisibility(View.GONE); 
			update_tv.setVisibility(View.VISIBLE);
			update_ll.setClickable(true);
		}
	}
	/**
	 * Clockwise turns from 0 to 360 degrees, and counter-clockwise from 360 to 0, so the same
	 * helper can spin either way.
	 */
	public static void startRotate(View view, boolean clockwise) {
		float from, to;
		if (clockwise) {
			from = 0;
			to = 360;
		} else {
			from = 360;
			to = 0;
		}
		// Each turn takes 1200 ms, and a repeat count of Animation.INFINITE keeps it spinning
		// until clearAnimation is called.
		view.startAnimation(makeRotate(from, to, 1200, Animation.INFINITE));
	}
	private static RotateAnimation makeRotate(float from, float to, int duration, int repeat) {
		// A pivot of 0.5 on both axes relative to the view itself makes the icon spin around its
		// own centre rather than its top-left corner.
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotate.setDuration(duration);
		rotate.setRepeatCount(repeat);
		// A linear interpolator keeps the speed constant, so each 1200 ms repeat joins the next
		// without slowing down at the seam.
		rotate.setInterpolator(new LinearInterpolator());
		return rotate;
	}
	/**
	 * Follows the same pattern as Logout but uses the row spinner instead of the waiting dialog. A
	 * usable reply becomes what=2, and anything else resets the spinner and becomes what=9.
	 */
	private void checkUpdate(){ //检测更新函数
		if(Ap.isNetworkConnected()){
			Thread t=new Thread(new Runnable(){
				@Override
				public void run(){
					try{						
						String strUrlPath = getString(R.string.dataservice_system)+ getString(R.string.inter_checkupdate);
						Map<String, String> params = new HashMap<String, String>();
						String strResult = Ap.submitPostData(strUrlPath, params,true,false);
						Ap.Analy_Interface(SettingActivity.this, "SystemCheckUpdate");
						if(!"".equals(strResult) && strResult!=null && strResult.startsWith("{")){
							Message message = Message.obtain();
							message.what = 2;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}else{
							// The spinner reset is wrapped in runOnUiThread because this code runs
							// on the worker thread and views may only change on the UI thread.
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									setUpdateState(false);
								}
							});
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);							
						}
					}catch(Exception e){
						e.printStackTrace();
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								setUpdateState(false);
							}
						});
						Log.e("SettingActivity", "checkupdate 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();		
		}else{
			setUpdateState(false);
			showMessageDialog(getString(R.string.plzchecknet),true);
		}		
	}
	
	//点击退出登录弹出的确认框
	private void showSubmitDialog(){
		// Confirming first dismisses this dialog, then starts the logout. The stored avatar value
		// is cleared as soon as Logout() returns, before the worker thread has any reply.
		alertDialog=new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv=(TextView)window.findViewById(R.id.content_tv);
        content_tv.setText(getString(R.string.confirm_logout));
        Button confirm_btn=(Button)window.findViewById(R.id.confirm_btn);
        Button cancle_btn=(Button)window.findViewById(R.id.cancle_btn);
    	confirm_btn.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v)  
            {
    			alertDialog.dismiss();
    			Logout();
    			AppPreferences.saveUserAvatar_Local("");
            }  
        });  		
    	cancle_btn.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v)  
            {
    			alertDialog.dismiss();                  
            }  
        });
	}	
	
	
	//自定义的消息对话框  参数1为提示语句 参数2 true为外网提示 false为 信息提示
	private void showMessageDialog(String content,final boolean isNetwork){
		alertDialog=new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv=(TextView)window.findViewById(R.id.content_tv);
        content_tv.setText(content);
        Button confirm_btn=(Button)window.findViewById(R.id.confirm_btn);
        Button cancle_btn=(Button)window.findViewById(R.id.cancle_btn);
        if(isNetwork){
        	cancle_btn.setVisibility(View.VISIBLE);
        	confirm_btn.setText("设置网络");
        }else{
        	cancle_btn.setVisibility(View.GONE);
        	confirm_btn.setText("确认");
        }
    	confirm_btn.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v)  
            {
    			if(isNetwork){
    				alertDialog.dismiss();
    				Ap.openNetworkConfig(SettingActivity.this);
    			}else{
    				alertDialog.dismiss();
    			}          
            }  
        });
    	cancle_btn.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v)  
            {
    			alertDialog.dismiss();                  
            }  
        });
	}
		
	//消息处理器。处理通讯成功和失败的两种消息情况	
	class MessageHandler extends Handler{
		public MessageHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The reply is parsed into a map, and a "result" value of "0" means the server
				// accepted the logout.
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				// On success, analytics are switched off and the stored user is erased. The main
				// and Mine screens are closed through their static instances before the login
				// screen opens, so back navigation cannot return to screens that were signed in.
				if("0".equals(result)){ //注销
					Ap.offAnalytic();
					AppPreferences.eraseUser();
					MainActivity.instance.finish();
					Mine.instance.finish();
					startActivity(new Intent(SettingActivity.this,LoginActivity.class));
					finish();
				}else{
					// The server's own "message" is shown when present, and the generic data-error
					// text is used otherwise.
					if(map.get("message") != null){
						showMessageDialog(map.get("message").toString(),false);
					}else{
						showMessageDialog(getString(R.string.backdataerror),false);
					}						
				}
				break;
			case 2: //检测更新的回调
				// The spinner is reset first, so it stops whichever branch below runs.
				setUpdateState(false);
				Map<String, Object> updatemap = Ap.getMap(msg.obj.toString());
				String updateresult = updatemap.get("result").toString();
				if("0".equals(updateresult)){
					// "value" holds a nested JSON string with version, url, content, date and
					// limited. If any key is missing, a JSONException is thrown and only printed,
					// and no dialog appears.
					String value = updatemap.get("value").toString();
					try {
						JSONObject obj = new JSONObject(value);
						String newversioncode=obj.getString("version");
						String newversionurl=obj.getString("url");
						String content=obj.getString("content");
						String date=obj.getString("date");						
						String limited=obj.getString("limited");

						Log.e("", "UPDATE ====="+Ap.compareVersion(newversioncode));
						Log.e("", "server====="+newversioncode+" // local====="+Ap.getAppVersionName());
						
						Log.e("", "UPDATE limited====="+Ap.compareVersion(limited));
						Log.e("", "server limited====="+limited+" // local====="+Ap.getAppVersionName());
						
						// The first compareVersion call decides whether to offer an update at all.
						// Running the same test on "limited" decides whether the offer is
						// mandatory, and the date is appended under the update notes.
						if(Ap.compareVersion(newversioncode)){ //服务器返回的版本更高时
							showUpdateDialog(content+"\n"+date, Ap.compareVersion(limited), newversioncode, newversionurl);
						}else{
							showMessageDialog(getString(R.string.update_versionisnewest),false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}else{
					if(updatemap.get("message") != null){
						showMessageDialog(updatemap.get("message").toString(),false);
					}else{
						showMessageDialog(getString(R.string.backdataerror),false);
					}						
				}
				break;
			case 9://外网访问发生异常时
				// Network failures, exceptions and replies that do not start with "{" all end here
				// as one information dialog.
				showMessageDialog(getString(R.string.backdataerror),false);
				break;
			}			
		}
	}	
}
