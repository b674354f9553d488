// 替身：百度地图 SDK 的 PolylineOptions（折线的点、颜色和宽度）。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	List<LatLng> points;
	int color = 0xff000000;
	int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("points count can not less than 2");
		}
		this.points = new ArrayList<>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay build() {
		if (points == null) {
			throw new IllegalStateException("when you add polyline, you must set the points");
		}
		Polyline polyline = new Polyline();
		polyline.points = points;
		polyline.color = color;
		polyline.width = width;
		return polyline;
	}
}
