/*
 * Filters, in memory, the school list that SelectSchool passed in the intent, and rebuilds the
 * result rows on every text change. Results are plain views added to a LinearLayout rather than an
 * adapter list. Each row carries its school id as text, and tapping a row opens ChooseClass and
 * closes this screen. The filter runs only while Ap reports a network connection; otherwise it
 * shows the network dialog.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Model.SchoolModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Live search over the schools SelectSchool passed as "schools": a school matches when its name,
 * full pinyin or pinyin initials contain the typed text. Tapping one opens ChooseClass with
 * "schoolid" and closes this screen.
 */
public class SelectSchool_Search extends BaseActivity {
	public static SelectSchool_Search instance = null;
	ImageButton im_titlebar_left;
	EditText search_et;
	ImageView cleartext_btn;
	AlertDialog alertDialog;
	LinearLayout ll;
	/**
	 * Replaced in getExtra by the list from the intent before onCreate does anything else.
	 */
	private List<SchoolModel> allSchools = new ArrayList<SchoolModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the list is ready before any text can be typed.
		getExtra();
		super.onCreate(savedInstanceState);
		// Shares the city search layout; only the hint is changed, to the school wording.
		setContentView(R.layout.selectcity_search);
		instance = this;

		im_titlebar_left = (ImageButton) this.findViewById(R.id.im_titlebar_left);
		search_et = (EditText) this.findViewById(R.id.search_et);
		search_et.setHint(R.string.selectschool_searchhint);
		cleartext_btn = (ImageView) this.findViewById(R.id.cleartext_btn);
		cleartext_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also triggers onTextChanged, but empty text leaves the current
				// rows as they are.
				search_et.setText("");
			}
		});
		ll = (LinearLayout) this.findViewById(R.id.ll);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While offline, each keystroke shows the network dialog instead of filtering.
				if (Ap.isNetworkConnected()) {
					// Empty text skips the rebuild, so the results of the last non-empty text stay
					// on screen.
					if (!"".equals(search_et.getText().toString())) {
						// Old rows are removed before the rebuild, so results do not pile up
						// across keystrokes.
						ll.removeAllViews();
						CreateList();
					}
				} else {
					showMessageDialog(getString(R.string.plzchecknet), true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void CreateList() {
		String text = search_et.getText().toString();
		for (int i = 0; i < allSchools.size(); i++) {
			SchoolModel school = allSchools.get(i);
			// String.contains is case-sensitive: "dy" matches the initials "dyzx", but "DY"
			// matches nothing.
			if (school.getName().contains(text) || school.getPinyinFull().contains(text)
					|| school.getPinyinShort().contains(text)) {
				// The id goes as text because ChooseClass reads "schoolid" as a String.
				ll.addView(CreateItem(school.getName(), String.valueOf(school.getId())));
			}
		}
	}

	private View CreateItem(final String name, final String id) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.selectcity_searchitem, null);
		// Margins are in raw pixels, so they look narrower on denser screens.
		lp.setMargins(20, 0, 20, 0);
		view.setLayoutParams(lp);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectSchool_Search.this, ChooseClass.class).putExtra("schoolid", id));
				// Finishing here means Back from ChooseClass returns to SelectSchool, not to this
				// search.
				finish();
			}
		});
		return view;
	}

	@SuppressWarnings("unchecked")
	private void getExtra() {
		// The cast is unchecked; it relies on SelectSchool having put an ArrayList of SchoolModel
		// under "schools".
		allSchools = (ArrayList<SchoolModel>) getIntent().getSerializableExtra("schools");
	}

	/**
	 * 消息对话框
	 * @param content 对话内容
	 * @param isNetwork true网络设置false返回数据
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		// Only the network case offers Cancel, since confirming there leaves the app for the
		// settings screen.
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
					Ap.openNetworkConfig(SelectSchool_Search.this);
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
