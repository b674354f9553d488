// 替身：百度地图 SDK 的 TransitRouteLine（一条公交路线及其各段 TransitStep）。
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	public static class TransitStep extends RouteStep {
		TransitStep(RouteNode entrance, String instructions, List<LatLng> wayPoints, int distance) {
			super(entrance, instructions, wayPoints, distance);
		}
	}

	TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps, int distance) {
		super(starting, terminal, steps, distance);
	}
}
