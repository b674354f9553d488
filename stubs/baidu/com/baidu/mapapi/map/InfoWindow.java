// 替身：百度地图 SDK 的 InfoWindow（信息窗：视图或图标、位置、偏移和点击监听）。
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmapDescriptor;
	final View view;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.view = null;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.bitmapDescriptor = null;
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = null;
	}

	public View getView() {
		return view;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmapDescriptor;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getYOffset() {
		return yOffset;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return listener;
	}
}
