/*
 * Keeps one row of device details per ImeiNo in detail_table, on a database handle that the caller
 * opens and closes. onCreate must run before the other calls on a new database. Insert overwrites
 * any row with the same ImeiNo, and select rebuilds a DeviceDetails from the stored row.
 */
package com.prinefen.pononline.baidu.device;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 设备资料表操作：每台设备一行
 */
public class DetailSqlOperat {

	private SQLiteDatabase db;

	public DetailSqlOperat(SQLiteDatabase db) {
		this.db = db;
	}

	/** 创建设备资料表 */
	public void onCreate() {
		db.execSQL("CREATE TABLE IF NOT EXISTS detail_table (ImeiNo TEXT PRIMARY KEY, TerTypeID TEXT, TerName TEXT, "
				+ "TerType TEXT, RegDt INTEGER, ExpirationDt INTEGER, GuardianNo TEXT, SimNo TEXT, ContactTel TEXT)");
	}

	/** 保存设备资料，已有时替换 */
	public void insertDetailTable(DeviceDetails d) {
		// INSERT OR REPLACE on the ImeiNo primary key keeps at most one row per device, so a fresh
		// fetch replaces the old row.
		db.execSQL("INSERT OR REPLACE INTO detail_table (ImeiNo, TerTypeID, TerName, TerType, RegDt, ExpirationDt, "
				+ "GuardianNo, SimNo, ContactTel) VALUES (?,?,?,?,?,?,?,?,?)",
				new Object[] { d.getImeiNo(), d.getTerTypeID(), d.getTerName(), d.getTerType(), d.getRegDt(),
						d.getExpirationDt(), d.getGuardianNo(), d.getSimNo(), d.getContactTel() });
	}

	/** 查询设备资料，没有时返回null */
	public DeviceDetails selectDetailTable(String imeiNo) {
		DeviceDetails d = null;
		Cursor cursor = db.rawQuery("SELECT TerTypeID, TerName, TerType, RegDt, ExpirationDt, GuardianNo, SimNo, ContactTel "
				+ "FROM detail_table WHERE ImeiNo = ?", new String[] { imeiNo });
		// Column indexes follow the SELECT list, not the table order, and ImeiNo is taken from the
		// argument.
		if (cursor.moveToFirst()) {
			d = new DeviceDetails();
			d.setImeiNo(imeiNo);
			d.setTerTypeID(cursor.getString(0));
			d.setTerName(cursor.getString(1));
			d.setTerType(cursor.getString(2));
			d.setRegDt(cursor.getLong(3));
			d.setExpirationDt(cursor.getLong(4));
			d.setGuardianNo(cursor.getString(5));
			d.setSimNo(cursor.getString(6));
			d.setContactTel(cursor.getString(7));
		}
		cursor.close();
		return d;
	}
}
