/*
 * Opens the report screen TableActivity from the warning page reached through device 1's menu,
 * where line n starts the report with type n as a string extra. Helpers fill the start and end
 * fields through the date-time picker dialog, click query or paging buttons and wait until the
 * loading bar is hidden. Types 1, 2 and 8 are queried over picked times, and types 3 to 7 load as
 * they open. Assertions read the page label and adapter rows built from the stub server's seed
 * data.
 */
package com.prinefen.pononline.baidu.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.ServerTestBase;
import com.prinefen.pononline.baidu.setting.WarnMessageActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TableActivityTest extends ServerTestBase {

	/**
	 * Index type-1 gives the warning line that opens report type.
	 */
	private static final int[] LINES = { R.id.warn_line1, R.id.warn_line2, R.id.warn_line3, R.id.warn_line4,
			R.id.warn_line5, R.id.warn_line6, R.id.warn_line7, R.id.warn_line8 };

	/** demo 选中设备 1，从菜单打开预警信息 */
	private WarnMessageActivity warn() {
		return Robolectric.buildActivity(WarnMessageActivity.class, fromMenu(1, R.id.police_content)).setup().get();
	}

	/** 预警信息界面第 type 行打开报表的 Intent */
	private Intent table(int type) {
		WarnMessageActivity warn = warn();
		warn.findViewById(LINES[type - 1]).performClick();
		return shadowOf(warn).getNextStartedActivity();
	}

	private TableActivity open(int type) {
		return Robolectric.buildActivity(TableActivity.class, table(type)).setup().get();
	}

	/** 用 MyDatePicker 给时间框选定时间 */
	private static void pick(TableActivity a, int field, Calendar c) {
		a.findViewById(field).performClick();
		// The time field opens a dialog holding a DatePicker and a TimePicker; OK writes the
		// picked minute with seconds as 00, as mileageTotalForPickedTimes checks.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		TimePicker t = (TimePicker) d.findViewById(R.id.timepicker);
		t.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		t.setCurrentMinute(c.get(Calendar.MINUTE));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the OK button before the caller reads the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar hoursAgo(int hours) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -hours);
		return c;
	}

	/** 点击后等到加载条消失 */
	private static void clickAndWait(TableActivity a, int id) {
		a.findViewById(id).performClick();
		waitUntil(() -> a.findViewById(R.id.loading_table).getVisibility() != View.VISIBLE);
	}

	/** 页码标签 */
	private static String page(TableActivity a) {
		return text(a, R.id.table_page_content);
	}

	private static ListView list(TableActivity a) {
		return (ListView) a.findViewById(R.id.row_list);
	}

	@Test
	public void eachLineOpensItsTable() {
		WarnMessageActivity warn = warn();
		for (int i = 0; i < LINES.length; i++) {
			warn.findViewById(LINES[i]).performClick();
			Intent next = shadowOf(warn).getNextStartedActivity();
			assertEquals(TableActivity.class.getName(), next.getComponent().getClassName());
			assertEquals((i + 1) + "", next.getStringExtra("type"));
		}
	}

	@Test
	public void mileageTotalForPickedTimes() {
		TableActivity a = open(1);
		EditText start = (EditText) a.findViewById(R.id.start_time);
		start.setText("");
		a.findViewById(R.id.query_tabinfo).performClick();
		assertEquals("请选择时间!", toast());

		// 种子里 1 天前和 2 天前的两条在这段里，现在的那条不在
		Calendar c = hoursAgo(60);
		// Sixty to twelve hours ago covers the seed rows 24 and 48 hours old and leaves out the
		// current one.
		pick(a, R.id.start_time, c);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(c.getTime()), start.getText() + "");
		pick(a, R.id.end_time, hoursAgo(12));
		clickAndWait(a, R.id.query_tabinfo);
		View row = list(a).getAdapter().getView(0, null, list(a));
		assertEquals("车辆01", text(row, R.id.row_first2));
		assertEquals(imei(1), text(row, R.id.row_second2));
		// 93.50 is the expected mileage total of those two rows.
		assertEquals("93.50", text(row, R.id.row_third2));
	}

	@Test
	public void stayStationsAndHistoryAlarmsForPickedTimes() {
		TableActivity alarms = open(8);
		pick(alarms, R.id.start_time, hoursAgo(72));
		clickAndWait(alarms, R.id.query_tabinfo);
		assertTrue(page(alarms).startsWith("1/"));
		assertEquals("车辆01", text(list(alarms).getAdapter().getView(0, null, list(alarms)), R.id.row_first));

		// 停靠站翻页仍按所选的时间段查询
		TableActivity stays = open(2);
		pick(stays, R.id.start_time, hoursAgo(72));
		clickAndWait(stays, R.id.query_tabinfo);
		// The stay report has two pages from three days ago, and the next page must keep the same
		// start time.
		assertEquals("1/2", page(stays));
		clickAndWait(stays, R.id.table_next_page);
		assertEquals("2/2", page(stays));
		assertEquals(View.VISIBLE, list(stays).getVisibility());
	}

	// 翻到第二页后再查询，从第一页重新开始：历史报警（8）和停靠站（2）
	@Test
	public void historyQueryAfterPagingStartsAtFirstPage() {
		queryAfterPaging(8);
	}

	@Test
	public void stayQueryAfterPagingStartsAtFirstPage() {
		queryAfterPaging(2);
	}

	private void queryAfterPaging(int type) {
		TableActivity a = open(type);
		pick(a, R.id.start_time, hoursAgo(200));
		clickAndWait(a, R.id.query_tabinfo);
		assertEquals("1/2", page(a));
		clickAndWait(a, R.id.table_next_page);
		// A new query after reaching page 2 must restart at page 1, and paging must still reach
		// 2/2.
		clickAndWait(a, R.id.query_tabinfo);
		assertEquals("1/2", page(a));
		clickAndWait(a, R.id.table_next_page);
		assertEquals("2/2", page(a));
	}

	@Test
	public void periodTablesShowCountAndFirstPage() {
		Calendar monday = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (day+5)%7 is the days since
		// Monday: Wednesday (4) gives 2, Sunday (1) gives 6, Monday (2) gives 0.
		monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		// 超速、围栏报警不分时段；今日、本周、本月报警的第一页和最后一页都在时段里
		String[] from = { "", "", day.format(Calendar.getInstance().getTime()), day.format(monday.getTime()),
				new SimpleDateFormat("yyyy-MM-01 00:00:00").format(Calendar.getInstance().getTime()) };
		// from[type-3] is the lower bound for types 3 to 7; the empty string for types 3 and 4
		// lets every row pass.
		for (int type = 3; type <= 7; type++) {
			TableActivity a = open(type);
			waitUntil(() -> a.findViewById(R.id.loading_table).getVisibility() != View.VISIBLE);
			assertTrue(list(a).getAdapter().getCount() > 0);
			assertTrue(page(a).startsWith("1/"));
			rowsFrom(a, from[type - 3]);
			clickAndWait(a, R.id.table_last_page);
			rowsFrom(a, from[type - 3]);
		}
	}

	/** 当前页各行的时间都不早于 from */
	private static void rowsFrom(TableActivity a, String from) {
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			Object dt = ((Map<?, ?>) list(a).getAdapter().getItem(i)).get("CreateDt");
			// Plain string comparison works because both sides use the fixed-width yyyy-MM-dd
			// HH:mm:ss form; rows without CreateDt pass.
			assertTrue(dt + " 早于 " + from, dt == null || dt.toString().compareTo(from) >= 0);
		}
	}

	@Test
	public void pagesAndRowDetails() {
		TableActivity a = open(3);
		waitUntil(() -> a.findViewById(R.id.loading_table).getVisibility() != View.VISIBLE);
		assertEquals("1/2", page(a));
		// The first row's more button opens a detail dialog showing the device name label and
		// value.
		list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.show_more_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("设备名称:  ", text(d, R.id.tab_line1_text));
		assertEquals("车辆01", text(d, R.id.tab_line1_content));

		clickAndWait(a, R.id.table_next_page);
		assertEquals("2/2", page(a));
		clickAndWait(a, R.id.table_first_page);
		assertEquals("1/2", page(a));
		clickAndWait(a, R.id.table_last_page);
		assertEquals("2/2", page(a));
		clickAndWait(a, R.id.table_before_page);
		assertEquals("1/2", page(a));
	}

	@Test
	public void pagingStopsAtBothEnds() {
		TableActivity a = open(3);
		waitUntil(() -> a.findViewById(R.id.loading_table).getVisibility() != View.VISIBLE);
		// No wait is needed at either end: the screen shows a toast, and the label stays at the
		// page it was on.
		a.findViewById(R.id.table_first_page).performClick();
		assertEquals("当前位置即为首页！", toast());
		a.findViewById(R.id.table_before_page).performClick();
		assertEquals("当前页码是第一页！", toast());
		clickAndWait(a, R.id.table_last_page);
		a.findViewById(R.id.table_next_page).performClick();
		assertEquals("当前页码是最后一页！", toast());
		a.findViewById(R.id.table_last_page).performClick();
		assertEquals("当前位置为最末的位置！", toast());
		assertEquals("2/2", page(a));
	}

	@Test
	public void noRowsOffersRefresh() throws Exception {
		Intent fenceAlarms = table(4);
		stopService();
		TableActivity a = Robolectric.buildActivity(TableActivity.class, fenceAlarms).setup().get();
		// 两个请求（条数和第一页）都失败后再看界面
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so this latch task finishes only
		// after tasks queued before it; the test relies on both requests having gone through it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有获取到数据！", text(a, R.id.data_failed));
		assertEquals(View.VISIBLE, a.findViewById(R.id.click_fresh).getVisibility());

		// Restarted on the same port and stored in server so the @After hook stops it.
		server = TrackingServer.start(8080);
		// Refresh repeats the load with the server back, filling the list and hiding the refresh
		// link.
		clickAndWait(a, R.id.click_fresh);
		assertTrue(list(a).getAdapter().getCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.click_fresh).getVisibility());
	}
}
