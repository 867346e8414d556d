/*
 * Loads the city list on a worker thread and lets the user pick a city. The worker posts a Message
 * to a Handler on the main looper: what 1 carries the raw JSON reply and what 9 means failure. On
 * the main thread the handler reads "result", parses "value" into allCitys and passes it to
 * CityAdapter. CityAdapter builds a mixed row list of section titles and cities. The waiting
 * dialog is shown before the thread starts and dismissed by the worker on every path. Error and
 * no-network cases go through showMessageDialog.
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
import com.torreto.lexue.student.Model.CityModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Step 1 of choosing a class: the list of cities, hot cities (isTop) first, then all cities by
 * the first letter of their pinyin. Tapping a city opens SelectDistrict with "cityid" and
 * "cityname"; the search box opens SelectCity_Search with the loaded list as "cities".
 */
public class SelectCity extends BaseActivity {

	/**
	 * Assigned in onCreate and not cleared anywhere in this class.
	 */
	public static SelectCity instance = null;

	/**
	 * Shown on the main thread in getCities and dismissed from the worker thread in each of its
	 * three branches.
	 */
	WaitingDialog waitingDialog;
	ImageButton im_titlebar_left;
	RelativeLayout search_rl;
	ListView listView;
	AlertDialog alertDialog;
	CityAdapter adapter;

	/**
	 * Every city as the server sent it. It is handed to SelectCity_Search, which needs a real
	 * ArrayList of Serializable models.
	 */
	private ArrayList<CityModel> allCitys = new ArrayList<CityModel>();

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread, where the adapter and
	 * dialogs can be used.
	 */
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcity);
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
				startActivity(new Intent(SelectCity.this, SelectCity_Search.class).putExtra("cities", allCitys));
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		adapter = new CityAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				// Section titles are plain Strings; only CityModel rows open the district screen.
				if (item instanceof CityModel) {
					CityModel city = (CityModel) item;
					// This screen stays open: SelectDistrict's "更换" row only finishes itself
					// to come back here.
					startActivity(new Intent(SelectCity.this, SelectDistrict.class)
							.putExtra("cityid", city.getId()).putExtra("cityname", city.getName()));
				}
			}
		});

		// The handler must exist before getCities starts the worker, because the worker posts to
		// it.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		getCities();
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a result of "0" is read as data; any other value shows the server's "message",
			// or a generic error when there is none.
			case 1:
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				if ("0".equals(result)) {
					String value = map.get("value").toString();
					allCitys = getData(value);
					adapter.setCities(allCitys);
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

	private void getCities() {
		// When there is no network, no request is made and the dialog offers the network settings.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getcities);
						Map<String, String> params = new HashMap<String, String>();
						// Runs on the worker thread, so the main thread does not block on the
						// network call.
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						Ap.Analy_Interface(SelectCity.this, "UserGetCities");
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
						Log.e("SelectCity", "SelectCity 异常==" + e.getLocalizedMessage());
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
	 * Items: {"id":"1","name":"北京","isTop":true,"pinYinName":"bj","pinyinFull":"beijing"}.
	 * A single object is read as a one-item array; isTop may be left out (false).
	 */
	private ArrayList<CityModel> getData(String result) {
		ArrayList<CityModel> list = new ArrayList<CityModel>();
		// Handles a value that is a single object: {"id":"1",...} becomes [{"id":"1",...}].
		if (!result.startsWith("[")) {
			result = "[" + result + "]";
		}
		try {
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				CityModel city = new CityModel();
				city.setId(jObject.getString("id"));
				city.setName(jObject.getString("name"));
				city.setTop(jObject.optBoolean("isTop", false));
				city.setPinYinName(jObject.getString("pinYinName"));
				city.setPinyinFull(jObject.getString("pinyinFull"));
				list.add(city);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return list;
	}

	/**
	 * Rows are either a section title (String, not clickable) or a city (CityModel).
	 */
	class CityAdapter extends BaseAdapter {
		/**
		 * Row kinds as given by getItemViewType; there are two of them, matching getViewTypeCount,
		 * so a recycled view always has the layout of its own kind.
		 */
		private static final int TYPE_INDEX = 0;
		private static final int TYPE_CITY = 1;

		private List<Object> rows = new ArrayList<Object>();
		private LayoutInflater layoutInflater;

		public CityAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Rebuilds all rows. For example, with 北京 (beijing, top), 上海 (shanghai, top) and 保定
		 * (baoding), the rows are: the hot title, 北京, 上海, "B", 保定, 北京, "S", 上海. Hot cities
		 * therefore appear twice.
		 */
		public void setCities(List<CityModel> cities) {
			rows.clear();
			List<CityModel> hot = new ArrayList<CityModel>();
			for (CityModel city : cities) {
				if (city.isTop()) {
					hot.add(city);
				}
			}
			if (hot.size() > 0) {
				rows.add(getString(R.string.selectcity_hotcity));
				rows.addAll(hot);
			}
			// Sorts a copy, so allCitys keeps the server's order, and that is the order the search
			// screen receives.
			List<CityModel> sorted = new ArrayList<CityModel>(cities);
			Collections.sort(sorted, new Comparator<CityModel>() {
				@Override
				public int compare(CityModel a, CityModel b) {
					return a.getPinyinFull().compareToIgnoreCase(b.getPinyinFull());
				}
			});
			String letter = null;
			for (CityModel city : sorted) {
				// A city with an empty full pinyin goes under "#". Since "" sorts before any
				// letter, that group comes first.
				String first = city.getPinyinFull().length() > 0
						? city.getPinyinFull().substring(0, 1).toUpperCase() : "#";
				// The sort ignores case and the letter is upper-cased, so "baoding" and "Beijing"
				// share one "B" title and each letter gets exactly one title.
				if (!first.equals(letter)) {
					letter = first;
					rows.add(letter);
				}
				rows.add(city);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof CityModel ? TYPE_CITY : TYPE_INDEX;
		}

		@Override
		public boolean isEnabled(int position) {
			// Section titles are not clickable and show no press feedback.
			return getItemViewType(position) == TYPE_CITY;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof CityModel) {
				// A recycled view here is always a city row, because the list recycles views only
				// within one view type.
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.selectcity_item, parent, false);
				}
				TextView itemTv = (TextView) convertView.findViewById(R.id.itemTv);
				itemTv.setText(((CityModel) row).getName());
			} else {
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.selectcity_index, parent, false);
				}
				TextView indexTv = (TextView) convertView.findViewById(R.id.indexTv);
				indexTv.setText(row.toString());
			}
			return convertView;
		}
	}

	/**
	 * With isNetwork set, the dialog shows Cancel plus a confirm button that opens the network
	 * settings; otherwise it shows only a confirm button that dismisses it.
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// The custom layout replaces the window content after show(), because showing the
		// AlertDialog first installs its own layout.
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
					Ap.openNetworkConfig(SelectCity.this);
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
}
