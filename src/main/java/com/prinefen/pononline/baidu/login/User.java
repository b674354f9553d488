/*
 * Immutable record of one remembered login. UserSqlOperat.getNewestUser builds it from a
 * user_table row, and UserSqlOperat.values turns it back into column values; each field matches
 * one column of that table.
 */
package com.prinefen.pononline.baidu.login;

/**
 * 登录过的账户
 */
public class User {

	/**
	 * A value of 0 appears only in the placeholder that getNewestUser returns when the table is
	 * empty.
	 */
	private int login_type;// 1：账号登录 2：IMEI登录
	private String user_account;
	private String user_imei;
	private String user_pwd;
	private String user_id;
	private long login_time;
	private int flag;

	public User(int login_type, String user_account, String user_imei,
			String user_pwd, String user_id, long login_time, int flag) {
		this.login_type = login_type;
		this.user_account = user_account;
		this.user_imei = user_imei;
		this.user_pwd = user_pwd;
		this.user_id = user_id;
		this.login_time = login_time;
		this.flag = flag;
	}

	public int getLogin_type() {
		return login_type;
	}

	public String getUser_account() {
		return user_account;
	}

	public String getUser_imei() {
		return user_imei;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public String getUser_id() {
		return user_id;
	}

	public long getLogin_time() {
		return login_time;
	}

	public int getFlag() {
		return flag;
	}
}
