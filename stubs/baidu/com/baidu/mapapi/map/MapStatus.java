// 替身：百度地图 SDK 的 MapStatus（地图状态：中心点、缩放级别、俯角）。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final LatLng target;
	public final float zoom;
	public final float overlook;

	MapStatus(LatLng target, float zoom, float overlook) {
		this.target = target;
		this.zoom = zoom;
		this.overlook = overlook;
	}

	// 只设置了的项才改变地图，其余保持当前状态
	public static class Builder {
		LatLng target;
		Float zoom;
		Float overlook;

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom == null ? Float.NaN : zoom, overlook == null ? Float.NaN : overlook);
		}
	}
}
