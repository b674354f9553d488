// 替身：百度地图 SDK 的 BitmapDescriptor（覆盖物图标：保存资源 id 或视图画成的位图）。
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public int getResourceId() {
		return resourceId;
	}
}
