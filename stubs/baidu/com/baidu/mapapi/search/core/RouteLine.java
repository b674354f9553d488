// 替身：百度地图 SDK 的 RouteLine（一条路线：起点、终点和各段；这里是起点到终点直达的一段）。
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteLine<T extends RouteStep> {

	final RouteNode starting;
	final RouteNode terminal;
	final List<T> steps;

	// 由起终点填好唯一的一段 step：way 是出行方式（驾车行驶、步行、乘公交），说明里带球面距离
	protected RouteLine(LatLng from, LatLng to, String way, T step) {
		starting = new RouteNode(from);
		terminal = new RouteNode(to);
		step.entrance = starting;
		step.instructions = "从起点出发，" + way + Math.round(DistanceUtil.getDistance(from, to)) + "米到达终点";
		step.wayPoints = Arrays.asList(from, to);
		steps = Collections.singletonList(step);
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
