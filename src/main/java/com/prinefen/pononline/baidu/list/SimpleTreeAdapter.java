/*
 * Flattens a Node tree into visibleNodes for a ListView. A depth-first walk adds each node and
 * descends only into expanded ones. Every change to the expand flags goes through refresh, which
 * rebuilds the list and notifies the view. The root itself is always the first row.
 */
package com.prinefen.pononline.baidu.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下级账号树的适配器：只列出已展开节点下的账号，按层级缩进
 */
public class SimpleTreeAdapter extends BaseAdapter {

	private Context context;
	private Node root;
	private List<Node> visibleNodes = new ArrayList<Node>();// 当前显示的节点

	public SimpleTreeAdapter(Context context, Node root) {
		this.context = context;
		this.root = root;
		refresh();
	}

	/**
	 * 层级不大于 level 的节点都展开
	 */
	public void setExpandLevel(int level) {
		setExpandLevel(root, level);
		refresh();
	}

	private void setExpandLevel(Node node, int level) {
		// This both sets and clears the flag, so level 1 expands the root and its children and
		// collapses every deeper node.
		node.setExpand(node.getLevel() <= level);
		for (Node child : node.getChildren()) {
			setExpandLevel(child, level);
		}
	}

	/**
	 * 展开或收起 position 处的节点
	 */
	public void ExpandOrCollapse(int position) {
		Node node = visibleNodes.get(position);
		// Leaf nodes are ignored, so tapping one changes nothing.
		if (node.getChildren().size() > 0) {
			node.setExpand(!node.isExpand());
			refresh();
		}
	}

	private void refresh() {
		visibleNodes.clear();
		addVisible(root);
		notifyDataSetChanged();
	}

	private void addVisible(Node node) {
		visibleNodes.add(node);
		if (node.isExpand()) {
			for (Node child : node.getChildren()) {
				addVisible(child);
			}
		}
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is always a TextView created below, so the cast holds.
		TextView label = (TextView) convertView;
		if (label == null) {
			label = new TextView(context);
			label.setTextSize(16);
		}
		Node node = visibleNodes.get(position);
		// The indent grows by 40 px per level, so level 2 gets 20 + 80 = 100 px of left padding.
		label.setPadding(20 + node.getLevel() * 40, 15, 10, 15);
		label.setText(node.getName());
		return label;
	}
}
