// 替身：百度地图 SDK 的 RouteLine（一条路线：起点、终点、各段和总距离）。
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

	protected RouteNode starting;
	protected RouteNode terminal;
	protected List<T> steps;
	protected int distance;

	protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int distance) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		this.distance = distance;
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

	public int getDistance() {
		return distance;
	}
}
