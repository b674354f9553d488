// 替身：百度地图 SDK 的 InfoWindow（信息窗：位置，由视图生成时还有该视图）。
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View view;
	final LatLng position;

	/**
	 * yOffset and listener are dropped, while the SDK uses them for placement and clicks.
	 */
	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this(bitmapDescriptor.view, position, yOffset);
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}
}
