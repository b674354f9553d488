/*
 * Holds two callback interfaces, one for refresh and one for load, and no list behavior of its
 * own.
 */
package com.prinefen.pononline.baidu.list;

/**
 * 自动刷新列表的监听接口：下拉刷新和加载完成
 */
public class AutoListView {

	// 下拉刷新
	public interface OnRefreshListener {
		public void onRefresh();
	}

	// 加载完成
	public interface OnLoadListener {
		public void onLoad();
	}
}
