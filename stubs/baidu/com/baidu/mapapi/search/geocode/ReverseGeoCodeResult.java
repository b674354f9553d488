// 替身：百度地图 SDK 的 ReverseGeoCodeResult（反地理编码结果：地址、城市和坐标）。
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	String address;
	LatLng location;
	final AddressComponent addressDetail = new AddressComponent();

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
