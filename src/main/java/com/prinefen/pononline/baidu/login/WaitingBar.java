/*
 * Draws five dots in a row and lights one at a time, moving the lit dot every 200 ms by reposting
 * a Runnable on the view's handler. The loop runs only while the view is visible. It is removed on
 * every visibility change and on detach, so callbacks never pile up.
 */
package com.prinefen.pononline.baidu.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 登录等待条：一排圆点，亮点依次移动
 */
public class WaitingBar extends View {

	private static final int DOTS = 5;
	private static final int DELAY = 200;

	private int index = 0;// 当前亮点
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable step = new Runnable() {
		@Override
		public void run() {
			// Wraps from 4 back to 0.
			index = (index + 1) % DOTS;
			invalidate();
			postDelayed(this, DELAY);
		}
	};

	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Removing first keeps at most one pending step, even when this fires several times with
		// VISIBLE.
		removeCallbacks(step);
		// changedView may be an ancestor, so this view's own visibility is checked too.
		if (visibility == VISIBLE && getVisibility() == VISIBLE) {
			postDelayed(step, DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(step);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getWidth() / (float) DOTS;
		// Example: a 200x40 view gives cells 40 wide and a radius of min(40, 40) / 4 = 10.
		float radius = Math.min(cell, getHeight()) / 4;
		for (int i = 0; i < DOTS; i++) {
			paint.setColor(i == index ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
		}
	}
}
