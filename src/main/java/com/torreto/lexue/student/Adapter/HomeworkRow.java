package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lexue.student.R;

/**
 * The homeworklist_item row that the homework and exam lists share: name, subject, who set it,
 * question count and difficulty, day and whether it is finished.
 */
final class HomeworkRow {
	private TextView name_tv;
	private TextView type_tv;
	private TextView teach_tv;
	private TextView countanddiff_tv;
	private TextView date_tv;
	private TextView isfin_tv;
	private ImageView fin_icon;

	private HomeworkRow() {
	}

	/** Fills convertView, or a new row when it is null, and returns it. */
	static View show(Context context, View convertView, ViewGroup parent, String name, int subject,
			String by, int count, int level, String date, boolean finished) {
		HomeworkRow holder;
		if (convertView == null) {
			holder = new HomeworkRow();
			convertView = LayoutInflater.from(context).inflate(R.layout.homeworklist_item, parent, false);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
			holder.teach_tv = (TextView) convertView.findViewById(R.id.teach_tv);
			holder.countanddiff_tv = (TextView) convertView.findViewById(R.id.countanddiff_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.isfin_tv = (TextView) convertView.findViewById(R.id.isfin_tv);
			holder.fin_icon = (ImageView) convertView.findViewById(R.id.fin_icon);
			convertView.setTag(holder);
		} else {
			holder = (HomeworkRow) convertView.getTag();
		}

		holder.name_tv.setText(name);
		// Subject 1 is maths and 2 Chinese; every other value is English.
		if (subject == 1) {
			holder.type_tv.setText("数学作业");
		} else if (subject == 2) {
			holder.type_tv.setText("语文作业");
		} else {
			holder.type_tv.setText("英语作业");
		}
		holder.teach_tv.setText(" | " + by);
		holder.countanddiff_tv.setText("(" + count + "题, 难度" + level + ")");
		holder.date_tv.setText(dayOf(date));

		if (finished) {
			holder.isfin_tv.setText("已完成");
			holder.isfin_tv.setTextColor(Color.rgb(0, 0, 0));
			holder.fin_icon.setVisibility(View.VISIBLE);
		} else {
			holder.isfin_tv.setText("未完成");
			holder.isfin_tv.setTextColor(Color.rgb(228, 67, 24));
			holder.fin_icon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The date part of "yyyy-MM-dd HH:mm:ss": the text before the first space, or the whole text
	 * when it has none.
	 */
	private static String dayOf(String date) {
		if (date == null) {
			return "";
		}
		int space = date.indexOf(" ");
		return space > 0 ? date.substring(0, space) : date;
	}
}
