/*
 * A ScrollView with only the inflation constructor, so it can be used from XML layouts but adds no
 * behavior.
 */
package com.prinefen.pononline.baidu.flingpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 菜单页的滚动视图
 */
public class DefinedScrollView extends ScrollView {

	public DefinedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
