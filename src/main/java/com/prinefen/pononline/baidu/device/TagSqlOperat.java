/*
 * Reads and writes tag_table on a database handle owned by the caller. The table has no key, so a
 * fetch replaces the tags by calling onDelete and then the inserts. updateTagTable changes one
 * value, matched by TagCode and ImeiNo. getLastFreshTime returns the newest fetch stamp.
 */
package com.prinefen.pononline.baidu.device;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 标签表操作：保存当前设备的标签和获取时间
 */
public class TagSqlOperat {

	private SQLiteDatabase db;

	public TagSqlOperat(SQLiteDatabase db) {
		this.db = db;
	}

	/** 创建标签表 */
	public void onCreate() {
		db.execSQL("CREATE TABLE IF NOT EXISTS tag_table (ImeiNo TEXT, TagCode TEXT, TagName TEXT, "
				+ "TagValue TEXT, TerTagId TEXT, FreshTime INTEGER)");
	}

	/** 清空标签表 */
	public void onDelete() {
		// Removes the rows of every device, not only the current one.
		db.delete("tag_table", null, null);
	}

	/** 保存一个标签及其获取时间 */
	public void insertTagTable(Tag tag, long freshTime) {
		db.execSQL("INSERT INTO tag_table (ImeiNo, TagCode, TagName, TagValue, TerTagId, FreshTime) VALUES (?,?,?,?,?,?)",
				new Object[] { tag.getImeiNo(), tag.getTagCode(), tag.getTagName(), tag.getTagValue(), tag.getTerTagId(), freshTime });
	}

	/** 修改标签的值 */
	public void updateTagTable(String tagCode, Tag tag) {
		// Matches every row with this code and IMEI. The code comes from the argument, not from
		// the tag's own TagCode field.
		db.execSQL("UPDATE tag_table SET TagValue = ? WHERE TagCode = ? AND ImeiNo = ?",
				new Object[] { tag.getTagValue(), tagCode, tag.getImeiNo() });
	}

	/** 标签最后一次获取的时间，从未获取时为0 */
	public long getLastFreshTime() {
		long time = 0;
		Cursor cursor = db.rawQuery("SELECT MAX(FreshTime) FROM tag_table", null);
		// MAX over an empty table yields one NULL row, so the isNull check makes the result 0.
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}
}
