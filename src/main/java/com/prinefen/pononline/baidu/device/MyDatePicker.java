/*
 * Shows a dialog with a date picker and a 24-hour time picker, set from the text in an EditText,
 * and writes the chosen moment back as text through TimeUtil.getStringFromLong. The pickers are
 * kept in fields so that the confirm listener reads their values when the button is pressed. Each
 * call inflates a new layout and replaces both fields.
 */
package com.prinefen.pononline.baidu.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.utils.TimeUtil;

import java.util.Calendar;

/**
 * 日期时间选择对话框：日期和时间一起选，选定后以报表查询所用的 yyyy-MM-dd HH:mm:ss 写入输入框
 */
public class MyDatePicker {

	private Activity activity;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public MyDatePicker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 弹出选择框，初始值为输入框中的时间，没有或无法解析时为当前时间
	 *
	 * @param inputDate 写入所选时间的输入框
	 * @param second    写入时间的秒数(报表都传0，即整分钟)
	 */
	public void dateTimePicKDialog(final EditText inputDate, final int second) {
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);

		Calendar calendar = Calendar.getInstance();
		// Only a positive result replaces the current time as the starting value.
		long time = new TimeUtil().convertTimeToLong(inputDate.getText() + "");
		if (time > 0) {
			calendar.setTimeInMillis(time);
		}
		// Month is zero-based in both Calendar and DatePicker, so it passes through unchanged. No
		// change listener is needed because the values are read on confirm.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(activity).setTitle("请选择时间")
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar c = Calendar.getInstance();
						// Seconds come from the caller, not the picker, so picking 9:05 with
						// second 0 gives 9:05:00. set does not touch the milliseconds, which keep
						// the current time's value.
						c.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(), second);
						inputDate.setText(TimeUtil.getStringFromLong(c
								.getTimeInMillis()));
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
