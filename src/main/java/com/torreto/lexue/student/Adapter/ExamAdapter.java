package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lexue.student.Model.ExamModel;
import com.torreto.lexue.student.R;

import java.util.List;

/**
 * Exam (微测) rows of ExamsActivity, laid out like the homework rows: name, subject, the parent who
 * set it, question count and difficulty, day and whether it is finished. Clicks are handled by the
 * screen's item click listener.
 */
public class ExamAdapter extends BaseAdapter {
	private Context context;
	private List<ExamModel> list;

	public ExamAdapter(Context context, List<ExamModel> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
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
			holder = (ViewHolder) convertView.getTag();
		}
		ExamModel exam = list.get(position);

		holder.name_tv.setText(exam.getName());
		// Subject 1 is maths and 2 Chinese; every other value is English.
		if (exam.getSubject() == 1) {
			holder.type_tv.setText("数学作业");
		} else if (exam.getSubject() == 2) {
			holder.type_tv.setText("语文作业");
		} else {
			holder.type_tv.setText("英语作业");
		}
		holder.teach_tv.setText(" | " + exam.getParent().getRealName());
		holder.countanddiff_tv.setText("(" + exam.getQuestionTotal() + "题, 难度" + exam.getLevel() + ")");
		holder.date_tv.setText(dayOf(exam.getDate()));

		if (exam.isIsFinish()) {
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
	private String dayOf(String date) {
		if (date == null) {
			return "";
		}
		int space = date.indexOf(" ");
		return space > 0 ? date.substring(0, space) : date;
	}

	private static class ViewHolder {
		TextView name_tv;
		TextView type_tv;
		TextView teach_tv;
		TextView countanddiff_tv;
		TextView date_tv;
		TextView isfin_tv;
		ImageView fin_icon;
	}
}
