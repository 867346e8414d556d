/*
 * Shows the same homework list as pages in an AutoListView, with pull-to-refresh and load-more.
 * The activity is the view's refresh and load listener: onRefresh calls gethomeworks(0) and onLoad
 * calls gethomeworks(1), and the code is passed back as msg.what. Page 0 sends skip 0, and later
 * pages send the current hwlist.size() as skip, with 20 rows asked each time. The handler parses
 * the reply, then replaces hwlist for what=0, appends for what=1, or only stops the indicators for
 * what=9. It then tells the view the page size and refreshes the adapter. Failures and a missing
 * network are shown in a dialog built by showMessageDialog.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lexue.student.Adapter.Homeworklist_ListViewAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.CustomView.AutoListView;
import com.torreto.lexue.student.CustomView.AutoListView.OnLoadListener;
import com.torreto.lexue.student.CustomView.AutoListView.OnRefreshListener;
import com.torreto.lexue.student.Model.HomeworkModel;
import com.torreto.lexue.student.Model.UserModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkList_New extends BaseActivity implements
		OnRefreshListener, OnLoadListener {
	public static HomeworkList_New instance = null;

	ImageButton im_titlebar_left;
	TextView nodata_tv;

	AlertDialog alertDialog;

	/**
	 * The adapter holds this same list object, so it is changed in place with clear and addAll;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	List<HomeworkModel> hwlist = new ArrayList<HomeworkModel>();

	private int classId;
	private int bookId;
	private int bookIndex;
	private AutoListView lstv;
	private Homeworklist_ListViewAdapter adapter;

	/**
	 * Created on the thread that builds the activity, the main thread, so handleMessage may update
	 * the list view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the screen has begun to close are dropped.
			if (isFinishing()) return;
			// Starts empty, so failed or non-"0" replies still reach setResultSize with 0.
			List<HomeworkModel> result = new ArrayList<HomeworkModel>();
			try {
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String resultstr = map.get("result").toString();
				if ("0".equals(resultstr)) {
					String value = map.get("value").toString();
					result = getData(value);
				}
			} catch (Exception e) {
				// Any exception while reading the reply shows the error dialog and leaves result
				// empty, and the switch below still runs.
				showMessageDialog(getString(R.string.backdataerror), false);
			}
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				// A non-"0" result on refresh leaves result empty, so the list is cleared and the
				// no-data text is shown.
				hwlist.clear();
				hwlist.addAll(result);
				if (hwlist.size() > 0) {
					lstv.setVisibility(View.VISIBLE);
					nodata_tv.setVisibility(View.GONE);
				}else {
					lstv.setVisibility(View.GONE);
					nodata_tv.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				lstv.onLoadComplete();
				// Appends the next page. For example, 20 rows plus a page of 20 gives 40, and the
				// next load sends skip 40.
				hwlist.addAll(result);
				break;
			// what=9 is a failure. It changes no rows and ends the refresh or load indicator.
			case 9:
				Log.e("", "异常ERRORROORRORORORORORROROROROROROR");
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				break;
			}
			// Reports how many rows this reply carried, which is 0 for every failure.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworklist_new);
		instance = this;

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

		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		lstv = (AutoListView) findViewById(R.id.lstv);

		adapter = new Homeworklist_ListViewAdapter(HomeworkList_New.this,
				hwlist);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		initData();

		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeworkModel hw = (HomeworkModel) lstv
						.getItemAtPosition(position);
				// The null check skips positions that have no item behind them.
				if (hw != null) {
					if (hw.isIsfinished()) {
						startActivity(new Intent(HomeworkList_New.this,
								HomeworkFinish.class).putExtra("id", hw.getId()));
					} else {
						startActivity(new Intent(HomeworkList_New.this,
								HomeworkActivity.class).putExtra("id", hw.getId()));
					}
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		gethomeworks(0);
	}

	@Override
	public void onRefresh() {
		gethomeworks(0);
	}

	@Override
	public void onLoad() {
		gethomeworks(1);
	}

	/**
	 * 网络请求
	 */
	private void gethomeworks(  final int what) {
		// With no network the dialog offers the network settings and no request is sent.
		if (Ap.isNetworkConnected()) {

			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_homework)
								+ getString(R.string.inter_gethomeworklist);

						Map<String, String> params = new HashMap<String, String>();
						if (what==0) {
							params.put("skip", "0");
						}else {
							// Reads the list size on the worker thread, so skip counts the rows
							// loaded so far.
							params.put("skip",
									String.valueOf(hwlist.size()));
						}
						params.put("size", "20");
						params.put("classId", "" + classId);
						params.put("bookId", "" + bookId);
						params.put("bookIndex", "" + bookIndex);
						String strResult = Ap.submitPostData(strUrlPath,
								params, false, true);
						Log.wtf("STRRESULT", strResult);
						Ap.Analy_Interface(HomeworkList_New.this,
								"HomeworkGetListByParent");
						// A null or non-object body, or an exception, is sent as what=9, which
						// only ends the indicators.
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
							Message msg = handler.obtainMessage();
							msg.what = what;
							msg.obj = strResult;
							Log.i("SEVEN", strResult);
							handler.sendMessage(msg);
						} else {
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("homeworklist_new",
								"homeworklist_new 异常=="
										+ e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			});
			t.start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	// 解析数据
	private List<HomeworkModel> getData(String result) {
		// Parses the same fields as the older list screen. The first bad element ends parsing, and
		// the items before it are kept.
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

	// 错误显示
	private void showMessageDialog(String content, final boolean isNetwork) {
		// Builds a new dialog on every call and keeps only the latest one in alertDialog, which
		// the button listeners then dismiss.
		alertDialog = new AlertDialog.Builder(HomeworkList_New.this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// Set after show(), this replaces the dialog's standard layout with the custom message
		// layout.
		window.setContentView(R.layout.messagedialog);

		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);

		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

		// For a network problem both buttons are shown, and confirm is labelled as network
		// settings; otherwise only one confirm button is shown.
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
					// Dismisses the dialog first, then opens the network settings through Ap.
					Ap.openNetworkConfig(HomeworkList_New.this);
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

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 0 once when another screen has set the shared flag, then clears it.
		if (Ap.homeworklist_refresh == 1) {
			initData();
			Ap.homeworklist_refresh = 0;
		}
	}
}
