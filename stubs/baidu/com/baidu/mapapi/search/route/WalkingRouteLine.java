// 替身：百度地图 SDK 的 WalkingRouteLine（一条步行路线及其各段 WalkingStep）。
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep extends RouteStep {
	}

	WalkingRouteLine(LatLng from, LatLng to) {
		super(from, to, "步行", new WalkingStep());
	}
}
