/*
 * Static debounce shared by every caller: a click within 800 ms of the last accepted one is
 * rejected.
 */
package com.prinefen.pononline.baidu.utils;

/**
 * 防止重复点击
 */
public class Utils {

	private static long lastClickTime;

	/**
	 * 距上次点击不到800毫秒时为重复点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected click does not move lastClickTime. Example: accepted at t, then t+500
		// rejected, then t+900 accepted. A clock that moved backwards gives timeD <= 0, which is
		// accepted.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
