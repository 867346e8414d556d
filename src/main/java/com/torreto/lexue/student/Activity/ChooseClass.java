/*
 * Loads the classes of one school and lists them for the user to pick from. getClasses posts the
 * school id from the intent on a worker thread and passes the raw reply to a main-thread Handler
 * as message code 1, or code 9 on any failure. The handler parses the reply into ClassesModel
 * objects and inflates one row per class into classes_ll, or shows nodata_tv when the list is
 * empty. Tapping a row opens JoinClass_FromID with that class's number. Errors and a missing
 * network are reported through showMessageDialog.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.ClassesModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseClass extends BaseActivity {

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread. It receives code 1 with
	 * the reply string or code 9 on failure.
	 */
	private Handler messageHandler;
	ImageButton im_titlebar_left;
	ScrollView sc;
	TextView nodata_tv;
	LinearLayout classes_ll;

	WaitingDialog waitingDialog;

	/**
	 * Replaced by each parse result in handleMessage.
	 */
	List<ClassesModel> classlist = new ArrayList<ClassesModel>();
	AlertDialog alertDialog;

	private String schoolid="";

	public static ChooseClass instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate; this works because the intent is attached to the activity
		// before onCreate runs.
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseclass);
		instance = this;
		waitingDialog = new WaitingDialog(this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sc=(ScrollView)findViewById(R.id.sc);
		nodata_tv=(TextView)findViewById(R.id.nodata_tv);
		classes_ll = (LinearLayout) findViewById(R.id.classes_ll);
		// the handler must exist before the request thread can post to it
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		getClasses();
	}

	/**
	 * 获取班级列表信息
	 */
	private void getClasses() {
		// When offline, no thread starts and the dialog offers a network settings button instead.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try{
						String strUrlPath = getString(R.string.dataservice_user)+ getString(R.string.inter_getclasses);
						Map<String,String> params = new HashMap<String,String>();
						params.put("id", schoolid);
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						HashMap<String, String> map=new HashMap<String,String>();
						map.put("id", schoolid);
						Ap.Analy_InterfaceWithExtra(ChooseClass.this, "UserGetClasses", map);
						// Any reply beginning with "{" goes to the handler as code 1; empty, null
						// or other replies become code 9. The waiting dialog is dismissed on every
						// path so it never stays up.
						if(!"".equals(strResult) && strResult != null && strResult.startsWith("{")){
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
					}catch (Exception e) {
						// Any exception in the request, including one from building the URL or
						// parameters, is reported as code 9.
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass", "ChooseClass 异常==" + e.getLocalizedMessage());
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

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The JSON is parsed here on the main thread, after the worker has finished.
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				if ("0".equals(result)) {
					String value = map.get("value").toString();
					classlist = getData(value);
					// An empty list hides the scroll view and shows the no-data text, so exactly
					// one of the two is visible.
					if (classlist.size() > 0) {
						sc.setVisibility(View.VISIBLE);
						nodata_tv.setVisibility(View.GONE);
						CreateList(classlist);
					} else {
						sc.setVisibility(View.GONE);
						nodata_tv.setVisibility(View.VISIBLE);
					}

				} else {
					// The server's message is shown when present, with backdataerror as the
					// fallback.
					if(map.get("message")!=null){
						showMessageDialog(map.get("message").toString(), false);
					}else{
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror),false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取班级列表
	 * 
	 * @param result
	 * @return
	 */
	private List<ClassesModel> getData(String result) {
		List<ClassesModel> list = new ArrayList<ClassesModel>();
		// A single object is wrapped so that it parses as a one-element array. For example,
		// {"id":3,"name":"A","number":"N1"} becomes [{...}] and yields one model, and an empty
		// value becomes "[]" and yields none.
		if(!result.startsWith("[")){
			result = "["+result+"]";
		}
		if (!result.equals(null) && !result.equals("")) {

			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					ClassesModel model = new ClassesModel();
					model.setId(jObject.getInt("id"));
					model.setName(jObject.getString("name"));
					model.setNumber(jObject.getString("number"));
					list.add(model);
				}
			} catch (Exception e) {
				// A parse error ends the loop but keeps the models already added. If the second
				// object lacks "number", only the first is returned.
				e.getStackTrace();
			}
		}
		return list;
	}

	/**
	 * 添加班级列表
	 * 
	 * @param list
	 */
	private void CreateList(List<ClassesModel> list) {
		// Appends one row per model in list order without clearing classes_ll first.
		for (int i = 0; i < list.size(); i++) {
			View view = CreateItem(list.get(i).getName(), list.get(i)
					.getNumber());
			classes_ll.addView(view);
		}
	}

	/**
	 * 创建班级Item
	 */
	private View CreateItem(String _name, String _number) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Inflated with a null parent, so the row gets no parent layout params and receives lp
		// explicitly below.
		View view = LayoutInflater.from(this).inflate(R.layout.chooseclass_item,
				null);
		lp.setMargins(0, 0, 0, 0);
		view.setLayoutParams(lp);
		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		name_tv.setText(_name);
		// Declared final so the click listener can read the number shown in this row.
		final TextView id_tv = (TextView) view.findViewById(R.id.id_tv);
		id_tv.setText(_number);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens JoinClass_FromID with the row's class number and type 0, and leaves this
				// screen open beneath it.
				startActivity(new Intent(ChooseClass.this, JoinClass_FromID.class).putExtra("classnumber", id_tv.getText().toString())
						.putExtra("type",0 ));
			}
		});

		return view;
	}

	/**
	 * 错误
	 * 
	 * @param content
	 * @param isNetwork
	 *            是否网络问题：是则出现网络设置页面，否则只关闭对话框
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		// Unlike ChenghuActivity's version, the confirm button only dismisses the dialog when
		// isNetwork is false and leaves the list screen open.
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
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(ChooseClass.this);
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


	private void getExtra(){
		// getStringExtra returns null when the intent has no "schoolid", which replaces the empty
		// default.
		schoolid = getIntent().getStringExtra("schoolid");
	}
}
