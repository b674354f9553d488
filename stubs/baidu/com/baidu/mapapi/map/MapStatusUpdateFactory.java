// 替身：百度地图 SDK 的 MapStatusUpdateFactory（生成地图状态的改变）。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, Float.NaN, null, null);
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, Float.NaN, Float.NaN, null, null);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, zoom, Float.NaN, null, null);
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status.target, status.zoom, status.overlook, null, null);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, Float.NaN, Float.NaN, bounds.southwest, bounds.northeast);
	}
}
