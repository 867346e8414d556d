package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torreto.lexue.student.Model.ExamModel;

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
		ExamModel exam = list.get(position);
		return HomeworkRow.show(context, convertView, parent, exam.getName(), exam.getSubject(),
				exam.getParent().getRealName(), exam.getQuestionTotal(), exam.getLevel(), exam.getDate(),
				exam.isIsFinish());
	}
}
