/*
 * Builds the row for each tree node in getConvertView, reusing a recycled row when one is passed
 * in; the row's child views are found once and kept in a ViewHolder stored as the row's tag.
 */
package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.lexue.student.R;
import com.torreto.lexue.student.Tree.Node;
import com.torreto.lexue.student.Tree.TreeListViewAdapter;

import java.util.List;

/**
 * Tree rows with an open/closed icon (none for a leaf) and the node's name.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	/**
	 * The checked exceptions are passed on from the superclass constructor, which gets every
	 * argument unchanged.
	 */
	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated against parent but not attached to it, since the list attaches rows itself.
			convertView = mInflater.inflate(R.layout.tree_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row comes from this method, so its tag is always a ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A leaf keeps the icon's space, so its name lines up with its siblings'.
		if (node.getIcon() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			// Set visible again because a recycled row may have been a leaf's, left invisible.
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}
		viewHolder.label.setText(node.getName());
		return convertView;
	}

	private static final class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
