// 替身：百度定位 SDK 的 LocationClientOption（定位参数：定位间隔；定位总取 GPS 的，坐标不换算）。
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	/**
	 * Ignored in this stub, as is setCoorType; the Baidu SDK applies both.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
