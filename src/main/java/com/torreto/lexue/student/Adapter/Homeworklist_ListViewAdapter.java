package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torreto.lexue.student.Model.HomeworkModel;

import java.util.List;

/**
 * Homework rows of HomeworkList_New: name, subject, teacher, question count and difficulty, day
 * and whether it is finished. Clicks are handled by the screen's item click listener.
 */
public class Homeworklist_ListViewAdapter extends BaseAdapter {
	private Context context;
	private List<HomeworkModel> list;

	public Homeworklist_ListViewAdapter(Context context, List<HomeworkModel> list) {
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
		HomeworkModel hw = list.get(position);
		return HomeworkRow.show(context, convertView, parent, hw.getName(), hw.getSubject(),
				hw.getTeacher().getRealname(), hw.getTotalcount(), hw.getDifficult(), hw.getDate(),
				hw.isIsfinished());
	}
}
