// 替身：百度地图 SDK 的 RouteStep（路线中的一段：入口、说明、经过的点和距离）。
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

	protected RouteNode entrance;
	protected String instructions;
	protected List<LatLng> wayPoints;
	protected int distance;

	protected RouteStep(RouteNode entrance, String instructions, List<LatLng> wayPoints, int distance) {
		this.entrance = entrance;
		this.instructions = instructions;
		this.wayPoints = wayPoints;
		this.distance = distance;
	}

	public RouteNode getEntrace() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}

	public int getDistance() {
		return distance;
	}
}
