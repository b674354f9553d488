// 替身：百度地图 SDK 的 TransitRouteLine（一条公交路线及其各段 TransitStep）。
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	public static class TransitStep extends RouteStep {
	}

	TransitRouteLine(LatLng from, LatLng to) {
		super(from, to, "乘公交", new TransitStep());
	}
}
