// 替身：百度地图 SDK 的 OnGetGeoCoderResultListener（接收地理编码和反地理编码结果）。
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
