/*
 * Shows a student's homework for one class and book. onCreate reads classId, bookId and bookIndex
 * from the Intent and calls gethomeworks, which posts them on a background thread. It hands the
 * reply to a MessageHandler on the main looper as what=1 when the body starts with "{", or as
 * what=9 otherwise or on an exception. The handler checks for result "0", parses value with
 * getData, and either rebuilds the rows through CreateList and CreateItem or shows the empty text.
 * Tapping a row opens HomeworkFinish for finished work and HomeworkActivity otherwise, and
 * onResume reloads once whenever the shared Ap.homeworklist_refresh flag is 1.
 */
package com.torreto.lexue.student.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppToast;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.HomeworkModel;
import com.torreto.lexue.student.Model.UserModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkList extends BaseActivity {
	/**
	 * Set to the newest created screen in onCreate and never cleared here.
	 */
	public static HomeworkList instance = null;

	ImageButton im_titlebar_left;
	ScrollView hw_sc;
	TextView nodata_tv;
	LinearLayout hw_ll;
	WaitingDialog waitingDialog;

	/**
	 * Replaced by a newly parsed list on each successful reply.
	 */
	List<HomeworkModel> hwlist = new ArrayList<HomeworkModel>();

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch views that
	 * the worker thread must not.
	 */
	private Handler messageHandler;
	private int classId;
	private int bookId;
	private int bookIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworklist);
		instance = this;
		waitingDialog = new WaitingDialog(this);

		// Each id falls back to -1 when its extra is missing, and is then sent to the server as
		// the text "-1".
		classId = getIntent().getIntExtra("classId", -1);
		bookId = getIntent().getIntExtra("bookId", -1);
		bookIndex = getIntent().getIntExtra("bookIndex", -1);

		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hw_sc = (ScrollView) findViewById(R.id.hw_sc);
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		hw_ll = (LinearLayout) findViewById(R.id.hw_ll);

		Looper looper = Looper.getMainLooper();
		// Must exist before gethomeworks runs, because the worker thread posts its result through
		// this handler.
		messageHandler = new MessageHandler(looper);

		gethomeworks();
	}

	private void gethomeworks() {
		// With no network only a toast is shown, and the current rows stay as they were.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			// The request runs off the main thread, since Android rejects network calls on the UI
			// thread.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_homework)
								+ getString(R.string.inter_gethomeworklist);

						Map<String, String> params = new HashMap<String, String>();
						params.put("skip", "0");
						params.put("size", "1000");
						// This second put replaces the first, so the request asks for 20 rows from
						// offset 0.
						params.put("size", "20");
						params.put("classId", ""+classId);
						params.put("bookId", ""+bookId);
						params.put("bookIndex", ""+bookIndex);						
						
						String strResult = Ap.submitPostData(strUrlPath,
								params, false, true);
						Ap.Analy_Interface(HomeworkList.this,
								"HomeworkGetListByStudent");
						// A null reply fails the second test and is treated like any other body
						// that does not start with "{", so it is sent as what=9.
						if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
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
			AppToast.show(getString(R.string.plzchecknet));
		}
	}

	// 解析数据
	private List<HomeworkModel> getData(String result) {
		// Each array element needs id, name, level, subject, type, questionTotal, isFinish, date
		// and a teacher object, and a null avatar becomes "". The first missing or mistyped field
		// throws, ending the loop, and the items parsed before it are kept. For example, if the
		// second of three items lacks date, the list holds one item.
		List<HomeworkModel> list = new ArrayList<HomeworkModel>();
		if (!result.equals(null) && !result.equals("")) {
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					HomeworkModel model = new HomeworkModel();

					model.setId(jObject.getInt("id"));
					model.setName(jObject.getString("name"));
					model.setDifficult(jObject.getInt("level"));
					model.setSubject(jObject.getInt("subject"));
					model.setType(jObject.getInt("type"));
					model.setTotalcount(jObject.getInt("questionTotal"));
					model.setIsfinished(jObject.getBoolean("isFinish"));
					model.setDate(jObject.getString("date"));
					JSONObject senderobj = jObject.getJSONObject("teacher");
					UserModel sender = new UserModel();
					sender.setId(senderobj.getInt("id"));
					sender.setRealname(senderobj.getString("realName"));
					sender.setSex(senderobj.getInt("gender"));
					if (!senderobj.isNull("avatar")) {
						sender.setAvatar(senderobj.getString("avatar"));
					} else {
						sender.setAvatar("");
					}
					model.setTeacher(sender);
					list.add(model);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		return list;
	}

	// 数据显示
	private void CreateList(List<HomeworkModel> list) {
		// Clears the old rows so that a reload from onResume does not add a second copy of every
		// row.
		hw_ll.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = CreateItem(list.get(i).getId(),
					list.get(i).getName(), list.get(i).getType(), list.get(i)
							.getTotalcount(), list.get(i).getDifficult(), list
							.get(i).getTeacher().getRealname(), list.get(i)
							.getDate(), list.get(i).isIsfinished(), list.get(i)
							.getSubject());
			hw_ll.addView(view);
		}
	}

	private View CreateItem(final int _id, String _name, int _type, int _count,
			int _diff, String _teach, String _date,final boolean _isfin, int _subject) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.homeworklist_item, null);
		// Sets 10 px margins on the left and right only.
		lp.setMargins(10, 0, 10, 0);
		view.setLayoutParams(lp);

		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		name_tv.setText(_name);
		
		TextView type_tv = (TextView)view.findViewById(R.id.type_tv);
		// Subject 1 is math, 2 is Chinese, and any other value, including unknown ones, is
		// labelled English.
		if (_subject == 1) {
			type_tv.setText("数学作业");
		}else
		if (_subject == 2) {
			type_tv.setText("语文作业");
		}else {
			type_tv.setText("英语作业");
		}

		TextView teach_tv = (TextView) view.findViewById(R.id.teach_tv);
		teach_tv.setText(" | "+_teach);

		TextView countanddiff_tv = (TextView) view
				.findViewById(R.id.countanddiff_tv);
		countanddiff_tv.setText("(" + _count + "题, 难度" + _diff + ")");

		TextView date_tv = (TextView) view.findViewById(R.id.date_tv);
		String datestr = "";
		// Keeps only the text before the first space, so a date followed by a time shows just the
		// date.
		if (!"".equals(_date)) {
			datestr = _date.substring(0, _date.indexOf(" "));
		}
		date_tv.setText(datestr);

		TextView isfin_tv = (TextView) view.findViewById(R.id.isfin_tv);
		ImageView fin_icon = (ImageView)view.findViewById(R.id.fin_icon);
		// A finished row has black text and a visible tick icon; an unfinished one has red text,
		// and its icon is GONE so it takes no space.
		if (_isfin) {
			isfin_tv.setText("已完成");
			isfin_tv.setTextColor(Color.rgb(0, 0, 0));
			fin_icon.setVisibility(View.VISIBLE);
		}else {
			isfin_tv.setText("未完成");
			isfin_tv.setTextColor(Color.rgb(228, 67, 24));
			fin_icon.setVisibility(View.GONE);
		}

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// _isfin and _id are final so that this listener captures the values of its own
				// row.
				if (_isfin) {
					startActivity(new Intent(HomeworkList.this,
							HomeworkFinish.class).putExtra("id", _id));
				}else {
					startActivity(new Intent(HomeworkList.this,
							HomeworkActivity.class).putExtra("id", _id));
				}

			}
		});
		return view;
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				// The reply is parsed to a map where result "0" means success and value holds the
				// JSON array text.
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				if ("0".equals(result)) {
					String value = map.get("value").toString();
					hwlist = getData(value);
					if (hwlist.size() > 0) {
						hw_sc.setVisibility(View.VISIBLE);
						nodata_tv.setVisibility(View.GONE);
						CreateList(hwlist);
					}else {
						// When the list is empty the scroll view is hidden, and any rows from an
						// earlier load stay in hw_ll unseen.
						hw_sc.setVisibility(View.GONE);
						nodata_tv.setVisibility(View.VISIBLE);
					}
				} else {

					// Shows the server's message when one is given, otherwise the generic
					// data-error text.
					if (map.get("message") != null) {
						AppToast.show(map.get("message").toString());
					} else {
						AppToast.show(getString(R.string.backdataerror));
					}
				}
				break;
			case 9:
				AppToast.show(getString(R.string.backdataerror));
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (Ap.homeworklist_refresh == 1) {
			gethomeworks();
			// Clearing the flag after the call means one setting of it causes only one reload.
			Ap.homeworklist_refresh = 0;
		}
	}
}
