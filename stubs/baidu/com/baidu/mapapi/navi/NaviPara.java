// 替身：百度地图 SDK 的 NaviPara（调起导航的起点、终点及其名称）。
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
