// 替身：百度地图 SDK 的 GeoCodeResult（地理编码结果；本应用不发起地理编码）。
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
