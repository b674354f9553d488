// 替身：百度地图 SDK 的 MKOfflineMap（离线地图管理：城市列表、下载（经监听在主线程报告进度直到 100%）、删除；下载状态存在应用的偏好里）。
package com.baidu.mapapi.map.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	// 城市编号、名称、数据大小（字节）、城市中心的纬度和经度
	static final Object[][] CITIES = {
			{131, "北京市", 71458816L, 39.915, 116.404},
			{289, "上海市", 49283072L, 31.230, 121.474},
			{257, "广州市", 41943040L, 23.129, 113.264},
			{340, "深圳市", 35651584L, 22.543, 114.058},
			{119, "东莞市", 22020096L, 23.021, 113.752},
			{138, "佛山市", 20971520L, 23.022, 113.122},
			{187, "惠州市", 16777216L, 23.112, 114.416},
			{140, "珠海市", 10485760L, 22.271, 113.577},
			{179, "杭州市", 32505856L, 30.274, 120.155},
			{218, "武汉市", 30408704L, 30.593, 114.305},
			{75, "成都市", 33554432L, 30.573, 104.066},
			{2912, "香港特别行政区", 12582912L, 22.320, 114.170},
	};

	// 每一步进度的百分比和间隔（毫秒）
	static final int STEP = 10;
	static final int STEP_DELAY = 100;
	static final String PREFS = "baidu_offline_map";

	MKOfflineMapListener listener;
	final Handler handler = new Handler(Looper.getMainLooper());
	final ArrayList<Integer> downloading = new ArrayList<>();

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return SDKInitializer.getContext() != null;
	}

	/**
	 * Always the twelve cities in CITIES, while the SDK lists every city it has offline data for.
	 */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<>();
		for (Object[] city : CITIES) {
			MKOLSearchRecord record = new MKOLSearchRecord();
			record.cityID = (Integer) city[0];
			record.cityName = (String) city[1];
			record.size = (Long) city[2];
			list.add(record);
		}
		return list;
	}

	// 没开始下载的城市为 null
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		int ratio = prefs().getInt("ratio" + cityID, -1);
		if (ratio < 0) {
			return null;
		}
		MKOLUpdateElement element = new MKOLUpdateElement();
		element.ratio = ratio;
		return element;
	}

	/**
	 * No data is fetched: a posted task adds STEP percent every STEP_DELAY ms, so from 0 it
	 * reports 10, 20 … 100 over about one second, or from 40 it reaches 100 after six steps.
	 */
	public boolean start(final int cityID) {
		if (city(cityID) == null || downloading.contains(cityID)) {
			return false;
		}
		if (prefs().getInt("ratio" + cityID, -1) >= 100) {
			return false;
		}
		prefs().edit().putInt("ratio" + cityID, Math.max(0, prefs().getInt("ratio" + cityID, 0))).commit();
		downloading.add(cityID);
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!downloading.contains(cityID)) {
					return;
				}
				int ratio = Math.min(100, prefs().getInt("ratio" + cityID, 0) + STEP);
				prefs().edit().putInt("ratio" + cityID, ratio).commit();
				if (ratio >= 100) {
					downloading.remove(Integer.valueOf(cityID));
				} else {
					handler.postDelayed(this, STEP_DELAY);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			}
		}, STEP_DELAY);
		return true;
	}

	public boolean remove(int cityID) {
		boolean had = prefs().contains("ratio" + cityID);
		downloading.remove(Integer.valueOf(cityID));
		prefs().edit().remove("ratio" + cityID).commit();
		return had;
	}

	public void destroy() {
		downloading.clear();
		listener = null;
	}

	SharedPreferences prefs() {
		return SDKInitializer.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static Object[] city(int cityID) {
		for (Object[] city : CITIES) {
			if ((Integer) city[0] == cityID) {
				return city;
			}
		}
		return null;
	}

	// 离坐标最近的城市中心所在的城市（反地理编码用）
	public static String nearestCityName(LatLng point) {
		String name = null;
		double best = Double.MAX_VALUE;
		for (Object[] city : CITIES) {
			double d = DistanceUtil.getDistance(point, new LatLng((Double) city[3], (Double) city[4]));
			if (d < best) {
				best = d;
				name = (String) city[1];
			}
		}
		return name;
	}
}
