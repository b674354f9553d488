// 替身：百度地图 SDK 的 OverlayOptions（覆盖物的选项，由 BaiduMap.addOverlay 生成覆盖物）。
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay build();
}
