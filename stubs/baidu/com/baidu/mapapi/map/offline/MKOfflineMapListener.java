// 替身：百度地图 SDK 的 MKOfflineMapListener（接收离线地图下载进度等事件）。
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);
}
