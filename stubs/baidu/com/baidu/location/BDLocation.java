// 替身：百度定位 SDK 的 BDLocation（一次定位结果：经纬度和精度半径）。
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	float radius;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
