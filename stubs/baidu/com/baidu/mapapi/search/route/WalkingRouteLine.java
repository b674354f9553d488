// 替身：百度地图 SDK 的 WalkingRouteLine（一条步行路线及其各段 WalkingStep）。
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep extends RouteStep {
		WalkingStep(RouteNode entrance, String instructions, List<LatLng> wayPoints, int distance) {
			super(entrance, instructions, wayPoints, distance);
		}
	}

	WalkingRouteLine(RouteNode starting, RouteNode terminal, List<WalkingStep> steps, int distance) {
		super(starting, terminal, steps, distance);
	}
}
