/*
 * Tree node for the account tree, holding a name, an id, a parent link, an ordered child list, and
 * the expanded flag that SimpleTreeAdapter reads.
 */
package com.prinefen.pononline.baidu.list;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号树的节点：账号名、账号id和下级账号
 */
public class Node {

	private String name;
	private String id;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private boolean isExpand = false;// 是否展开

	public Node(String name, String id) {
		this.name = name;
		this.id = id;
	}

	// 添加下级节点
	public void add(Node child) {
		// Sets the back link that getLevel walks. A node added under two parents keeps only the
		// last one as its parent.
		child.parent = this;
		children.add(child);
	}

	public String getName() {
		return name;
	}

	public List<Node> getChildren() {
		return children;
	}

	// 层级，根节点为0
	public int getLevel() {
		// Walks up to the root on every call, so a grandchild of the root returns 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
}
