/*
 * Opens, or creates, the private pononline.db file. createDB must be called before db is used, and
 * on failure db stays null.
 */
package com.prinefen.pononline.baidu.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库帮助类：打开应用的数据库，各表由 ...SqlOperat 在 onCreate() 中创建
 */
public class SqliteUtils {

	private static final String DB_NAME = "pononline.db";

	private Context context;
	public SQLiteDatabase db;

	public SqliteUtils(Context context) {
		this.context = context;
	}

	/**
	 * 打开(不存在时创建)数据库
	 */
	public void createDB() {
		try {
			db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			e.printStackTrace();
			db = null;
		}
	}
}
