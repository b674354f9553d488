/*
 * Shows the rows of a cursor over the login table as a list, one inflated list_username_style row
 * per record. It also computes how wide a popup must be to fit the longest account. Columns are
 * looked up by name, so the cursor must carry user_account and login_type, as the SELECT * in
 * selectUserTable does.
 */
package com.prinefen.pononline.baidu.login;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;

/**
 * 已记录账户的列表：每行第0个子View是账户，第1个是登录方式("1"账号 "2"IMEI)
 */
public class UserAdapter extends CursorAdapter {

	private LayoutInflater inflater;

	public UserAdapter(Context context, Cursor c) {
		// false turns off auto-requery, so the list shows the cursor as given until it is swapped.
		super(context, c, false);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.list_username_style, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout layout = (LinearLayout) view;
		((TextView) layout.getChildAt(0)).setText(cursor.getString(cursor
				.getColumnIndex("user_account")));
		((TextView) layout.getChildAt(1)).setText(String.valueOf(cursor
				.getInt(cursor.getColumnIndex("login_type"))));
	}

	/**
	 * 弹出列表的宽度：最长账户的宽度加上行的内边距
	 */
	public int getTextWidth() {
		// A throwaway row, inflated without a parent and never attached, supplies the text paint
		// and paddings that real rows use.
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.list_username_style, null);
		TextView tv = (TextView) layout.getChildAt(0);
		float max = 0;
		Cursor c = getCursor();
		if (c.moveToFirst()) {
			do {
				max = Math.max(max, tv.getPaint().measureText(
						c.getString(c.getColumnIndex("user_account"))));
			} while (c.moveToNext());
		}
		// Fractional text widths are truncated before the paddings are added. Example: longest
		// account 120.7 px, row padding 8+8, text padding 4+4, giving 144. An empty cursor gives
		// only the paddings.
		return (int) max + layout.getPaddingLeft() + layout.getPaddingRight()
				+ tv.getPaddingLeft() + tv.getPaddingRight();
	}
}
