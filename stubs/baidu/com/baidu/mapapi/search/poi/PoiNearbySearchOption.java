// 替身：百度地图 SDK 的 PoiNearbySearchOption（周边检索的关键字、中心点、半径和每页条数（只取第一页））。
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

	String keyword;
	LatLng location;
	int radius = 1000;
	int pageCapacity = 10;

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}
}
