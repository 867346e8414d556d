/*
 * Shows the user's messages fetched from the server in pages, and opens a different screen for
 * each message depending on its type and status. getMessages posts on a worker thread and hands
 * the raw JSON to handler with code 0 (replace the list on refresh) or 1 (append on load-more).
 * handler parses the reply with getData, then updates mslist, the adapter and the empty-state
 * view. Three read-marking methods call the same endpoint and differ only in the code they post
 * (7, 6, 11); code 6 then opens the homework screen. A successful read sets the shared flag
 * Ap.messagelist_refresh, which makes onResume reload the list.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lexue.student.Adapter.ListViewAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.AutoListView;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.MessageModel;
import com.torreto.lexue.student.Model.UserModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	/**
	 * Set to the most recently created instance in onCreate; nothing in this class clears it.
	 */
	public static TestActivity instance=null;
	ImageButton im_titlebar_left;
	TextView nodata_tv;
	private AutoListView lstv;
	/**
	 * Backing list for adapter; only handler changes it. Its size is also the skip offset for
	 * load-more requests.
	 */
	List<MessageModel> mslist = new ArrayList<MessageModel>();
	private ListViewAdapter adapter;
	WaitingDialog waitingDialog;
	/**
	 * Last tapped message; onActivityResult writes the returned status into it for result codes 8
	 * and 9.
	 */
	private MessageModel m;
	AlertDialog alertDialog;
	/**
	 * Saved before setReaded starts because the navigation it decides happens later, in handler
	 * case 6, after the server replies.
	 */
	private int typestatus_now;
	private int typeId_now;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		instance = this;
		waitingDialog = new WaitingDialog(this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Result code 1 carries the unread count of the loaded pages only, not of every
				// message on the server.
				setResult(1,
						getIntent().putExtra("mscount", getCount()));
				finish();
				
			}});
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		lstv = (AutoListView) findViewById(R.id.lstv);
		adapter = new ListViewAdapter(
				this, mslist);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		initData();
		// Clears the unread red-dot flag as soon as the list is opened.
		AppPreferences.saveShowMSCOUNTREDPOINT(false);
		
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m = (MessageModel)lstv.getItemAtPosition(position);
				Log.wtf("XXX", m.getType()+"");
				String sendername = "";
				// Only type 10 shows the real sender name; every other type is labelled as a
				// system message, though the sender id is still passed as "avatar".
				if(m.getType() == 10){
					sendername = m.getSender().getRealname();
				}else
					sendername = "系统消息";
				// Type 250 marks the message read only if it is unread, without waiting for the
				// reply. It then opens the exam detail screen for status 0, otherwise ExamFinish,
				// with request code 9.
				if (m.getType() == 250) {
					if(m.getIsRead() == 0 ){
						setReadedForBind(m.getId(),"");                                                                    
					}

					if (m.getTypestatus() == 0) {
						startActivityForResult(new Intent(TestActivity.this,
								ExamDetailActivity.class).putExtra("id", m.getTypeid()),9);
					}else{
						startActivityForResult(new Intent(TestActivity.this,
								ExamFinish.class).putExtra("id", m.getTypeid()),9);
					}
				}else if (m.getType() == 150) {
					Log.wtf("XXX", m.getTypestatus()+"");
					if(m.getIsRead() == 0 ){
						setReadedForBind(m.getId(),"");                                                                    
					}
					// Type 150 with status 0 opens AccountRelated with request code 8 so the new
					// status can come back. Any other status shows the plain detail screen.
					if(m.getTypestatus() == 0){
						Log.wtf("XXX", m.getTypestatus()+" 1");
						startActivityForResult(new Intent(
								TestActivity.this,
								AccountRelated.class).putExtra("id",
								m.getTypeid()).putExtra("title", m.getTitle()),8);
					}else{
						Log.wtf("XXX", m.getTypestatus()+" 2");
						startActivityForResult(new Intent(TestActivity.this,
								MessageDetail.class).putExtra("id",m.getId()).
								putExtra("title", m.getTitle()).putExtra("content", m.getContent())
								.putExtra("isRead", m.getIsRead()).putExtra("date", m.getDate())
								.putExtra("sender", sendername).putExtra("avatar", String.valueOf(m.getSender().getId()))
								.putExtra("Typestatus",  m.getTypestatus()).putExtra("type", m.getType()), 1);
					}
				}else if (m.getType() == 200) {
					// A status of 2 is also what getData stores when typeStatus is null. So a
					// type-200 message with null typeId and typeStatus (stored as 0 and 2) goes to
					// the plain detail screen.
					if(m.getTypeid() == 0 || m.getTypestatus() ==2 ){
						startActivityForResult(new Intent(TestActivity.this,
								MessageDetail.class).putExtra("id",m.getId()).
								putExtra("title", m.getTitle()).putExtra("content", m.getContent())
								.putExtra("isRead", m.getIsRead()).putExtra("date", m.getDate())
								.putExtra("sender", sendername).putExtra("avatar", String.valueOf(m.getSender().getId()))
								.putExtra("type", m.getType()), 1);
					}else {
						// An unread homework message waits for setReaded's reply before opening
						// anything; handler case 6 then uses these saved fields. A read one opens
						// at once: status 1 leads to HomeworkFinish, any other status to
						// HomeworkActivity.
						typeId_now = m.getTypeid();
						typestatus_now = m.getTypestatus();
						if(m.getIsRead() == 0 ){
							setReaded(m.getId());
						}else{
							if(typestatus_now==1)
								startActivity(new Intent(TestActivity.this, HomeworkFinish.class).putExtra("id", m.getTypeid()));
							else
								startActivity(new Intent(TestActivity.this, HomeworkActivity.class).putExtra("id", m.getTypeid()));
						}
					}
				}else{
					// Any other type opens the detail screen with request code 1. onActivityResult
					// reloads only if that screen returns result 1 with needrefresh 1.
					startActivityForResult(new Intent(TestActivity.this,
							MessageDetail.class).putExtra("id",m.getId()).
							putExtra("title", m.getTitle()).putExtra("content", m.getContent())
							.putExtra("isRead", m.getIsRead()).putExtra("date", m.getDate())
							.putExtra("sender", sendername).putExtra("avatar", String.valueOf(m.getSender().getId()))
							.putExtra("type", m.getType()), 1);
				}
			}
		});
	}
	/**
	 * 班级相关设置已读
	 * @param _id
	 */
	private void setReadedForBind(final int _id,final String ms){
		// With no network, the dialog offers to open the network settings, and no request is made.
		if(Ap.isNetworkConnected()){
		   waitingDialog.show();
		   Thread t = new Thread(new Runnable() {
			 @Override
			 public void run() {
			 	try {
                    String strUrlPath=getString(R.string.dataservice_user)+
					getString(R.string.inter_setmessagereaded);
			 		Map<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(_id));
					// A reply counts only if it is non-null, non-empty and starts with "{"; it is
					// posted as code 7. Anything else, or an exception, posts code 9, which
					// handler only logs.
					String strResult = Ap.submitPostData(strUrlPath, params,false,true);
					if (!"".equals(strResult) && strResult != null
							&& strResult.startsWith("{")) {
						// The waiting dialog is dismissed on every branch, including the catch, so
						// it cannot stay on screen after the request ends.
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 7;
						message.obj = strResult;
						handler.sendMessage(message);
					} else {
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					waitingDialog.dismiss();
					Log.e("messlist", "SETREAED 异常=="+e.getLocalizedMessage());
					Message message = Message.obtain();
					message.what = 9;
					message.obj = "";
					handler.sendMessage(message);
				}
			 }
		   });
		    t.start();
		}else{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	/**
	 * Always reloads from the first page, so it replaces the list rather than appending to it.
	 */
	private void initData(){
		getMessages(0);
	}
	@Override
	public void onRefresh() {
		getMessages(0);
	}

	@Override
	public void onLoad() {
		getMessages(1);
	}
	/*
	 * 获取消息列表
	 */
	private void getMessages(final int what) {
		if(Ap.isNetworkConnected()){
		   Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						//信息列表接口
						String strUrlPath=getString(R.string.dataservice_user)+
								getString(R.string.inter_getmessages);
						Map<String, String> params = new HashMap<String, String>();
						// Refresh asks from offset 0. Load-more continues after what is loaded:
						// with 40 items shown, skip is 40 and the server is asked for items 40 to
						// 59.
						if(what==0)
							params.put("skip", "0");
						else
							params.put("skip", String.valueOf(mslist.size()));
							// Page size is fixed at 20. handler passes the number of items
							// actually returned to lstv.setResultSize.
							params.put("size", "20");//大小设置为20
							String strResult = Ap.submitPostData(strUrlPath, params,false,true);
							Log.i("Result", strResult);
							Ap.Analy_Interface(TestActivity.this,"UserGetInformations");//代码统计
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
							Message msg = handler.obtainMessage();
							msg.what = what;
							msg.obj = strResult;
							handler.sendMessage(msg);
						} else {
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("ChooseClass", "ChooseClass 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
					
				}
			});
			t.start();
		}else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Runs handleMessage on the thread that built the activity, so the worker threads reach the
	 * views only through these messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Starts empty so that a failed parse or a non-"0" result still finishes the refresh
			// or load with zero items. On refresh this empties the list and shows nodata_tv.
			List<MessageModel> result = new ArrayList<MessageModel>();
			Map<String, Object> map;
			String resultstr;
			switch (msg.what) {
			case 0:
				// 刷新
				try {
					map = Ap.getMap(msg.obj.toString());
					resultstr = map.get("result").toString();
					// "0" is the success code. In that case "value" holds the JSON array string
					// that getData parses.
					if ("0".equals(resultstr)) {
						String value = map.get("value").toString();
						result = getData(value);
					}
				} catch (Exception e) {
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				// Called even after an error so the pull-to-refresh indicator always stops.
				lstv.onRefreshComplete();
				mslist.clear();
				mslist.addAll(result);
				if(mslist.size() > 0){
					lstv.setVisibility(View.VISIBLE);
					nodata_tv.setVisibility(View.GONE);
				}else{
					lstv.setVisibility(View.GONE);
					nodata_tv.setVisibility(View.VISIBLE);
				}
				lstv.setResultSize(result.size());
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// 加载
				try {
					map = Ap.getMap(msg.obj.toString());
					resultstr = map.get("result").toString();
					if ("0".equals(resultstr)) {
						String value = map.get("value").toString();
						result=getData(value);
					}

				} catch (Exception e) {
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				// Load-more only appends and never toggles the empty-state view, so a failed page
				// keeps the rows already shown.
				lstv.onLoadComplete();
				mslist.addAll(result);
				lstv.setResultSize(result.size());
				adapter.notifyDataSetChanged();
				break;
			case 6:
				Map<String, Object> rmap = Ap.getMap(msg.obj.toString());
				String re=rmap.get("result").toString();
				// Read succeeded: flag a reload for onResume and open the homework screen saved at
				// tap time. "1" is ignored; any other result shows the server's message, or a
				// generic error if there is none.
				if("0".equals(re)){
					Ap.messagelist_refresh = 1;
					if(typestatus_now==1)
						startActivity(new Intent(TestActivity.this, HomeworkFinish.class).putExtra("id", typeId_now));
					else
						startActivity(new Intent(TestActivity.this, HomeworkActivity.class).putExtra("id", typeId_now));
				}else if("1".equals(re)){
				}else {
					if(rmap.get("message")!=null)
						showMessageDialog(rmap.get("message").toString(), false);
					else
						showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 7:
				Map<String, Object> rmap1 = Ap.getMap(msg.obj.toString());
				String re1=rmap1.get("result").toString();
				// Same result handling as case 6 but without navigation, since the exam and class
				// screens were already opened at tap time.
				if("0".equals(re1))
					Ap.messagelist_refresh = 1;
				else if("1".equals(re1)){
				}else {
					if(rmap1.get("message")!=null)
						showMessageDialog(rmap1.get("message").toString(), false);
					else
						showMessageDialog(getString(R.string.backdataerror), false);
				}
				break;
			case 9:
				// Failures from every request end here and are only logged; no dialog is shown.
				Log.e("", "异常ERRORROORRORORORORORROROROROROROR");
				break;
			case 11:
				Map<String, Object> m = Ap.getMap(msg.obj.toString());
				String r=m.get("result").toString();
				// Reply to setExamReaded; like case 7, it only flags a reload or reports the
				// server's message.
				if("0".equals(r))
					Ap.messagelist_refresh = 1;
				else if("1".equals(r)){
				}else {
					if(m.get("message")!=null)
						showMessageDialog(m.get("message").toString(), false);
					else
						showMessageDialog(getString(R.string.backdataerror), false);
				}
			}
		}
	};
	/**
	 * Builds a model for each array entry. A null content, typeId, typeStatus or avatar becomes
	 * "", 0, 2 and "" respectively. A missing required key throws, and the catch returns whatever
	 * was parsed before it: for three entries where the second lacks "sender", only the first is
	 * returned.
	 */
	private List<MessageModel> getData(String result) {
		List<MessageModel> list = new ArrayList<MessageModel>();
		if (!result.equals(null) && !result.equals("")) {
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					MessageModel model = new MessageModel();
					model.setId(jObject.getInt("id"));
					model.setTitle(jObject.getString("title"));
					if(jObject.isNull("content")){
						model.setContent("");
					}else{
						model.setContent(jObject.getString("content"));
					}
					model.setType(jObject.getInt("type"));
					model.setIsRead(jObject.getInt("isReaded"));
					model.setDate(jObject.getString("date"));
					if(jObject.isNull("typeId"))
						model.setTypeid(0);
					else
						model.setTypeid(jObject.getInt("typeId"));
					if(jObject.isNull("typeStatus"))
						model.setTypestatus(2);
					else
						model.setTypestatus(jObject.getInt("typeStatus"));
					JSONObject senderobj=jObject.getJSONObject("sender");
					UserModel sender=new UserModel();
					sender.setId(senderobj.getInt("id"));
					sender.setRealname(senderobj.getString("realName"));
					if(!senderobj.isNull("avatar")){
					    sender.setAvatar(senderobj.getString("avatar"));
					}else{
						sender.setAvatar("");
					}
					sender.setType(senderobj.getInt("type"));
					model.setSender(sender);
					list.add(model);
				}
			}catch (Exception e) {
                  e.getStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Switches on resultCode, not requestCode; data is assumed non-null for codes 1, 8 and 9.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			if (data.getIntExtra("needrefresh", 0) == 1)
				initData();
			break;
		case 8:// 班级相关
		    // Class screen returns "status" under code 8, exam screen "examstatus" under code 9.
		    // Both are copied into the tapped message, then the list reloads.
		    int status = data.getExtras().getInt("status");
		    m.setTypestatus(status);
			initData();
			break;
		case 9:
			int sta = data.getExtras().getInt("examstatus");
			m.setTypestatus(sta);
			initData();
			break;
		}
	}
	
	/**
	 * 对话框
	 * @param content
	 */
	private void showMessageDialog(String content,
			final boolean isNetwork) {
		// Replaces alertDialog on every call, so the buttons dismiss only the latest dialog.
		alertDialog = new AlertDialog.Builder(this).create();
		// show() must come before setContentView on the window, because AlertDialog installs its
		// own layout when first shown and would replace a layout set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button) window
				.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window
				.findViewById(R.id.cancle_btn);
		// Network mode shows a cancel button, and its confirm button opens the network settings.
		// Otherwise there is a single confirm button that only closes the dialog.
		if (isNetwork) {
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		}else {
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(TestActivity.this);
				}else {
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
	 * Counts entries with isRead 0 in the loaded list; an empty list gives 0.
	 */
	private int getCount(){
		int count=0;
		if(mslist.size()>0){
			for(int i=0;i<mslist.size();i++){
				if(mslist.get(i).getIsRead()==0)
					count++;
			}
		}
		return count;
	}
	/**
	 * 设置消息已读状态
	 * @param _id
	 */
	private void setReaded(final int _id){
		// Same request as setReadedForBind, but posts code 6 so handler can open the homework
		// screen once the read is confirmed.
		if(Ap.isNetworkConnected()){
		   waitingDialog.show();
		   Thread t = new Thread(new Runnable() {
			 @Override
			 public void run() {
			 	try {
                    String strUrlPath=getString(R.string.dataservice_user)+
					getString(R.string.inter_setmessagereaded);
			 		Map<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(_id));
					String strResult = Ap.submitPostData(strUrlPath, params,false,true);
					Ap.Analy_Interface(TestActivity.this,"UserReadInformation");//代码统计
					if (!"".equals(strResult) && strResult != null
							&& strResult.startsWith("{")) {
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 6;
						message.obj = strResult;
						handler.sendMessage(message);
					} else {
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					waitingDialog.dismiss();
					Log.e("messlist", "SETREAED 异常=="+e.getLocalizedMessage());
					Message message = Message.obtain();
					message.what = 9;
					message.obj = "";
					handler.sendMessage(message);
				}
			 }
		   });
		    t.start();
		}else{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	/**
	 * 考试相关设置已读
	 * @param _id
	 */
	private void setExamReaded(final int _id){
		// Same request again, posting code 11, and also logged under "UserReadInformation".
		if(Ap.isNetworkConnected()){
		   waitingDialog.show();
		   Thread t = new Thread(new Runnable() {
			 @Override
			 public void run() {
			 	try {
                    String strUrlPath=getString(R.string.dataservice_user)+
					getString(R.string.inter_setmessagereaded);
			 		Map<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(_id));
					String strResult = Ap.submitPostData(strUrlPath, params,false,true);
					Ap.Analy_Interface(TestActivity.this,"UserReadInformation");//代码统计
					if (!"".equals(strResult) && strResult != null
							&& strResult.startsWith("{")) {
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 11;
						message.obj = strResult;
						handler.sendMessage(message);
					} else {
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					waitingDialog.dismiss();
					Log.e("messlist", "SETREAED 异常=="+e.getLocalizedMessage());
					Message message = Message.obtain();
					message.what = 9;
					message.obj = "";
					handler.sendMessage(message);
				}
			 }
		   });
		    t.start();
		}else{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Set by handler after a confirmed read. Reloading here and then clearing it means
		// returning from the opened screen refreshes the list once.
		if (Ap.messagelist_refresh == 1) {
			initData();
			Ap.messagelist_refresh = 0;
		}
	}
	/**
	 * 返回键：关闭页面，并传回未读消息条数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key returns the same unread count as the title-bar button before closing.
			setResult(1,getIntent().putExtra("mscount", getCount()));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
