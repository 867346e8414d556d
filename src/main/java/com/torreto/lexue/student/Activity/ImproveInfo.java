/*
 * Collects a student's real name and gender, checks the name, and posts both to the user service
 * on a background thread. The reply returns to the main thread through MessageHandler as message
 * code 1 (reply text to parse) or 9 (error). The gender row click handlers write sex_choose, and
 * the worker thread later reads it for the request; the success branch reads it again when saving.
 * When the server reports result "0", the name, gender and an improved flag are saved to
 * AppPreferences and JoinClass is opened with INFO 1. Any other outcome ends in showMessageDialog.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;
import com.torreto.lexue.student.Utils.Regular;

import java.util.HashMap;
import java.util.Map;

public class ImproveInfo extends BaseActivity
{
	/**
	 * Holds the most recently created instance; onCreate sets it and nothing in this class clears
	 * it.
	 */
	public static ImproveInfo instance = null;
	
	ImageButton im_titlebar_left;
	LinearLayout male_ll,female_ll;
	ImageView male_iv,female_iv;
	EditText name_et;
	Button confirm_btn,cancle_btn;
	WaitingDialog waitingDialog;
	private Handler messageHandler;
	/**
	 * "1" after the male row is tapped, "2" after the female row; sent as the gender parameter and
	 * saved on success.
	 */
	private String sex_choose = "1";//性别
	
	AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.improveinfo);
		instance = this;
		waitingDialog = new WaitingDialog(this);
		im_titlebar_left = (ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		male_ll = (LinearLayout)findViewById(R.id.male_ll);
		female_ll = (LinearLayout)findViewById(R.id.female_ll);
		male_iv = (ImageView)findViewById(R.id.male_cb);
		female_iv = (ImageView)findViewById(R.id.female_cb);
		name_et = (EditText)findViewById(R.id.name_et);
		confirm_btn = (Button)findViewById(R.id.confirm_btn);
		cancle_btn = (Button)findViewById(R.id.cancle_btn);
		male_ll.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				sex_choose = "1";
				male_iv.setImageResource(R.drawable.reg_checkbox);
				female_iv.setImageResource(R.drawable.reg_nochecked);
			}
		});
		female_ll.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				sex_choose = "2";
				male_iv.setImageResource(R.drawable.reg_nochecked);
				female_iv.setImageResource(R.drawable.reg_checkbox);
			}
		});
		confirm_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(checkInput())
				{
					improveinfo();
					
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		// The handler is bound to the main looper so handleMessage can touch views and start
		// activities even though the messages come from the worker thread.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
	}

	private void improveinfo() 
	{
		// Without a connection no thread starts; the dialog instead offers to open network
		// settings.
		if (Ap.isNetworkConnected())
		{
			waitingDialog.show();
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					try 
					{
						String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_improveinfo);
						Map<String, String> params = new HashMap<String, String>();
						// The name is trimmed here, while checkInput tests the untrimmed field
						// text.
						params.put("realName", name_et.getText().toString().trim());
						params.put("gender", sex_choose);
						String strResult = Ap.submitPostData(strUrlPath,params, false, true);// 获取返回的数据
						// Runs after the post returns, whatever the reply was, and before the
						// reply is examined.
						Ap.Analy_Interface(ImproveInfo.this, "UserJoinStudent");
						// 判断是否有数据返回,如果有数据返回，就发送消息给handler，并把数据传给handler
						if (!"".equals(strResult) && strResult != null&& strResult.startsWith("{"))
						{
							// Reached only for a non-empty reply that begins with "{"; the raw
							// text travels in obj for parsing on the main thread.
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						} else {
							// An empty or non-JSON reply becomes code 9, which shows the generic
							// reply-error dialog.
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
						// Any exception also becomes code 9, so the user sees the same error as
						// for a bad reply.
						waitingDialog.dismiss();
						Log.e("ImproveInfo", "完善信息 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}

				}
			});
			thread.start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * 检查输入项
	 */
	private boolean checkInput() 
	{
		// Returns true only when Regular.test gives 1 and the field is non-empty. Code 1 with an
		// empty field shakes the field. Code 2 shows a toast that the name must be at least two
		// characters. Any other code asks for a Chinese name.
		boolean isRight = false;
		int checkName = Regular.test(name_et.getText().toString());
		if (checkName == 1)// 名字中文是否合法
		{
			if (name_et.length() == 0)
			{
				Ap.startShake(name_et);
			} else {
				isRight = true;
			}
		} else if (checkName == 2) {
			Toast.makeText(this,"名字长度不能小于两个",Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "名字请输入中文哦",Toast.LENGTH_SHORT).show();
		}
		return isRight;
	}
	
	/**
	 * handle有关数据的消息
	 */
	class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper) 
		{
			super(looper);
		}
		
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 完善信息返回数据
				case 1:
					// The reply is parsed into a map; result "0" is taken as success and anything
					// else as a refusal.
					Map<String, Object> map = Ap.getMap(msg.obj.toString());
					String result = map.get("result").toString();
					
					if ("0".equals(result)) 
					{
						// Stores the field text as typed as the real name that the screens show and
						// WelcomeActivity routes on, while the request sent it trimmed.
						AppPreferences.saveRealName(name_et.getText().toString());
						AppPreferences.saveUserSex(sex_choose);
						AppPreferences.saveUserIsImproved(true);
						// INFO 1 tells JoinClass it was reached from this first-time flow, so
						// leaving it there asks whether to defer choosing a class.
						startActivity(new Intent(ImproveInfo.this,JoinClass.class).putExtra("INFO", 1));
						finish();						
					} else {
						// On refusal the server's own message is shown when present, otherwise the
						// generic reply-error text.
						if (map.get("message") != null) 
						{
							showMessageDialog(map.get("message").toString(), false);
						}
						else
						{
							showMessageDialog(getString(R.string.backdataerror),false);
						}
					}
					break;
				
				case 9:
					showMessageDialog(getString(R.string.backdataerror), false);
					break;
			}
		}
	}
	
	/**
	 * 显示提示框
	 * @param content	提示信息
	 * @param isNetwork	是否是连网失败弹出
	 */
	private void showMessageDialog(String content,boolean isNetwork)
	{
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
		Button cancle_btn =(Button)window.findViewById(R.id.cancle_btn);
		// For a network failure both buttons appear and confirm reads "set network"; otherwise
		// cancel is hidden and confirm only closes the dialog.
		if(isNetwork)
		{
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		}
		else
		{
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		confirm_btn.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View arg0) 
			{
				// The network case closes the dialog and then opens the network configuration
				// through Ap.
				if(isNetwork)
				{
					alertDialog.dismiss();
					Ap.openNetworkConfig(ImproveInfo.this);
				}
				else
				{
					alertDialog.dismiss();
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View arg0)
			{
				alertDialog.dismiss();
			}
		});
	}
}
