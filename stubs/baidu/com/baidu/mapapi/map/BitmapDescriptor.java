// 替身：百度地图 SDK 的 BitmapDescriptor（覆盖物图标：保存资源 id 或视图画成的位图和该视图）。
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;
	View view;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public int getResourceId() {
		return resourceId;
	}
}
