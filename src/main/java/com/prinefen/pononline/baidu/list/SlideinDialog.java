/*
 * Dialog pinned to the top-right corner whose width and height can be set after it is created; the
 * slide animation comes from the theme passed in.
 */
package com.prinefen.pononline.baidu.list;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从屏幕右侧滑入的对话框(动画由主题 AnimationSlidein 给出)
 */
public class SlideinDialog extends Dialog {

	public SlideinDialog(Context context, int theme) {
		super(context, theme);
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
	}

	// 设置宽度
	public void setWidth(int width) {
		Window window = getWindow();
		// The window's attributes are read, changed and passed back through setAttributes, which
		// applies the new width.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		window.setAttributes(params);
	}

	// 设置高度
	public void setHeight(int height) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = height;
		window.setAttributes(params);
	}
}
