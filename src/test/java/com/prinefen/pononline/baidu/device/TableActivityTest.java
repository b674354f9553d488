package com.prinefen.pononline.baidu.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.setting.TableTestBase;
import com.prinefen.pononline.baidu.setting.WarnMessageActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
public class TableActivityTest extends TableTestBase {

	private static final int[] LINES = { R.id.warn_line1, R.id.warn_line2, R.id.warn_line3, R.id.warn_line4,
			R.id.warn_line5, R.id.warn_line6, R.id.warn_line7, R.id.warn_line8 };

	/** 从预警信息界面打开第 type 张报表 */
	private static TableActivity open(int type) {
		WarnMessageActivity warn = Robolectric.buildActivity(WarnMessageActivity.class, warnIntent()).setup().get();
		warn.findViewById(LINES[type - 1]).performClick();
		return Robolectric.buildActivity(TableActivity.class, shadowOf(warn).getNextStartedActivity()).setup()
				.get();
	}

	/** 用 MyDatePicker 给时间框选定时间 */
	private static void pick(TableActivity a, int field, Calendar c) {
		a.findViewById(field).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		TimePicker t = (TimePicker) d.findViewById(R.id.timepicker);
		t.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		t.setCurrentMinute(c.get(Calendar.MINUTE));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	/** 点击后等到加载条消失 */
	private static void clickAndWait(TableActivity a, int id) {
		a.findViewById(id).performClick();
		waitUntil(() -> a.findViewById(R.id.loading_table).getVisibility() != View.VISIBLE);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText() + "";
	}

	/** 页码标签 */
	private static String page(TableActivity a) {
		return ((TextView) a.findViewById(R.id.table_page_content)).getText() + "";
	}

	private static ListView list(TableActivity a) {
		return (ListView) a.findViewById(R.id.row_list);
	}

	@Test
	public void mileageTotalForPickedTimes() {
		TableActivity a = open(1);
		EditText start = (EditText) a.findViewById(R.id.start_time);
		start.setText("");
		a.findViewById(R.id.query_tabinfo).performClick();
		assertEquals("请选择时间!", toastText());

		Calendar c = daysAgo(2);
		pick(a, R.id.start_time, c);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(c.getTime()), start.getText() + "");
		clickAndWait(a, R.id.query_tabinfo);
		View row = list(a).getAdapter().getView(0, null, list(a));
		assertEquals("车辆01", text(row, R.id.row_first2));
		assertEquals(IMEI, text(row, R.id.row_second2));
		assertTrue(Double.parseDouble(text(row, R.id.row_third2)) > 0);
	}

	@Test
	public void stayStationsAndHistoryAlarmsForPickedTimes() {
		TableActivity alarms = open(8);
		pick(alarms, R.id.start_time, daysAgo(3));
		clickAndWait(alarms, R.id.query_tabinfo);
		assertTrue(page(alarms).startsWith("1/"));
		assertEquals("车辆01", text(list(alarms).getAdapter().getView(0, null, list(alarms)), R.id.row_first));

		// 停靠站翻页仍按所选的时间段查询
		TableActivity stays = open(2);
		pick(stays, R.id.start_time, daysAgo(3));
		clickAndWait(stays, R.id.query_tabinfo);
		assertEquals("1/2", page(stays));
		clickAndWait(stays, R.id.table_next_page);
		assertEquals("2/2", page(stays));
		assertEquals(View.VISIBLE, list(stays).getVisibility());
	}

	@Test
	public void periodTablesShowCountAndFirstPage() {
		for (int type = 3; type <= 7; type++) {
			TableActivity a = open(type);
			waitUntil(() -> a.findViewById(R.id.loading_table).getVisibility() != View.VISIBLE);
			assertEquals(View.VISIBLE, list(a).getVisibility());
			assertTrue(list(a).getAdapter().getCount() > 0);
			assertTrue(page(a).startsWith("1/"));
		}
	}

	@Test
	public void pagesAndRowDetails() {
		TableActivity a = open(3);
		waitUntil(() -> a.findViewById(R.id.loading_table).getVisibility() != View.VISIBLE);
		assertEquals("1/2", page(a));
		list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.show_more_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("设备名称:  ", text(d.getWindow().getDecorView(), R.id.tab_line1_text));
		assertEquals("车辆01", text(d.getWindow().getDecorView(), R.id.tab_line1_content));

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
		a.findViewById(R.id.table_first_page).performClick();
		assertEquals("当前位置即为首页！", toastText());
		a.findViewById(R.id.table_before_page).performClick();
		assertEquals("当前页码是第一页！", toastText());
		clickAndWait(a, R.id.table_last_page);
		a.findViewById(R.id.table_next_page).performClick();
		assertEquals("当前页码是最后一页！", toastText());
		a.findViewById(R.id.table_last_page).performClick();
		assertEquals("当前位置为最末的位置！", toastText());
		assertEquals("2/2", page(a));
	}

	@Test
	public void noRowsOffersRefresh() throws Exception {
		server.stop();
		TableActivity a = open(4);
		// 两个请求（条数和第一页）都失败后再看界面
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有获取到数据！", text(a.findViewById(R.id.data_failed), R.id.data_failed));
		assertEquals(View.VISIBLE, a.findViewById(R.id.click_fresh).getVisibility());

		server = TrackingServer.start(8080);
		clickAndWait(a, R.id.click_fresh);
		assertTrue(list(a).getAdapter().getCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.click_fresh).getVisibility());
	}
}
