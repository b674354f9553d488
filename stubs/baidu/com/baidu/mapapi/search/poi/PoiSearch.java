// 替身：百度地图 SDK 的 PoiSearch（周边检索：在本目录的地点文件 places.txt 里按关键字找中心点半径内的地点，按距离由近到远，在主线程交给监听）。
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	// 地点文件：相对工作目录（仓库根目录）的路径；每行 名称|地址|分类关键字|纬度|经度，# 开头为注释
	static final String PLACES_FILE = "stubs/baidu/com/baidu/mapapi/search/poi/places.txt";

	OnGetPoiSearchResultListener listener;
	final Handler handler = new Handler(Looper.getMainLooper());

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(final PoiNearbySearchOption option) {
		if (listener == null || option == null || option.keyword == null || option.location == null) {
			return false;
		}
		final PoiResult result = new PoiResult();
		final List<PoiInfo> found = new ArrayList<>();
		for (String line : readPlaces()) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 5) {
				continue;
			}
			if (!f[0].contains(option.keyword) && !f[2].contains(option.keyword)) {
				continue;
			}
			PoiInfo poi = new PoiInfo();
			poi.name = f[0];
			poi.address = f[1];
			poi.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
			if (DistanceUtil.getDistance(option.location, poi.location) <= option.radius) {
				found.add(poi);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(option.location, a.location),
						DistanceUtil.getDistance(option.location, b.location));
			}
		});
		if (found.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.allPoi = new ArrayList<>(found.subList(0, Math.min(found.size(), option.pageCapacity)));
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	static List<String> readPlaces() {
		try {
			return Files.readAllLines(Paths.get(PLACES_FILE), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return new ArrayList<>();
		}
	}
}
