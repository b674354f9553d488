// 替身：百度定位 SDK 的 LocationClientOption（定位参数：是否用 GPS、坐标类型、定位间隔）。
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType = "gcj02";
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
