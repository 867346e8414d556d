/*
 * Adapter drawing one lettered option button per hw_multselect_Item of a multi-select question in
 * an exam screen. Position 0 gets "A" through position 8 "I". The background follows each item's
 * isSelect flag. Every getView call also calls the hosting ExamDetailActivity's
 * getMultSelectAnswer, so the context passed in must be that activity.
 */
package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.torreto.lexue.student.Activity.ExamDetailActivity;
import com.torreto.lexue.student.Model.hw_multselect_Item;
import com.torreto.lexue.student.R;

import java.util.List;

public class Hw_MultAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;// 动态布局映射
	private List<hw_multselect_Item> datas;
	/**
	 * Reassigned on every getView call, so it only points to the button of the last row built.
	 */
	private Button imageview;
	private int clickTemp = -1;

	// 初始化
	public Hw_MultAdapter(Context context,List<hw_multselect_Item> datas) {
		this.context = context;
		// Keeps the caller's list reference, so changes to it appear after the adapter is
		// notified.
		this.datas=datas;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSeclection(int position) {  
		clickTemp = position;  
	}  
	
	/**
	 * Inflates a new row on every call, without reusing convertView. Casting the context to
	 * ExamDetailActivity throws ClassCastException for any other context.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得容器
		View view = inflater.inflate(R.layout.hw_multselect_image, null);

		// 获得每个 控件对象
		hw_multselect_Item tempItem=datas.get(position);

		imageview = (Button) view.findViewById(R.id.ImageView);

		// Letter follows position, e.g. position 3 shows "D". Positions past 8 keep the layout's
		// default text.
		if (position == 0) {
			imageview.setText("A");
		} else if (position == 1) {
			imageview.setText("B");
		} else if (position == 2) {
			imageview.setText("C");
		} else if (position == 3) {
			imageview.setText("D");
		} else if (position == 4) {
			imageview.setText("E");
		} else if (position == 5) {
			imageview.setText("F");
		} else if (position == 6) {
			imageview.setText("G");
		} else if (position == 7) {
			imageview.setText("H");
		} else if (position == 8) {
			imageview.setText("I");
		}

		// 控制点击的 颜色 切换
	
		if (tempItem.isSelect()) {
			// Shows the item's current isSelect state; a changed flag appears only when the row is
			// redrawn.
			imageview.setBackgroundResource(R.drawable.hw_selectedbg);
		} else {
			imageview.setBackgroundResource(R.drawable.hw_noselectbg);
		}
		((ExamDetailActivity) context).getMultSelectAnswer();
		return view;
		
	}

}
