// 替身：百度地图 SDK 的 RouteNode（路线上的一个节点：位置）。
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

	final LatLng location;

	public RouteNode(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
