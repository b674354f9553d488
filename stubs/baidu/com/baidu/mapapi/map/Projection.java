// 替身：百度地图 SDK 的 Projection（经纬度与屏幕坐标互换；这里按当前缩放级别在地图中心附近线性换算）。
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	// 纬度一度约合的米数
	static final double METERS_PER_DEGREE = 111319.49;

	final MapStatus status;
	final int width, height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	// 缩放级别 z 时一个像素约合 2^(18-z) 米
	static double metersPerPixel(float zoom) {
		return Math.pow(2, 18 - zoom);
	}

	double degreesPerPixelLat() {
		return metersPerPixel(status.zoom) / METERS_PER_DEGREE;
	}

	double degreesPerPixelLon() {
		return degreesPerPixelLat() / Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude)));
	}

	/**
	 * Overlook is ignored, so on a tilted map the result differs from the SDK, whose projection
	 * follows the rendered view.
	 */
	public Point toScreenLocation(LatLng latLng) {
		int x = (int) Math.round(width / 2.0 + (latLng.longitude - status.target.longitude) / degreesPerPixelLon());
		int y = (int) Math.round(height / 2.0 - (latLng.latitude - status.target.latitude) / degreesPerPixelLat());
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		double lat = status.target.latitude - (point.y - height / 2.0) * degreesPerPixelLat();
		double lon = status.target.longitude + (point.x - width / 2.0) * degreesPerPixelLon();
		return new LatLng(lat, lon);
	}

	// 能把两个角点都放进 width x height 的最大缩放级别
	static float zoomToFit(LatLng southwest, LatLng northeast, int width, int height) {
		double midLat = Math.toRadians((southwest.latitude + northeast.latitude) / 2);
		double dy = (northeast.latitude - southwest.latitude) * METERS_PER_DEGREE;
		double dx = (northeast.longitude - southwest.longitude) * METERS_PER_DEGREE * Math.cos(midLat);
		double mpp = Math.max(dx / Math.max(1, width), dy / Math.max(1, height));
		if (mpp <= 0) {
			return BaiduMap.MAX_ZOOM;
		}
		return (float) Math.floor(18 - Math.log(mpp) / Math.log(2));
	}
}
