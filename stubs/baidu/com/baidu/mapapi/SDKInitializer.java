// 替身：百度地图 SDK 的 SDKInitializer（初始化地图 SDK，这里只保存应用上下文）。
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static Context context;

	// 替身内部（离线地图）用来保存状态
	public static Context getContext() {
		return context;
	}

	/**
	 * Only stores the application context, whereas the SDK's initializer also loads its native map
	 * engine.
	 */
	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
