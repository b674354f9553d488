// 替身：百度地图 SDK 的 DrivingRouteLine（一条驾车路线及其各段 DrivingStep）。
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	public static class DrivingStep extends RouteStep {
		DrivingStep(RouteNode entrance, String instructions, List<LatLng> wayPoints, int distance) {
			super(entrance, instructions, wayPoints, distance);
		}
	}

	DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps, int distance) {
		super(starting, terminal, steps, distance);
	}
}
