/*
 * Wraps an already open database for user_table, the remembered logins. onCreate must run before
 * the other calls. Rows are written by insert, or by an update keyed on the account, and read back
 * newest first by login_time. The schema puts no unique constraint on user_account, so
 * checkAccountExist is what lets a caller choose between insertUserTable and updateUserTable.
 */
package com.prinefen.pononline.baidu.login;

import android.content.ContentValues;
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
		// IF NOT EXISTS lets this run on every start without failing. The _id column is required
		// by CursorAdapter, which UserAdapter extends.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_type INTEGER,"
				+ " user_account TEXT, user_imei TEXT, user_pwd TEXT, user_id TEXT,"
				+ " login_time INTEGER, flag INTEGER)");
	}

	// 所有账户，最近登录的在前
	public Cursor selectUserTable() {
		// The caller owns the returned cursor and must close it.
		return db.rawQuery("SELECT * FROM " + TABLE + " ORDER BY login_time DESC", null);
	}

	// 最近登录的账户，表为空时返回空账户
	public User getNewestUser() {
		// Placeholder returned when the table is empty: login_type 0 and empty strings, so callers
		// never get null.
		User user = new User(0, "", "", "", "", 0, 0);
		Cursor c = selectUserTable();
		if (c.moveToFirst()) {
			// Only the first row, the one with the largest login_time, is read.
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
	public boolean checkAccountExist(String account) {
		Cursor c = db.rawQuery("SELECT _id FROM " + TABLE + " WHERE user_account = ?",
				new String[] { account });
		// Any number of matching rows, duplicates included, gives true.
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	// 账户各列的值
	private ContentValues values(User user) {
		ContentValues v = new ContentValues();
		v.put("login_type", user.getLogin_type());
		v.put("user_account", user.getUser_account());
		v.put("user_imei", user.getUser_imei());
		v.put("user_pwd", user.getUser_pwd());
		v.put("user_id", user.getUser_id());
		v.put("login_time", user.getLogin_time());
		v.put("flag", user.getFlag());
		return v;
	}

	public void insertUserTable(User user) {
		db.insert(TABLE, null, values(user));
	}

	public void updateUserTable(User user) {
		// Rewrites every row with this account, login_time included, so the account moves to the
		// top of selectUserTable. If no row matches, nothing is written.
		db.update(TABLE, values(user), "user_account = ?", new String[] { user.getUser_account() });
	}
}
