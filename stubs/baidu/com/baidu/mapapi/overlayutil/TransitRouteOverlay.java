// 替身：百度地图 SDK 示例工具 overlayutil 的 TransitRouteOverlay（把一条公交路线画到地图上）。
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends RouteOverlay {

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine line) {
		mRouteLine = line;
	}
}
