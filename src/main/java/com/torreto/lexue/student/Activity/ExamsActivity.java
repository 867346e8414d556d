/*
 * Shows the student's exams as a paged list, fetching pages of 20 rows on a background thread and
 * delivering each response to a main-thread Handler. The `what` code travels with the request and
 * comes back in the message: 0 replaces the list (first load, pull-to-refresh, resume with the
 * refresh flag set), 1 appends the next page, and 9 only stops the list's refresh and load
 * indicators. `hwlist` is shared by the adapter, the handler that fills it and the worker that
 * reads its size as the next offset. Tapping a row opens one of two screens depending on whether
 * the exam is finished.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lexue.student.Adapter.ExamAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.CustomView.AutoListView;
import com.torreto.lexue.student.Model.ExamModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamsActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	AlertDialog alertDialog;
	private AutoListView lstv;
	private ImageView iv_title;
	/**
	 * Set to the current activity in onCreate and not cleared anywhere here.
	 */
	public static ExamsActivity instance = null;

	ImageButton im_titlebar_left;
	/**
	 * Backs the adapter; it is changed only inside handleMessage on the main thread, while the
	 * worker thread reads its size to compute the next page offset.
	 */
	List<ExamModel> hwlist = new ArrayList<ExamModel>();
	private ExamAdapter adapter;
	/**
	 * Created with no Looper argument during activity construction, so it handles messages on the
	 * main thread and may touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) return;
			List<ExamModel> result = new ArrayList<ExamModel>();
			try {
				// If anything here throws, the error dialog is shown and `result` stays empty, yet
				// the switch below still runs; the empty payload of a `what` 9 message ends up
				// this way if parsing it fails.
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String resultstr = map.get("result").toString();
				// Only a result code of "0" yields rows; any other code leaves `result` empty
				// without showing a dialog.
				if (("0").equals(resultstr)) {
					String value = map.get("value").toString();
					result = getData(value);
				}
			} catch (Exception e) {
				showMessageDialog(getString(R.string.backdataerror),false);
			}
			switch (msg.what) {
			// Refresh: the whole list is replaced, and the empty-state text is shown instead of
			// the list when the first page has no rows.
			case 0:

				lstv.onRefreshComplete();
				hwlist.clear();
				hwlist.addAll(result);
				if (hwlist.size() > 0) {
					lstv.setVisibility(View.VISIBLE);
					nodata_tv.setVisibility(View.GONE);
				} else {
					lstv.setVisibility(View.GONE);
					nodata_tv.setVisibility(View.VISIBLE);
				}
				break;
			// Load more: the page is appended and the empty-state views are left as they are.
			case 1:
				lstv.onLoadComplete();
				hwlist.addAll(result);
				break;
			case 9:
				Log.e("", "异常ERRORROORRORORORORORROROROROROROR");
				lstv.onRefreshComplete();
				lstv.onLoadComplete();

			default:
				break;
			}

			// Passes the count of rows in this response only, not the size of `hwlist`; it is 0
			// for a failure or a non-"0" result.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}

	};
	TextView nodata_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weice_list);
		iv_title = (ImageView) findViewById(R.id.iv_title);

		instance = this;

		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		lstv = (AutoListView) findViewById(R.id.lstv);

		adapter = new ExamAdapter(ExamsActivity.this, hwlist);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		// The first page is requested only after the adapter and listeners are attached.
		initData();
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ExamModel hw = (ExamModel)lstv.getItemAtPosition(position);
				// Finished exams open ExamFinish, and all others open ExamDetailActivity; both
				// receive the exam id under "id".
				if(hw.isIsFinish()){
					startActivity(new Intent(ExamsActivity.this,
							ExamFinish.class).putExtra("id",hw.getId()));
				}else {
					startActivity(new Intent(ExamsActivity.this,
							ExamDetailActivity.class).putExtra("id",hw.getId()));
				}
			}
		});
	}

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
	 * Offline, no thread starts: a network dialog appears and both list indicators are stopped at
	 * once, so the list does not stay in a loading state.
	 */
	private void gethomeworks(final int what) {
		if (Ap.isNetworkConnected()) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						String strUrlPath = getString(R.string.dataservice_homework)
								+ getString(R.string.inter_getexamlist);

						Map<String, String> params = new HashMap<String, String>();
						if (what == 0) {
							params.put("skip", "0");
						} else {
							// The offset is the number of rows already held; with 40 rows loaded,
							// skip=40 and size=20 request rows 41 to 60.
							params.put("skip", hwlist.size()+"");
						}
						params.put("size","20");

						String strResult = Ap.submitPostData(
								strUrlPath, params, false, true);
                        Log.wtf("BBB",strResult);
						Ap.Analy_Interface(ExamsActivity.this,
								"HomeworkGetExamsByStudent");

						// Only a body starting with "{" is forwarded with the original `what`; an
						// empty or other body, like any exception below, is sent as `what` 9.
						if ((!"".equals(strResult)) && (strResult != null)
								&& (strResult.startsWith("{"))) {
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
						Log.e("homeworklist_new", "homeworklist_new 异常=="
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
			showMessageDialog(getString(R.string.plzchecknet),true);
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		}
	}

	/**
	 * Turns a JSON array into ExamModels. Each element must have id, name, level, subject,
	 * questionTotal, isFinish, date and a parent object. An exception stops parsing and returns
	 * the rows built so far, and an empty string returns an empty list.
	 */
	private List<ExamModel> getData(String result) {
		List<ExamModel> list = new ArrayList<ExamModel>();
		if (result.equals(null) || result.equals("")) {

			return list;
		} else {
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					ExamModel model = new ExamModel();
					model.setId(jObject.getInt("id"));
					model.setName(jObject.getString("name"));
					model.setLevel(jObject.getInt("level"));
					model.setSubject(jObject.getInt("subject"));
					model.setQuestionTotal(jObject.getInt("questionTotal"));
					model.setIsFinish(jObject.getBoolean("isFinish"));
					model.setDate(jObject.getString("date"));

					JSONObject senderobj = jObject.getJSONObject("parent");
					ExamModel.ParentBean sender = new ExamModel.ParentBean();
					sender.setId(senderobj.getInt("id"));
					sender.setRealName(senderobj.getString("realName"));
					sender.setGender(senderobj.getInt("gender"));
					// isNull is true for both a missing key and a JSON null, so either case stores
					// "" as the avatar.
					if(!senderobj.isNull("avatar")){
						sender.setAvatar(senderobj.getString("avatar"));
					}else{
						sender.setAvatar("");
					}
					model.setParent(sender);

					list.add(model);
				}
			}
			 catch (Exception e) {
				e.getStackTrace();
			}
			return list;
		}

	}
	/**
	 * With isNetwork true, the dialog shows a cancel button and a confirm button that also opens
	 * the network settings; otherwise only a confirm button that just dismisses. Each call
	 * overwrites `alertDialog` with the new dialog.
	 */
	private void showMessageDialog(final String content,final boolean isNetwork){
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button)window.findViewById(R.id.cancle_btn);
		if(isNetwork){
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		}else{
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");

		}
		confirm_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isNetwork){
					alertDialog.dismiss();
					Ap.openNetworkConfig(ExamsActivity.this);
				}else{
					alertDialog.dismiss();
				}


			}

		});
		cancle_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}

		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// The shared flag makes the first page reload once on return to this screen and is then
		// reset to 0.
		if (Ap.homeworklist_refresh == 1) {
			initData();
			Ap.homeworklist_refresh = 0;
		}
	}

}
