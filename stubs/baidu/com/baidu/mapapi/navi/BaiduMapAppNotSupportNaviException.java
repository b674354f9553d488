// 替身：百度地图 SDK 的 BaiduMapAppNotSupportNaviException（手机上没有可调起导航的百度地图客户端）。
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
