// 替身：百度地图 SDK 的 TransitRouteResult（公交路线规划结果）。
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {

	List<TransitRouteLine> routeLines;

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}
}
