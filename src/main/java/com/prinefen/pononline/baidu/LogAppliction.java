/*
 * On process start, initialises the shared AppLogHandler with the application context.
 */
package com.prinefen.pononline.baidu;

import android.app.Application;

import com.prinefen.pononline.baidu.application.AppLogHandler;

/** 
 *  日志收集
*/
public class LogAppliction extends Application{
	@Override
	public void onCreate() {
		super.onCreate();//必须调用此方法
		AppLogHandler.getInstance().init(getApplicationContext());
	}
}
