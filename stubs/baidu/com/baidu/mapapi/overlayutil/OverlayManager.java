// 替身：百度地图 SDK 示例工具 overlayutil 的 OverlayManager（一组覆盖物的管理：加到地图、移除、缩放到能看全它们；它也是标注点的点击监听）。
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	BaiduMap mBaiduMap;
	final List<Overlay> mOverlayList = new ArrayList<>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options == null) {
			return;
		}
		for (OverlayOptions option : options) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	// 点中的是本组的标注点时消费这次点击
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}

	public void zoomToSpan() {
		if (mOverlayList.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				for (LatLng point : ((Polyline) overlay).getPoints()) {
					builder.include(point);
				}
			}
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}
}
