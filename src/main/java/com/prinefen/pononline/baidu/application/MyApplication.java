/*
 * Application object that exposes itself through a static instance and keeps the list of open
 * activities, which BaseActivity adds to and removes from; exit closes the given database and
 * finishes every listed activity.
 */
package com.prinefen.pononline.baidu.application;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

import com.prinefen.pononline.baidu.LogAppliction;
import com.prinefen.pononline.baidu.utils.SqliteUtils;

/**
 * 应用类：记录打开的界面，退出时关闭数据库并结束所有界面
 */
public class MyApplication extends LogAppliction {

	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// 添加Activity
	public void addActivity(Activity activity) {
		// Duplicates are skipped, so each activity appears once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	// 移除Activity
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public int getActivityListSize() {
		return activityList.size();
	}

	// 关闭数据库并结束所有Activity
	public void exit(SqliteUtils sqlUtil) {
		if (sqlUtil != null && sqlUtil.db != null) {
			sqlUtil.db.close();
		}
		// Iterates over a copy, so a removeActivity call during finishing cannot disturb the loop.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
