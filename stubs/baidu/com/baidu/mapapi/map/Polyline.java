// 替身：百度地图 SDK 的 Polyline（折线：点）。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {

	List<LatLng> points;

	public List<LatLng> getPoints() {
		return points;
	}
}
