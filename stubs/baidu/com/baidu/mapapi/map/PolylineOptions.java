// 替身：百度地图 SDK 的 PolylineOptions（折线的点、颜色和宽度，只保存点）。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("points count can not less than 2");
		}
		this.points = new ArrayList<>(points);
		return this;
	}

	// 不画折线，颜色和宽度不保存
	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions width(int width) {
		return this;
	}

	@Override
	Overlay build() {
		if (points == null) {
			throw new IllegalStateException("when you add polyline, you must set the points");
		}
		Polyline polyline = new Polyline();
		polyline.points = points;
		return polyline;
	}
}
