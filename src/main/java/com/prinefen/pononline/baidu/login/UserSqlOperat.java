package com.prinefen.pononline.baidu.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 登录账户表的操作
 */
public class UserSqlOperat {

	private static final String TABLE = "user_table";

	private SQLiteDatabase db;

	public UserSqlOperat(SQLiteDatabase db) {
		this.db = db;
	}

	// 建表
	public void onCreate() {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_type INTEGER,"
				+ " user_account TEXT, user_imei TEXT, user_pwd TEXT, user_id TEXT,"
				+ " login_time INTEGER, flag INTEGER)");
	}

	// 所有账户，最近登录的在前
	public Cursor selectUserTable() {
		return db.rawQuery("SELECT * FROM " + TABLE + " ORDER BY login_time DESC", null);
	}

	// 最近登录的账户，表为空时返回空账户
	public User getNewestUser() {
		User user = new User(0, "", "", "", "", 0, 0);
		Cursor c = selectUserTable();
		if (c.moveToFirst()) {
			user = new User(c.getInt(c.getColumnIndex("login_type")),
					c.getString(c.getColumnIndex("user_account")),
					c.getString(c.getColumnIndex("user_imei")),
					c.getString(c.getColumnIndex("user_pwd")),
					c.getString(c.getColumnIndex("user_id")),
					c.getLong(c.getColumnIndex("login_time")),
					c.getInt(c.getColumnIndex("flag")));
		}
		c.close();
		return user;
	}

	// 账户是否已记录
	public boolean checkUserIdExist(String account) {
		Cursor c = db.rawQuery("SELECT _id FROM " + TABLE + " WHERE user_account = ?",
				new String[] { account });
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	public void insertUserTable(User user) {
		db.execSQL("INSERT INTO " + TABLE
				+ " (login_type, user_account, user_imei, user_pwd, user_id, login_time, flag)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { user.getLogin_type(), user.getUser_account(),
						user.getUser_imei(), user.getUser_pwd(), user.getUser_id(),
						user.getLogin_time(), user.getFlag() });
	}

	public void updateUserTable(User user) {
		db.execSQL("UPDATE " + TABLE
				+ " SET login_type = ?, user_imei = ?, user_pwd = ?, user_id = ?, login_time = ?, flag = ?"
				+ " WHERE user_account = ?",
				new Object[] { user.getLogin_type(), user.getUser_imei(),
						user.getUser_pwd(), user.getUser_id(), user.getLogin_time(),
						user.getFlag(), user.getUser_account() });
	}
}
