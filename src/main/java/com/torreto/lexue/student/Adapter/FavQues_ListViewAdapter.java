package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.R;

import java.util.List;

/**
 * Favourite question rows of FavoriteQuesList: the question text, its type and difficulty, how
 * often it was answered right and wrong, and the day it was saved. The same labels as
 * FavoriteQuesDetail. Clicks are handled by the screen's item click listener.
 */
public class FavQues_ListViewAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionModel> list;

	public FavQues_ListViewAdapter(Context context, List<QuestionModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.favqueslist_item, parent, false);
			holder.que_tv = (TextView) convertView.findViewById(R.id.que_tv);
			holder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
			holder.level_tv = (TextView) convertView.findViewById(R.id.level_tv);
			holder.righttimes_tv = (TextView) convertView.findViewById(R.id.righttimes_tv);
			holder.wrongtimes_tv = (TextView) convertView.findViewById(R.id.wrongtimes_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionModel que = list.get(position);

		// The content may carry HTML markup; the row shows its plain text.
		holder.que_tv.setText(que.getContent() == null ? ""
				: Html.fromHtml(que.getContent()).toString().trim());

		// Only 0 and 1 have their own labels; every other type is the timed one.
		String typestr;
		if (que.getType() == 0) {
			typestr = "普通";
		} else if (que.getType() == 1) {
			typestr = "定期";
		} else {
			typestr = "限时";
		}
		holder.type_tv.setText("题目类型: " + typestr);
		holder.level_tv.setText("题目难度: " + que.getLevel());
		holder.righttimes_tv.setText("正确次数: " + que.getRighttimes() + "次");
		holder.wrongtimes_tv.setText("答错次数: " + que.getWrongtimes() + "次");
		holder.date_tv.setText(que.getDate());
		return convertView;
	}

	private static class ViewHolder {
		TextView que_tv;
		TextView type_tv;
		TextView level_tv;
		TextView righttimes_tv;
		TextView wrongtimes_tv;
		TextView date_tv;
	}
}
