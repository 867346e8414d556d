/*
 * Fetches the schools of one district on a worker thread and lists them. The district id comes
 * from the intent and is read before super.onCreate; it is sent as the "id" POST parameter. The
 * worker posts the raw JSON reply (what 1) or a failure (what 9) to a Handler on the main looper.
 * The handler parses "value" into schoollist, gives it to SchoolAdapter, and switches between the
 * list and the no-data text. The waiting dialog is shown before the thread starts and dismissed by
 * the worker on each path.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.SchoolModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Step 3 of choosing a class: the schools of the district passed as "districtid". Tapping a
 * school opens ChooseClass with its id as the String extra "schoolid"; the search box opens
 * SelectSchool_Search with the loaded list as "schools".
 */
public class SelectSchool extends BaseActivity {

	/**
	 * Assigned in onCreate and not cleared anywhere in this class.
	 */
	public static SelectSchool instance = null;

	WaitingDialog waitingDialog;
	ImageButton im_titlebar_left;
	RelativeLayout search_rl;
	ListView listView;
	TextView nodata_tv;
	AlertDialog alertDialog;
	SchoolAdapter adapter;

	/**
	 * Replaced wholesale by each parsed reply; the adapter then holds this same list object.
	 */
	private ArrayList<SchoolModel> schoollist = new ArrayList<SchoolModel>();

	/**
	 * Overwritten by getExtra before any request is made.
	 */
	private String districtid = "";

	/**
	 * Bound to the main looper, so replies are handled on the UI thread.
	 */
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the extras first, so districtid is set before getSchools runs at the end of
		// onCreate.
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectschool);
		instance = this;
		waitingDialog = new WaitingDialog(this);

		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_rl = (RelativeLayout) findViewById(R.id.search_rl);
		search_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the reply has been parsed, this passes the empty initial list.
				startActivity(new Intent(SelectSchool.this, SelectSchool_Search.class).putExtra("schools", schoollist));
			}
		});

		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SchoolAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row of SchoolAdapter is a SchoolModel, so the cast needs no check.
				SchoolModel school = (SchoolModel) adapter.getItem(position);
				// ChooseClass reads the id with getStringExtra, so it goes as text.
				startActivity(new Intent(SelectSchool.this, ChooseClass.class)
						.putExtra("schoolid", String.valueOf(school.getId())));
			}
		});

		// Created before getSchools, because the worker posts to this handler.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		getSchools();
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				// Only a result of "0" is read as data; any other value shows the server's
				// "message", or a generic error.
				if ("0".equals(result)) {
					String value = map.get("value").toString();
					schoollist = getData(value);
					adapter.setSchools(schoollist);
					// An empty district, or a value that yields no schools, hides the list and
					// shows nodata_tv instead.
					if (schoollist.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						nodata_tv.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						nodata_tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (map.get("message") != null) {
						showMessageDialog(map.get("message").toString(), false);
					} else {
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
				break;
			// Sent by the worker for an empty reply, a reply that does not start with "{", or any
			// exception.
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			default:
				break;
			}
		}
	}

	private void getSchools() {
		// When there is no network, no request is made and the dialog offers the network settings.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getschools);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", districtid);
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", districtid);
						Ap.Analy_InterfaceWithExtra(SelectSchool.this, "UserGetSchools", map);
						// Only a non-empty reply that starts with "{" reaches the JSON parsing in
						// the handler.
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
						Log.e("SelectSchool", "SelectSchool 异常==" + e.getLocalizedMessage());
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

	/**
	 * Items: {"id":3,"name":"第一中学","pinyinShort":"dyzx","pinyinFull":"diyizhongxue"}.
	 * A single object is read as a one-item array.
	 */
	private ArrayList<SchoolModel> getData(String result) {
		ArrayList<SchoolModel> list = new ArrayList<SchoolModel>();
		// Wraps a single object value into a one-item array so that the same loop reads it.
		if (!result.startsWith("[")) {
			result = "[" + result + "]";
		}
		try {
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				// JSONObject.getInt also accepts a numeric string such as "3"; any missing key
				// ends the loop with the schools read so far.
				list.add(new SchoolModel(jObject.getInt("id"), jObject.getString("name"),
						jObject.getString("pinyinShort"), jObject.getString("pinyinFull")));
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return list;
	}

	class SchoolAdapter extends BaseAdapter {
		private List<SchoolModel> list = new ArrayList<SchoolModel>();
		private LayoutInflater layoutInflater;

		public SchoolAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public void setSchools(List<SchoolModel> schools) {
			// Keeps the caller's list rather than a copy, so the adapter and schoollist share one
			// object.
			list = schools;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses the city row layout; with a single view type, any recycled view fits.
				convertView = layoutInflater.inflate(R.layout.selectcity_item, parent, false);
			}
			TextView itemTv = (TextView) convertView.findViewById(R.id.itemTv);
			itemTv.setText(list.get(position).getName());
			return convertView;
		}
	}

	/**
	 * With isNetwork set, the dialog shows Cancel plus a button that opens the network settings;
	 * otherwise it shows a single confirm button.
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// The custom layout replaces the window content after show(), because showing installs the
		// AlertDialog's own layout first.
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
					Ap.openNetworkConfig(SelectSchool.this);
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

	private void getExtra() {
		// Must be a String extra; SelectCity's district step is expected to pass it that way.
		districtid = getIntent().getStringExtra("districtid");
	}
}
