/*
 * Handles push broadcasts whose intent carries a serialized PushModel under EXTRA_PUSH, and acts
 * only when the push's owner id matches the stored user id and the user is marked logged in.
 * onReceive branches on the push's numeric type, and a handled type can do four things: post a
 * system notification through showNotif, set static refresh flags in Ap or preference values, send
 * ordered broadcasts, or start a screen. On API levels below 21, when this app's task is on top,
 * it instead shows an overlay dialog through showShoucangDialog, and confirming that dialog runs
 * handleWork to open the screen for the type. The push field is state shared by these methods:
 * onReceive sets it first, and showNotif and handleWork read its id, title and content from it.
 * getInstance finishes every tracked activity and is used on forced logout.
 */
package com.torreto.lexue.student.Receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.AboutActivity;
import com.torreto.lexue.student.Activity.AccountRelated;
import com.torreto.lexue.student.Activity.Achiev_Pop;
import com.torreto.lexue.student.Activity.AlertDialogActivity;
import com.torreto.lexue.student.Activity.BindParentMain;
import com.torreto.lexue.student.Activity.BindParent_FromID;
import com.torreto.lexue.student.Activity.BindPhoneNumber;
import com.torreto.lexue.student.Activity.ChangePassword;
import com.torreto.lexue.student.Activity.ChenghuActivity;
import com.torreto.lexue.student.Activity.ChooseClass;
import com.torreto.lexue.student.Activity.ClassInfo;
import com.torreto.lexue.student.Activity.ExamDetailActivity;
import com.torreto.lexue.student.Activity.ExamResultDetail;
import com.torreto.lexue.student.Activity.ExamsActivity;
import com.torreto.lexue.student.Activity.FavoritePointList;
import com.torreto.lexue.student.Activity.FavoriteQuesDetail;
import com.torreto.lexue.student.Activity.FavoriteQuesList;
import com.torreto.lexue.student.Activity.FeedBack;
import com.torreto.lexue.student.Activity.ForgotPassword;
import com.torreto.lexue.student.Activity.GuideActivity;
import com.torreto.lexue.student.Activity.HomeworkActivity;
import com.torreto.lexue.student.Activity.HomeworkFinish;
import com.torreto.lexue.student.Activity.HomeworkList;
import com.torreto.lexue.student.Activity.HomeworkList_New;
import com.torreto.lexue.student.Activity.HomeworkResultDetail;
import com.torreto.lexue.student.Activity.ImproveInfo;
import com.torreto.lexue.student.Activity.JoinClass;
import com.torreto.lexue.student.Activity.JoinClass_FromID;
import com.torreto.lexue.student.Activity.LoginActivity;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.Activity.MessageDetail;
import com.torreto.lexue.student.Activity.MessageList;
import com.torreto.lexue.student.Activity.Mine;
import com.torreto.lexue.student.Activity.Mine_Setting;
import com.torreto.lexue.student.Activity.MyQrCode;
import com.torreto.lexue.student.Activity.ParentInfoActivity;
import com.torreto.lexue.student.Activity.ParentQrCode;
import com.torreto.lexue.student.Activity.QuestionAnalysis;
import com.torreto.lexue.student.Activity.RegisterAccount;
import com.torreto.lexue.student.Activity.SelectCity;
import com.torreto.lexue.student.Activity.SelectCity_Search;
import com.torreto.lexue.student.Activity.SelectDistrict;
import com.torreto.lexue.student.Activity.SelectSchool;
import com.torreto.lexue.student.Activity.SelectSchool_Search;
import com.torreto.lexue.student.Activity.SettingActivity;
import com.torreto.lexue.student.Activity.TestActivity;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Model.PushModel;
import com.torreto.lexue.student.R;
import com.torreto.lexue.student.ScanCode.CaptureActivity;

import java.util.Random;

/** 消息推送的广播 */
public class PushReceiver extends BroadcastReceiver
{
	/**
	 * Action string for push broadcasts; EXTRA_PUSH is the intent extra key that onReceive reads
	 * the PushModel from.
	 */
	public static final String ACTION = "com.torreto.lexue.student.intent.action.PUSH";
	public static final String EXTRA_PUSH = "EXTRA_PUSH";
	/**
	 * Holds the dialog most recently built by showShoucangDialog; both button listeners dismiss
	 * through this field, so they act on whichever dialog was created last.
	 */
	AlertDialog alertDialog;
	/**
	 * Assigned at the start of each onReceive; showNotif and handleWork read the id, title and
	 * content from here rather than from parameters, so it must be set before either runs.
	 */
	private PushModel push;
	/**
	 * SDK level captured on each receive; values below 21 choose the in-app overlay dialog path,
	 * and 21 and above use notifications or AlertDialogActivity instead.
	 */
	private int currentapiVersion;

	/** 当收到消息推送后，OS会调用这个方法，参数intent里带有PushModel对象 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		
		// The cast relies on the sender having put a PushModel under EXTRA_PUSH.
		push = (PushModel) intent.getSerializableExtra(EXTRA_PUSH); // 得到消息体
		System.out.println("================================"+push);

		Log.wtf("CC", ""+push.getType());
		// uid stays 0 when no id is stored or parsing fails, e.g. a stored "1234" gives 1234,
		// while a stored "abc" throws NumberFormatException, which is swallowed and leaves 0.
		int uid = 0;
		try
		{
			Log.wtf("CW", "equal    "+uid +" "+ AppPreferences.loadUserId());
			// Parses only a non-empty stored id; the empty check is done first with "".equals so
			// it cannot throw.
			if (!"".equals(AppPreferences.loadUserId()) && AppPreferences.loadUserId() != null)
			{
				Log.wtf("CW", "parseInt    "+uid);
				uid = Integer.parseInt(AppPreferences.loadUserId());
			}
		}
		catch (Exception e)
		{
		}
		Log.wtf("CW", "getOwnerId    "+uid+"/"+push.getOwnerId());
		
		// Owner check: the push is processed only if its owner id equals uid and the login flag is
		// true; otherwise nothing is shown or changed, not even a notification.
		if (push != null && push.getOwnerId() == uid && AppPreferences.loadUserIsLogin())
		{
			Log.wtf("CW", "getType    "+push.getType());
			// Type codes decide the handling; any code not listed falls to default and is dropped
			// without a notification.
			switch (push.getType())
			{
				// Forced logout. Below 21 in the foreground, it shows a non-cancelable dialog
				// whose confirm runs handleWork type 0. Below 21 in the background, it finishes
				// the open activities and clears the login flag. On 21 and above, it clears state
				// and then starts LoginActivity followed by AlertDialogActivity with type 2, both
				// with NEW_TASK because a receiver context is not an activity.
				case 0:// 强制退出
					if (currentapiVersion < 21)
					{
						if (isRunningForeground(context))
						{
							showShoucangDialog(context, push.getTitle(), 0, false, true);
						}
						else
						{
							getInstance();
							AppPreferences.saveUserIsLogin(false);
						}
					}
					else
					{
						getInstance();
						AppPreferences.saveUserIsLogin(false);
						context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						context.startActivity(new Intent(context, AlertDialogActivity.class).putExtra("type", 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					// Runs after the login flag may already be false, so showNotif takes its
					// logged-out branch and the notification opens LoginActivity. In the
					// foreground branch below 21 the flag is still true, and type 0 reaches the
					// final else, which also targets LoginActivity.
					showNotif(context, push.getTitle(), push.getContent(), 0);
					break;
				// Link push: the notification opens SettingActivity, while confirming the dialog
				// opens push.getContent() as a URI with ACTION_VIEW.
				case 1:
					showNotif(context, push.getTitle(), push.getContent(), 1);
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 1, false, true);
					break;
				// The dialog for this type is non-cancelable, and confirming it opens
				// TestActivity.
				case 10:
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 10, false, true);
					showNotif(context, push.getTitle(), push.getContent(), 10);
					break;
				// Sets both class refresh flags to 1, then sends an ordered "classesinforefresh"
				// broadcast with no permission. handleWork does nothing for 101, so the dialog's
				// "查看" button only dismisses it.
				case 101:// 刷新班级信息
					showNotif(context, push.getTitle(), push.getContent(), 101);
					Ap.classinfo_refresh_clazz=1;
					Ap.classinfo_refresh_mine = 1;
					
					Intent i = new Intent();
					i.setAction("classesinforefresh");
					context.sendOrderedBroadcast(i, null);
					
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 101, false, false);
					break;
				case 102:
					showNotif(context, push.getTitle(), push.getContent(), 102);
					// Removes the stored class application keyed by the class id as a string, e.g.
					// id 42 becomes "42".
					AppPreferences.eraseApplyClass(String.valueOf(push.getClassId()));
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 102, false, false);
					break;
				case 104:
					showNotif(context, push.getTitle(), push.getContent(), 104);
					Ap.classinfo_refresh_mine = 1;
					Log.e("", "push getClassId====="+push.getClassId());
					// Two ordered broadcasts are sent: a general class-info refresh, then a name
					// refresh carrying the class id as the "id" extra.
					Intent in = new Intent();
					in.setAction("classesinforefresh");
					context.sendOrderedBroadcast(in, null);
					Intent ine = new Intent();
					ine.putExtra("id", push.getClassId());
					ine.setAction("classesnamerefresh");
					context.sendOrderedBroadcast(ine, null);
					
					AppPreferences.eraseApplyClass(String.valueOf(push.getClassId()));
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 104, false, false);break;
				// Homework push: sets the mine refresh flag and calls onResume on the live
				// MainActivity directly so it reloads without being resumed by the system.
				case 200:// 发送作业
					Log.e("onReceive: ", "TYPE_SENDHOMEWORK===============");
					showNotif(context, push.getTitle(), push.getContent(), 200);
					Ap.classinfo_refresh_mine = 1;
					if(MainActivity.instance!=null)
						MainActivity.instance.onResume();
					if (currentapiVersion<21 && isRunningForeground(context))
						
						showShoucangDialog(context, push.getTitle(), 200, true, true);
					else{
						// Reached whenever the overlay is not used, which covers API 21 and above
						// and also an app below 21 that is not in the foreground.
						context.startActivity(new Intent(context,AlertDialogActivity.class).putExtra("type", 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					break;
				case 204:
					showNotif(context, push.getTitle(), push.getContent(), 204);
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 204, true, true);
					break;
				// Types 153, 156 and 157 only post a notification; there is no dialog or screen
				// launch.
				case 153:
					showNotif(context, push.getTitle(), push.getContent(), 153);
					break;
				case 250:// 考试详情
					showNotif(context, push.getTitle(), push.getContent(), 250);
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 250, true, true);
					else{
						// Exam push uses AlertDialogActivity type 4; from the overlay dialog,
						// confirm opens ExamDetailActivity with push.getId().
						context.startActivity(new Intent(context,AlertDialogActivity.class).putExtra("type", 4).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					break;
				case 400:
					showNotif(context, push.getTitle(), push.getContent(), 400);
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 400, true, true);
					break;

				case 150:// 家长关联
					showNotif(context, push.getTitle(), push.getContent(), 150);
					if (currentapiVersion<21 && isRunningForeground(context))
						showShoucangDialog(context, push.getTitle(), 150, false, true);
					else{
						// Parent-link push uses AlertDialogActivity type 1; from the overlay
						// dialog, confirm opens AccountRelated with the push id and title.
						context.startActivity(new Intent(context,AlertDialogActivity.class).putExtra("type", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					
					break;
					
				case 156:
					showNotif(context, push.getTitle(), push.getContent(), 156);
					
					break;
				case 157:
					showNotif(context, push.getTitle(), push.getContent(), 157);
					
					break;
					
				default:
					break;
			}
		}

	}

	/**
	 * Builds a dialog with a TYPE_SYSTEM_ALERT window so it can appear from a receiver context
	 * without an owning activity. The content shown is the push title. Only types 0 and 10 make it
	 * non-cancelable. jump sets the confirm text, "确认" for type 0 and "查看" for the others, and
	 * needCancel shows or hides the cancel button.
	 */
	private void showShoucangDialog(final Context context,final String content, final int type,boolean needCancel,boolean jump)
	{
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		if(type==0)
			alertDialog.setCancelable(false);
		else if(type==10)
			alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// The custom layout is set after show() because the dialog installs its own content when
		// first shown, which would replace a layout set earlier.
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		// When jump is false the confirm button keeps the text from the messagedialog layout.
		if(jump){
			if(type==0)
				confirm_btn.setText("确认");
			else
				confirm_btn.setText("查看");
		}
		if(!needCancel){
			cancle_btn.setVisibility(View.GONE);
		}else{
			cancle_btn.setVisibility(View.VISIBLE);
		}
		confirm_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismisses before navigating so the overlay does not stay above the screen that
				// handleWork opens.
				alertDialog.dismiss();
				//跳转
				handleWork(context, type, content);
			}
		});
		cancle_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Maps a push type to a destination screen. Types 101, 102 and 104 and any unlisted code do
	 * nothing, so for them the dialog only closes. Types 1, 150 and 250 read push, so the field
	 * must still hold the push that created the dialog.
	 */
	private void handleWork(Context context, int _type, String content)
	{
		if(_type==101 || _type==102 || _type==104){
			//直接弹框哦
		}else if(_type==204){
			context.startActivity(new Intent(context, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if(_type==200){
			// Sets the message-list refresh flag before opening TestActivity, so that the list
			// reloads.
			Ap.messagelist_refresh = 1;
			context.startActivity(new Intent(context, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if (_type==400){
			Ap.messagelist_refresh = 1;
			context.startActivity(new Intent(context, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if(_type == 0){
			// Logout path: it erases the stored user, finishes the tracked activities, then opens
			// the login screen. setFlags replaces any flags already on the intent with CLEAR_TOP
			// and NEW_TASK.
			AppPreferences.eraseUser();
			getInstance();
			context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if(_type == 1){
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(push.getContent())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else if(_type == 150){
			Log.e("DJ", push.getId()+"");
			context.startActivity(new Intent(context, AccountRelated.class).putExtra("id", push.getId()).putExtra("title", push.getTitle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if(_type == 250){
			context.startActivity(new Intent(context, ExamDetailActivity.class).putExtra("id", push.getId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if(_type == 10){
			context.startActivity(new Intent(context, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Builds the notification with the legacy constructor and setLatestEventInfo. The ticker is
	 * the app name, a colon and the title, for example "乐学宝:作业", and the expanded view shows the
	 * fixed contentTitle above the push title.
	 */
	private void showNotif(Context context, String title, String content, int type)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.ic_launcher_stu;
		CharSequence tickerText = context.getString(R.string.app_name) + ":" + title;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = "乐学宝: 您有一条新的消息。";

		// Logged in: the tap target depends on type, and most types also set the message red-point
		// flag; types 150 and 1 do not. Types 200 and 250 add push.getId() as "id", and unlisted
		// types, type 0 included, fall to LoginActivity.
		if (AppPreferences.loadUserIsLogin())
		{
			if(type==101 || type==102 || type==104){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				// The request code is push.getId(). With FLAG_UPDATE_CURRENT, two pushes that
				// share an id and target share one PendingIntent, whose extras become those of the
				// later push.
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==157){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==156){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==400 || type==204){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==200){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				notificationIntent.putExtra("id",push.getId());
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==150){
				// Targets AccountRelated with the same id and title extras that handleWork passes
				// for type 150, so the notification and the dialog open the same screen.
				Intent notificationIntent = new Intent(context, AccountRelated.class);
				notificationIntent.putExtra("id",push.getId());
				notificationIntent.putExtra("title",push.getTitle());
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==1){
				Intent notificationIntent = new Intent(context, SettingActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==250){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				notificationIntent.putExtra("id",push.getId());
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==153){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else if(type==10){
				AppPreferences.saveShowMSCOUNTREDPOINT(true);
				Intent notificationIntent = new Intent(context, TestActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}else{
				Intent notificationIntent = new Intent(context, LoginActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
			}

		}else{
			// Logged out: every type opens LoginActivity and the red-point flag is left unchanged.
			Intent notificationIntent = new Intent(context, LoginActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, push.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, contentTitle, title, contentIntent);
		}

		// The notification id is random in 0 to 999, so notifications normally stack. Two that
		// draw the same number replace each other.
		Random mRandom = new Random();
		mNotificationManager.notify(mRandom.nextInt(1000), notification);
	}

	/**
	 * Reads the top activity of the most recent task through getRunningTasks(1). It returns true
	 * only when that activity's package exactly equals this app's package, and an empty package
	 * name counts as not foreground.
	 */
	private boolean isRunningForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Finishes each listed activity whose static instance field is non-null and leaves any
	 * activity not named here open. The logout paths call it before saving the logged-out flag or
	 * starting LoginActivity, so that no earlier screen stays on the back stack.
	 */
	public void getInstance(){
		// 关闭所有已打开的activity
				if (AboutActivity.instance != null)  {AboutActivity.instance.finish();}  
				if (AccountRelated.instance != null) {AccountRelated.instance.finish();}  
				if (Achiev_Pop.instance != null) {Achiev_Pop.instance.finish();}  
				if (ChangePassword.instance != null) {ChangePassword.instance.finish();}  
				if (ChooseClass.instance != null) {ChooseClass.instance.finish();}  
				if (ClassInfo.instance != null) {ClassInfo.instance.finish();}  
				if (ExamDetailActivity.instance != null) {ExamDetailActivity.instance.finish();}  
				if (ExamResultDetail.instance != null) {ExamResultDetail.instance.finish();}  
				if (ExamsActivity.instance != null) {ExamsActivity.instance.finish();}  
				if (FavoritePointList.instance != null) {FavoritePointList.instance.finish();}  
				if (FavoriteQuesDetail.instance != null) {FavoriteQuesDetail.instance.finish();}  
				if (FavoriteQuesList.instance != null) {FavoriteQuesList.instance.finish();}  
				if (FeedBack.instance != null)  {FeedBack.instance.finish();}  
				if (ForgotPassword.instance != null) {ForgotPassword.instance.finish();}  
				if (GuideActivity.instance != null) {GuideActivity.instance.finish();}  
				if (HomeworkActivity.instance != null) {HomeworkActivity.instance.finish();}  
				if (HomeworkFinish.instance != null)  {HomeworkFinish.instance.finish();}  
				if (HomeworkList.instance != null) {HomeworkList.instance.finish();}  
				if (HomeworkList_New.instance != null) {HomeworkList_New.instance.finish();}  
				if (HomeworkResultDetail.instance != null) {HomeworkResultDetail.instance.finish();}  
				if (ImproveInfo.instance != null) {ImproveInfo.instance.finish();}  
				if (JoinClass.instance != null) {JoinClass.instance.finish();}  
				if (JoinClass_FromID.instance != null) {JoinClass_FromID.instance.finish();}  
				// MainActivity is finished here as well, so after a forced logout the only screens
				// left are the ones started afterwards.
				if (MainActivity.instance != null)  {MainActivity.instance.finish();}  
				if (MessageDetail.instance != null) {MessageDetail.instance.finish();}  
				if (MessageList.instance != null) {MessageList.instance.finish();}  
				if (Mine.instance != null) {Mine.instance.finish();}  
				if (Mine_Setting.instance != null) {Mine_Setting.instance.finish();}  
				if (MyQrCode.instance != null) {MyQrCode.instance.finish();}  
				if (QuestionAnalysis.instance != null) {QuestionAnalysis.instance.finish();}  
				if (RegisterAccount.instance != null) {RegisterAccount.instance.finish();}  
				if (SelectCity.instance != null) {SelectCity.instance.finish();}  
				if (SelectCity_Search.instance != null) {SelectCity_Search.instance.finish();}  
				if (SelectDistrict.instance != null) {SelectDistrict.instance.finish();}  
				if (SelectSchool.instance != null) {SelectSchool.instance.finish();}  
				if (SelectSchool_Search.instance != null) {SelectSchool_Search.instance.finish();}  
				if (SettingActivity.instance != null) {SettingActivity.instance.finish();}  
				if (TestActivity.instance != null) {TestActivity.instance.finish();}  
				if (ChenghuActivity.instance != null) {ChenghuActivity.instance.finish();}  
				if (BindParent_FromID.instance != null) {BindParent_FromID.instance.finish();}  
				if (BindParentMain.instance != null) {BindParentMain.instance.finish();}  
				if (ParentQrCode.instance != null) {ParentQrCode.instance.finish();}  
				if (ParentInfoActivity.instance != null) {ParentInfoActivity.instance.finish();}
				if (CaptureActivity.instance != null) {CaptureActivity.instance.finish();}
				if (BindPhoneNumber.instance != null) {BindPhoneNumber.instance.finish();}
	}
}
