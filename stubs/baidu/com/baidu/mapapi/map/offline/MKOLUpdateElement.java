// 替身：百度地图 SDK 的 MKOLUpdateElement（一个城市离线地图的下载状态：进度百分比、状态、已下载和总大小）。
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public long size;
	public long serversize;
}
