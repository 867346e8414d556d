/*
 * Filters a list of cities passed in the starting intent as the user types, and shows each match
 * as a tappable row. getExtra reads the "cities" extra before the layout is built. Each text
 * change with a network connection and non-empty text clears the row container and rebuilds it
 * through CreateList, which matches by city name or full pinyin and builds rows with CreateItem.
 * Tapping a row opens SelectDistrict with that city's id and name and closes this screen.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Model.CityModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCity_Search extends BaseActivity {
	public static SelectCity_Search instance = null;
	ImageButton im_titlebar_left;
	EditText search_et;
	RelativeLayout search_rl, result_rl;
	ImageView cleartext_btn;
	AlertDialog alertDialog;
	LinearLayout ll;
	/**
	 * Holds the cities to search; getExtra replaces this empty list with the intent's "cities"
	 * extra.
	 */
	private List<CityModel> allCitys = new ArrayList<CityModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the city list is in place before any view or listener
		// exists.
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcity_search);
		instance = this;

		im_titlebar_left = (ImageButton) this
				.findViewById(R.id.im_titlebar_left);
		search_et = (EditText) this.findViewById(R.id.search_et);
		cleartext_btn = (ImageView) this.findViewById(R.id.cleartext_btn);
		cleartext_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_et.setText("");
			}
		});
		search_rl = (RelativeLayout) this.findViewById(R.id.search_rl);
		ll = (LinearLayout) this.findViewById(R.id.ll);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke: when offline, a network dialog is shown each time; when
				// online with non-empty text, the rows are rebuilt from scratch.
				if (Ap.isNetworkConnected()) {
					if (!"".equals(search_et.getText().toString())) {
						ll.removeAllViews();
						CreateList();
					}
				} else {
					showMessageDialog(getString(R.string.plzchecknet), true);
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void CreateList() {
		List<CityModel> searchCitys = new ArrayList<CityModel>();
		for (int i = 0; i < allCitys.size(); i++) {
			// String.contains is case-sensitive and matches anywhere in the text: typing "州"
			// matches every name containing that character, and "bei" matches a full pinyin
			// containing "bei" while "Bei" does not.
			if (allCitys.get(i).getName().contains(search_et.getText().toString()) 
					|| allCitys.get(i).getPinyinFull().contains(search_et.getText().toString())) {
				// Each match is copied into a new CityModel with its id, name, top flag, pinyin
				// name and full pinyin, so searchCitys holds its own objects rather than those in
				// allCitys.
				CityModel model = new CityModel();
				model.setId(allCitys.get(i).getId());
				model.setName(allCitys.get(i).getName());
				model.setTop(allCitys.get(i).isTop());
				model.setPinYinName(allCitys.get(i).getPinYinName());
				Log.wtf("PINYIN", allCitys.get(i).getPinYinName());
				model.setPinyinFull(allCitys.get(i).getPinyinFull());
				searchCitys.add(model);
			}
		}
		// Rows are only added here; the text watcher already emptied the container before this
		// call.
		if (searchCitys.size() > 0) {
			for (int i = 0; i < searchCitys.size(); i++) {
				View view = CreateItem(searchCitys.get(i).getName(), searchCitys.get(i).getId());
				ll.addView(view);
			}
		} else {
			ll.removeAllViews();
		}
	}

	private View CreateItem(final String name, final String id) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.selectcity_searchitem, null);
		// Margins are in pixels: 20 on the left and right, none above or below.
		lp.setMargins(20, 0, 20, 0);
		view.setLayoutParams(lp);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row passes its city id and name as "cityid" and "cityname", then finishes
				// this screen, so it is not returned to from SelectDistrict.
				startActivity(new Intent(SelectCity_Search.this,SelectDistrict.class).putExtra("cityid",id).putExtra("cityname", name));
				finish();
			}
		});
		return view;
	}

	private boolean checkInput() {
		// An empty search field shakes and returns false; any text returns true.
		if (search_et.length() == 0) {
			Ap.startShake(search_et);
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void getExtra() {
		// The extra is cast to ArrayList<CityModel> without a type check, hence the suppressed
		// unchecked warning.
		allCitys = (ArrayList<CityModel>) getIntent().getSerializableExtra("cities");
	}
	
	/**
	 * 消息对话框
	 * @param content 对话内容
	 * @param isNetwork true网络设置false返回数据
	 */
	@SuppressWarnings("deprecation")
	private void showMessageDialog(String content, final boolean isNetwork) {
		// Builds a new AlertDialog on each call and sets the custom layout after show(); with
		// isNetwork true the confirm button opens the network settings and a cancel button is
		// shown, otherwise one button just closes it.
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
					Ap.openNetworkConfig(SelectCity_Search.this);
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
