// 替身：百度地图 SDK 的 MyLocationConfiguration（定位图层的显示方式）。
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
