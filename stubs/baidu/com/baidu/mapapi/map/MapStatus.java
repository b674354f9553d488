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

	// 只设置俯角：中心点和缩放级别保持地图当前的
	public static class Builder {
		float overlook;

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, Float.NaN, overlook);
		}
	}
}
