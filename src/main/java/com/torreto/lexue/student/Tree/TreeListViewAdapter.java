package com.torreto.lexue.student.Tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torreto.lexue.student.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing a tree in a ListView. The beans are turned into Nodes through their
 * {@link TreeNodeId}, {@link TreeNodePid} and {@link TreeNodeLabel} fields; a bean is the child of
 * the bean whose id equals its parent id, whatever their order in the list, and beans whose parent
 * id matches no bean are roots. Only the roots and the children of expanded nodes are rows. A tap
 * on a row opens or closes that node and then reports the tap to the OnTreeNodeClickListener.
 * Subclasses make the row view; this class indents it by the node's depth.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	/** Indent of each tree level, in dp. */
	private static final int INDENT_DP = 20;

	protected Context mContext;
	protected LayoutInflater mInflater;
	/** Every node, parents before their children, in the order they are shown. */
	protected List<Node> mAllNodes;
	/** The nodes shown as rows now. */
	protected List<Node> mNodes;

	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * @param mTree the ListView that will show this adapter; its item clicks are taken over here
	 * @param defaultExpandLevel nodes above this depth start open (0 leaves everything closed)
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNodes(mAllNodes);

		mTree.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = mNodes.get(position);
				expandOrCollapse(node);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * Opens a closed node or closes an open one; a leaf is left as it is.
	 */
	public void expandOrCollapse(Node node) {
		if (!node.isLeaf()) {
			node.setExpand(!node.isExpand());
			mNodes = filterVisibleNodes(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		float density = mContext.getResources().getDisplayMetrics().density;
		convertView.setPadding((int) (node.getLevel() * INDENT_DP * density + 0.5f),
				convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		return convertView;
	}

	/** Makes or fills the row view of one node. */
	public abstract View getConvertView(Node node, int position, View convertView,
			ViewGroup parent);

	/**
	 * Nodes from the beans, linked to their parents and flattened depth first from the roots.
	 */
	private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = convertDatasToNodes(datas);
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 0);
			}
		}
		return result;
	}

	private void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
		result.add(node);
		if (defaultExpandLevel > currentLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	/**
	 * One node per bean, from its annotated fields, then each node is linked to the node whose id
	 * is its parent id.
	 */
	private List<Node> convertDatasToNodes(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			int id = -1;
			int pId = -1;
			String label = null;
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pId = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					Object value = f.get(t);
					label = value == null ? null : value.toString();
				}
			}
			nodes.add(new Node(id, pId, label));
		}

		for (Node m : nodes) {
			for (Node n : nodes) {
				if (m != n && m.getpId() == n.getId()) {
					n.getChildren().add(m);
					m.setParent(n);
					break;
				}
			}
		}
		return nodes;
	}

	/**
	 * The nodes to show: roots and children of open nodes. Icons are set again for the new state.
	 */
	private List<Node> filterVisibleNodes(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || node.isParentExpand()) {
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	/** tree_ex for an open node, tree_ec for a closed one, -1 (no icon) for a leaf. */
	private void setNodeIcon(Node node) {
		if (node.isLeaf()) {
			node.setIcon(-1);
		} else if (node.isExpand()) {
			node.setIcon(R.drawable.tree_ex);
		} else {
			node.setIcon(R.drawable.tree_ec);
		}
	}
}
