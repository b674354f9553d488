// 替身：百度地图 SDK 的 MapPoi（地图底图上被点到的兴趣点）。
package com.baidu.mapapi.map;

/**
 * Empty here, while the SDK's MapPoi carries the tapped point's name and position.
 */
public class MapPoi {
}
