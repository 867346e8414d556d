/*
 * Lists the user's favorited questions for one point id, in a list view with pull-to-refresh and
 * load-more. Refresh and the first load call getQues(0), which asks for skip 0; load-more calls
 * getQues(1), which uses the current list size as skip. Both modes request 20 items on a worker
 * thread and post the raw reply to handler, with what set to the mode, or to 9 on failure. The
 * handler parses "value" through getData, replaces the list for mode 0 and appends for mode 1.
 * Tapping a row opens FavoriteQuesDetail for a result, and result code 1 reloads from the start.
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
import android.widget.TextView;

import com.torreto.lexue.student.Adapter.FavQues_ListViewAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.CustomView.AutoListView;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteQuesList extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	public static FavoriteQuesList instance = null;

	ImageButton im_titlebar_left;

	AlertDialog alertDialog;

	TextView nodata_tv;

	private AutoListView lstv;
	private FavQues_ListViewAdapter adapter;
	/**
	 * Backs the adapter. It is changed only in handler on the main thread, while the worker thread
	 * reads its size to compute skip.
	 */
	List<QuestionModel> queslist = new ArrayList<QuestionModel>();

	/**
	 * Sent as pointId on every request; getExtra defaults it to 0 when the intent has no
	 * "pointid".
	 */
	private int pointid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getExtra();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.favqueslist);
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
		adapter = new FavQues_ListViewAdapter(this, queslist);

		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		// Runs after the adapter and both listeners are attached, so the first reply can complete
		// the refresh state.
		initData();

		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				QuestionModel m = (QuestionModel) lstv
						.getItemAtPosition(position);
				startActivityForResult(new Intent(FavoriteQuesList.this,
						FavoriteQuesDetail.class).putExtra("model", m), 1);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked. Code 1 is what FavoriteQuesDetail sets after a removal,
		// while leaving with the back button yields RESULT_CANCELED (0) and keeps the current
		// list.
		switch (resultCode) {
		case 1:
			initData();
			break;
		default:
			break;
		}

	}

	private void initData() {
		getQues(0);
	}

	@Override
	public void onRefresh() {
		getQues(0);
	}

	@Override
	public void onLoad() {
		getQues(1);
	}

	private void getQues(final int what) {
		if (Ap.isNetworkConnected()) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath;
						strUrlPath = getString(R.string.dataservice_homework)
								+ getString(R.string.inter_getfavoritemathques);
						Map<String, String> params = new HashMap<String, String>();

						params.put("pointId", String.valueOf(pointid));

						if (what == 0) {
							params.put("skip", "0");
						} else {
							// Paging by count: after 20 items have loaded, load-more sends skip=20
							// and size=20, asking for items 21 to 40.
							params.put("skip",
									String.valueOf(queslist.size()));
						}
						params.put("size", "20");

						String strResult = Ap.submitPostData(strUrlPath,
								params, false, true);
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
							Message msg = handler.obtainMessage();
							msg.what = what;
							msg.obj = strResult;

							handler.sendMessage(msg);
						} else {
							Message message = Message.obtain();
							// what=9 tells handler to stop both the refresh and load indicators
							// with no data.
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("ChooseClass",
								"ChooseClass 异常=="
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
			// Both indicators are completed here too, so an offline attempt does not leave the
			// list stuck in its refreshing or loading state.
			showMessageDialog(getString(R.string.plzchecknet), true);
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		}
	}

	/**
	 * Expects a JSON array whose elements hold a favorite id and a date at the top level plus a
	 * nested "question" object. An empty string yields an empty list.
	 */
	private List<QuestionModel> getData(String result) {
		List<QuestionModel> list = new ArrayList<QuestionModel>();
		if (!result.equals(null) && !result.equals("")) {
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					QuestionModel model = new QuestionModel();
					// The outer id is the favorite record id that FavoriteQuesDetail later sends
					// for removal, separate from the nested question id.
					model.setFav_id(jObject.getInt("id"));

					JSONObject queObj = jObject.getJSONObject("question");
					model.setId(queObj.getInt("id"));
					model.setContent(queObj.getString("content"));
					model.setUrl(queObj.getString("url"));
					model.setType(queObj.getInt("type"));
					model.setLevel(queObj.getInt("level"));
					model.setWrongtimes(queObj.getInt("wrongTimes"));
					model.setRighttimes(queObj.getInt("rightTimes"));

					model.setDate(jObject.getString("date"));

					list.add(model);

				}
			} catch (Exception e) {
				// A missing key or bad element stops the loop here, and the items parsed before it
				// are still returned.
				e.getStackTrace();
			}
		}
		return list;
	}

	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(FavoriteQuesList.this).create();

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
					Ap.openNetworkConfig(FavoriteQuesList.this);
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

	/**
	 * 获取上个页面传过来的值
	 */
	private void getExtra() {
		pointid = this.getIntent().getIntExtra("pointid", 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Ignores replies that arrive while the activity is finishing.
			if (isFinishing()) return;

			// Starts empty, so a failed or non-"0" reply still runs the switch below with zero
			// items.
			List<QuestionModel> result = new ArrayList<QuestionModel>();

			// A parse exception shows the back-data error, but execution continues into the switch
			// so the indicators are still completed.
			try {
				Map<String, Object> map = Ap.getMap(msg.obj
						.toString());

				String resultstr = map.get("result").toString();

				if ("0".equals(resultstr)) {
					String value = map.get("value").toString();
					result = getData(value);
				}
			} catch (Exception e) {
				showMessageDialog(getString(R.string.backdataerror),
						false);
			}

			switch (msg.what) {
			case 0: {
				lstv.onRefreshComplete();
				// Refresh replaces the whole list. An empty result hides the list view and shows
				// nodata_tv instead.
				queslist.clear();

				queslist.addAll(result);

				if (queslist.size() > 0) {
					lstv.setVisibility(View.VISIBLE);
					nodata_tv.setVisibility(View.GONE);
				} else {
					lstv.setVisibility(View.GONE);
					nodata_tv.setVisibility(View.VISIBLE);
				}

				break;
			}
			case 1:
				lstv.onLoadComplete();
				// Load-more only appends, leaving the list and empty-view visibility as they were.
				queslist.addAll(result);
				break;
			case 9:
				Log.e("", "异常ERRORROORRORORORORORROROROROROROR");
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				break;
			default:
				break;
			}

			// Passes the count of items from this reply, which is 0 for failures.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};
}
