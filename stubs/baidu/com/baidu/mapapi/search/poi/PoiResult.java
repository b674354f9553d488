// 替身：百度地图 SDK 的 PoiResult（兴趣点检索结果：本页的兴趣点）。
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	List<PoiInfo> allPoi;

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
