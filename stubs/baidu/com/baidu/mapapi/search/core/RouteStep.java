// 替身：百度地图 SDK 的 RouteStep（路线中的一段：入口、说明和经过的点）。
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

	RouteNode entrance;
	String instructions;
	List<LatLng> wayPoints;

	public RouteNode getEntrace() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
