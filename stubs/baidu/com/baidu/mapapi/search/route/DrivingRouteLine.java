// 替身：百度地图 SDK 的 DrivingRouteLine（一条驾车路线及其各段 DrivingStep）。
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	public static class DrivingStep extends RouteStep {
	}

	DrivingRouteLine(LatLng from, LatLng to) {
		super(from, to, "驾车行驶", new DrivingStep());
	}
}
