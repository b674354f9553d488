// 替身：百度地图 SDK 的 UiSettings（地图手势和指南针开关）。
package com.baidu.mapapi.map;

public class UiSettings {

	boolean overlookingGesturesEnabled = true;
	boolean compassEnabled = true;

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
