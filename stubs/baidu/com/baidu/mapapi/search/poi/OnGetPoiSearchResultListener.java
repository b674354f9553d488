// 替身：百度地图 SDK 的 OnGetPoiSearchResultListener（接收兴趣点检索结果）。
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);
}
