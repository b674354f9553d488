// 替身：百度地图 SDK 的 MKOLSearchRecord（一个可下载离线地图的城市：编号、名称、数据大小）。
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {

	public int cityID;
	public String cityName;
	public long size;
}
