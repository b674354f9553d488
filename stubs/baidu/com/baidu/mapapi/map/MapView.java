// 替身：百度地图 SDK 的 MapView（地图视图：一个带缩放按钮 ZoomControls 子视图的 FrameLayout，持有一个 BaiduMap）。
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		// The buttons get no click listeners here, so they never change the map's zoom as the
		// SDK's buttons do.
		ZoomControls zoomControls = new ZoomControls(context);
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	// 不画地图，没有要暂停、恢复或释放的
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
