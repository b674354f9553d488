/*
 * Converts server time text to and from milliseconds and builds week and month boundary strings
 * for queries. Each call creates its own SimpleDateFormat in the default time zone, so no
 * formatter state is shared between calls or threads.
 */
package com.prinefen.pononline.baidu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 时间工具类：服务器时间文本与毫秒之间的转换，以及查询用的时间段
 */
public class TimeUtil {

	private static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_SHORT = "yyyy-MM-dd";

	/**
	 * 判断字符串是否全为数字
	 */
	public boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		// The * also matches the empty string, so "" counts as numeric; "-1" and "1.5" do not.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}

	/**
	 * 服务器返回的时间(日期和时间之间为T或空格)转为毫秒，无法解析时为0
	 */
	public long convertTimeToLong(String time) {
		if (time == null) {
			return 0;
		}
		// A T between date and time becomes a space. Below, everything from the first dot is
		// dropped, so fractional seconds are ignored.
		String str = time.trim().replace('T', ' ');
		int point = str.indexOf('.');
		// point > 0 rather than >= 0, so a leading dot is kept and the parse then fails.
		if (point > 0) {// 去掉毫秒部分
			str = str.substring(0, point);
		}
		try {
			// parse ignores text after the seconds, so a zone suffix is not applied and the time
			// is read in the device's zone. A date with no time fails and gives 0.
			return new SimpleDateFormat(FORMAT_LONG).parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 毫秒转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringFromLong(long time) {
		return new SimpleDateFormat(FORMAT_LONG).format(new Date(time));
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringDate() {
		return new SimpleDateFormat(FORMAT_LONG).format(new Date());
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public String getStringDateShort() {
		return new SimpleDateFormat(FORMAT_SHORT).format(new Date());
	}

	/**
	 * 本周周一
	 */
	private Calendar monday() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and MONDAY is 2. So Monday gives 0 and
		// Saturday 5, while Sunday gives -1, which is replaced by 6 to reach back to the previous
		// Monday.
		int day = c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (day < 0) {// 周日
			day = 6;
		}
		// add rolls across month and year boundaries.
		c.add(Calendar.DAY_OF_MONTH, -day);
		return c;
	}

	/**
	 * 某日的日期加上时分秒
	 */
	private String day(Calendar c, String time) {
		return new SimpleDateFormat(FORMAT_SHORT).format(c.getTime()) + time;
	}

	/**
	 * 本周开始时间(周一 00:00:00)
	 */
	public String getAWeekStartTime() {
		return day(monday(), " 00:00:00");
	}

	/**
	 * 本周结束时间(周日 23:59:59)
	 */
	public String getAWeekEndTime() {
		Calendar c = monday();
		// Monday plus 6 days is the Sunday of the same week.
		c.add(Calendar.DAY_OF_MONTH, 6);
		return day(c, " 23:59:59");
	}

	/**
	 * 本月开始时间(1日 00:00:00)
	 */
	public String getAMonthStartTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return day(c, " 00:00:00");
	}

	/**
	 * 本月结束时间(最后一日 23:59:59)
	 */
	public String getAMonthEndTime() {
		Calendar c = Calendar.getInstance();
		// getActualMaximum gives 28 to 31, depending on the month and leap year.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return day(c, " 23:59:59");
	}
}
