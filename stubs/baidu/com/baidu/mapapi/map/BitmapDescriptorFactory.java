// 替身：百度地图 SDK 的 BitmapDescriptorFactory（由资源、资源文件或视图生成图标）。
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	// 路线覆盖物的图标，不保存文件名
	public static BitmapDescriptor fromAssetWithDpi(String assetName) {
		return new BitmapDescriptor(0, null);
	}

	// 把视图量好、排好后画成位图，之后视图再变也不影响图标
	public static BitmapDescriptor fromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		BitmapDescriptor descriptor = new BitmapDescriptor(0, bitmap);
		descriptor.view = view;
		return descriptor;
	}
}
