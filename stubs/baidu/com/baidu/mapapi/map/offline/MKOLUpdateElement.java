// 替身：百度地图 SDK 的 MKOLUpdateElement（一个城市离线地图的下载进度百分比）。
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public int ratio;
}
