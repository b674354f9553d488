// 替身：百度地图 SDK 的 UiSettings（地图手势和指南针开关；不画地图，开关不起作用）。
package com.baidu.mapapi.map;

public class UiSettings {

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
