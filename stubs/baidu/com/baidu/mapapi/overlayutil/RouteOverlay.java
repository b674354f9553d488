// 替身：百度地图 SDK 示例工具 overlayutil 中各路线覆盖物的共同部分（路线的折线、起终点和每段入口的标注点）。
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {

	RouteLine<? extends RouteStep> mRouteLine;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		if (mRouteLine == null) {
			return null;
		}
		List<OverlayOptions> options = new ArrayList<>();
		List<LatLng> points = new ArrayList<>();
		if (mRouteLine.getAllStep() != null) {
			for (RouteStep step : mRouteLine.getAllStep()) {
				options.add(new MarkerOptions().position(step.getEntrace().getLocation())
						.icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_line_node.png")));
				for (LatLng point : step.getWayPoints()) {
					if (points.isEmpty() || points.get(points.size() - 1) != point) {
						points.add(point);
					}
				}
			}
		}
		if (mRouteLine.getStarting() != null) {
			options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
					.icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png")));
		}
		if (mRouteLine.getTerminal() != null) {
			options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
					.icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_end.png")));
		}
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points));
		}
		return options;
	}
}
