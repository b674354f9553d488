// 替身：百度地图 SDK 的 MapStatusUpdate（对地图状态的一次改变）。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	// 为 null 或 NaN 的项保持地图当前的值
	final LatLng target;
	final float zoom;
	final float overlook;
	// 非 null 时按地图大小算出能容下这两个角点的缩放级别
	final LatLng southwest, northeast;

	MapStatusUpdate(LatLng target, float zoom, float overlook, LatLng southwest, LatLng northeast) {
		this.target = target;
		this.zoom = zoom;
		this.overlook = overlook;
		this.southwest = southwest;
		this.northeast = northeast;
	}

	MapStatus apply(MapStatus current, int width, int height) {
		LatLng t = target != null ? target : current.target;
		float z = Float.isNaN(zoom) ? current.zoom : zoom;
		float o = Float.isNaN(overlook) ? current.overlook : overlook;
		if (southwest != null) {
			t = new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
			z = Projection.zoomToFit(southwest, northeast, width, height);
		}
		return new MapStatus(t, Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z)), o);
	}
}
