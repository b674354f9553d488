// 替身：百度地图 SDK 的 GeoCoder（反地理编码：由坐标算出所在城市（最近的城市中心）和地址，在主线程交给监听；destroy 后不再交出结果）。
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

	OnGetGeoCoderResultListener listener;
	final Handler handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (listener == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (option == null || option.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.location = option.location;
			result.addressDetail.city = MKOfflineMap.nearestCityName(option.location);
			// The address is only the city name and the coordinates, whereas the SDK's service
			// returns a street-level address.
			result.address = String.format(Locale.US, "%s(北纬%.5f,东经%.5f)", result.addressDetail.city,
					option.location.latitude, option.location.longitude);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
