/*
 * Reads the display width in pixels from the given context's resources on each call, without
 * caching it.
 */
package com.prinefen.pononline.baidu.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

	private Context context;

	public ScreenUtil(Context context) {
		this.context = context;
	}

	// 屏幕宽度(像素)
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
