/*
 * Caches device rows in device_table, on a database handle owned by the caller, and reads them
 * back one page at a time. values maps every Device field to a column, so insert and update write
 * the same set of columns. selectDeviceTableByPage rebuilds Device objects in insertion order,
 * using the AUTOINCREMENT _id. onCreate must run first on a new database, and onDelete empties the
 * table.
 */
package com.prinefen.pononline.baidu.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 设备列表缓存表的操作：登录时存入第一页设备，列表界面从中取数据显示
 */
public class DeviceSqlOperat {

	private static final String TABLE = "device_table";

	private SQLiteDatabase db;

	public DeviceSqlOperat(SQLiteDatabase db) {
		this.db = db;
	}

	// 建表
	public void onCreate() {
		// _id gives a stable insertion order for paging. terId and imeiNo are not unique, so only
		// checking first with checkDeviceIdExist keeps a device from being stored twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, terId INTEGER, imeiNo TEXT,"
				+ " terName TEXT, terTypeID INTEGER, terTypeName TEXT, locateType TEXT,"
				+ " address TEXT, lon REAL, lat REAL, stopDt TEXT, follow INTEGER, rate REAL,"
				+ " powerRate INTEGER, terUseStatuse INTEGER, alarmContent TEXT, alarmDt INTEGER,"
				+ " createDt INTEGER, expirationDT INTEGER, lastCmdDt INTEGER)");
	}

	// 清空设备记录(换账号登录时)
	public void onDelete() {
		db.execSQL("DELETE FROM " + TABLE);
	}

	// 设备是否已记录
	public boolean checkDeviceIdExist(int terId) {
		// The int is bound as a string, and SQLite converts it by the INTEGER affinity of terId
		// before comparing.
		Cursor c = db.rawQuery("SELECT _id FROM " + TABLE + " WHERE terId = ?",
				new String[] { "" + terId });
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	// 设备各列的值
	private ContentValues values(Device device) {
		ContentValues v = new ContentValues();
		v.put("terId", device.getTerId());
		v.put("imeiNo", device.getImeiNo());
		v.put("terName", device.getTerName());
		v.put("terTypeID", device.getTerTypeID());
		v.put("terTypeName", device.getTerTypeName());
		v.put("locateType", device.getLocateType());
		v.put("address", device.getAddress());
		v.put("lon", device.getLon());
		v.put("lat", device.getLat());
		v.put("stopDt", device.getStopDt());
		v.put("follow", device.getFollow());
		v.put("rate", device.getRate());
		v.put("powerRate", device.getPowerRate());
		v.put("terUseStatuse", device.getTerUseStatuse());
		v.put("alarmContent", device.getAlarmContent());
		v.put("alarmDt", device.getAlarmDt());
		v.put("createDt", device.getCreateDt());
		v.put("expirationDT", device.getExpirationDT());
		v.put("lastCmdDt", device.getLastCmdDt());
		return v;
	}

	public void insertDeviceTable(Device device) {
		// Always adds a new row, even when the same device is already stored.
		db.insert(TABLE, null, values(device));
	}

	// 按IMEI号更新设备记录
	public void updateDeviceTable(String imeiNo, Device device) {
		// Updates every row with this IMEI, including the terId and imeiNo columns, which are
		// taken from the Device.
		db.update(TABLE, values(device), "imeiNo = ?", new String[] { imeiNo });
	}

	/**
	 * 按页取设备，page 从 1 起
	 */
	public ArrayList<Device> selectDeviceTableByPage(int page, int pageSize) {
		ArrayList<Device> list = new ArrayList<Device>();
		// Pages start at 1, so page 3 with a size of 10 gives OFFSET 20, which is rows 21 to 30.
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE + " ORDER BY _id LIMIT ? OFFSET ?",
				new String[] { "" + pageSize, "" + (page - 1) * pageSize });
		// An empty table or a page past the end returns an empty list.
		while (c.moveToNext()) {
			Device device = new Device();
			// Columns are looked up by name, so a change in table column order does not affect
			// this mapping.
			device.setTerId(c.getInt(c.getColumnIndex("terId")));
			device.setImeiNo(c.getString(c.getColumnIndex("imeiNo")));
			device.setTerName(c.getString(c.getColumnIndex("terName")));
			device.setTerTypeID(c.getInt(c.getColumnIndex("terTypeID")));
			device.setTerTypeName(c.getString(c.getColumnIndex("terTypeName")));
			device.setLocateType(c.getString(c.getColumnIndex("locateType")));
			device.setAddress(c.getString(c.getColumnIndex("address")));
			device.setLon(c.getDouble(c.getColumnIndex("lon")));
			device.setLat(c.getDouble(c.getColumnIndex("lat")));
			device.setStopDt(c.getString(c.getColumnIndex("stopDt")));
			device.setFollow(c.getInt(c.getColumnIndex("follow")));
			device.setRate(c.getFloat(c.getColumnIndex("rate")));
			device.setPowerRate(c.getInt(c.getColumnIndex("powerRate")));
			device.setTerUseStatuse(c.getInt(c.getColumnIndex("terUseStatuse")));
			device.setAlarmContent(c.getString(c.getColumnIndex("alarmContent")));
			device.setAlarmDt(c.getLong(c.getColumnIndex("alarmDt")));
			device.setCreateDt(c.getLong(c.getColumnIndex("createDt")));
			device.setExpirationDT(c.getLong(c.getColumnIndex("expirationDT")));
			device.setLastCmdDt(c.getLong(c.getColumnIndex("lastCmdDt")));
			list.add(device);
		}
		c.close();
		return list;
	}
}
