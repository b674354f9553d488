/*
 * Exercises the device-details flow against the stub server. The menu's details entry starts
 * DeviceInfoActivity, which forwards stored or freshly fetched details to DeviceActivity, or shows
 * a failure toast and finishes. Most tests open device 1 for demo through openDevice, wait for
 * DeviceActivity to sort tags into its order, switch and setting panels, then click rows and
 * confirm dialogs. Results are checked on screen and on the server, through remote or through
 * server.cmd, which holds the command recorded for a device and tag code.
 */
package com.prinefen.pononline.baidu.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.ServerTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 设备资料：从菜单的“设备资料”进入 DeviceInfoActivity，再到 DeviceActivity 的信息、指令、开关和设置
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest extends ServerTestBase {

	/** 按 intent 打开 DeviceInfoActivity，返回它交给 DeviceActivity 的 Intent（没有时为 null） */
	private static Intent info(Intent intent) {
		DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
		// DeviceInfoActivity finishes on success and on failure, so waiting on isFinishing covers
		// both; getNextStartedActivity is null when it started nothing.
		waitUntil(info::isFinishing);
		return shadowOf(info).getNextStartedActivity();
	}

	private ActivityController<DeviceActivity> controller;

	/** 按 intent 打开 DeviceActivity，等标签分到各面板 */
	private DeviceActivity show(Intent intent) {
		controller = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
		DeviceActivity a = controller.get();
		// The device layout is waited on as the sign that tags have been split into the panels, so
		// callers can read the lists at once.
		waitUntil(() -> a.findViewById(R.id.device_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	/** demo 选中设备 1，从菜单打开设备资料 */
	private DeviceActivity openDevice() {
		return show(info(fromMenu(1, R.id.device_detail)));
	}

	private static void click(DeviceActivity a, int id) {
		a.findViewById(id).performClick();
		// Advances the paused main looper clock by 100 ms so delayed work posted by the click runs
		// before the views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** “开通时间:  2025-...” 里标签后的值 */
	private static String value(String shown) {
		// Takes everything after the first double space: "设备名称:  车辆01" gives 车辆01. Without a
		// double space indexOf is -1 and the result starts at index 1.
		return shown.substring(shown.indexOf("  ") + 2);
	}

	private static ListView list(DeviceActivity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static List<String> codes(ListView lv) {
		List<String> l = new ArrayList<String>();
		Adapter ad = lv.getAdapter();
		// Reads the adapter, not child views, so rows scrolled off screen are included.
		for (int i = 0; i < ad.getCount(); i++) {
			l.add(((Tag) ad.getItem(i)).getTagCode());
		}
		return l;
	}

	private static CheckBox box(ListView lv, int row) {
		// Depends on the row layout: the row's second child is a LinearLayout whose first child is
		// the CheckBox; getChildAt counts only child views currently laid out.
		return (CheckBox) ((LinearLayout) ((LinearLayout) lv.getChildAt(row)).getChildAt(1)).getChildAt(0);
	}

	private static void tapSwitch(ListView lv, int row) {
		lv.performItemClick(lv.getChildAt(row), row, row);
	}

	/** 点开关面板的确定，再在对话框里确定，返回对话框 */
	private static Dialog confirmSwitches(DeviceActivity a) {
		click(a, R.id.switch_confirm_btn);
		Dialog d = ShadowDialog.getLatestDialog();
		// The panel's confirm button opens this dialog; its OK button sends the batch, and the
		// same dialog later shows the result text.
		d.findViewById(R.id.dialog_ok_btn).performClick();
		return d;
	}

	// 没有保存的资料时取 GetTerDetails，交给 DeviceActivity 显示服务上的资料和日期
	@Test
	public void detailsShownFromMenu() {
		Intent next = info(fromMenu(1, R.id.device_detail));
		assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
		DeviceActivity a = show(next);
		assertEquals("I M E I 号:  " + imei(1), text(a, R.id.device_imei_txt));
		assertEquals("设备名称:  车辆01", text(a, R.id.device_name_txt));
		// The service returns dates with a T between date and time while the screen shows a space,
		// so the T is replaced before comparing.
		String details = remote("GetTerDetails", "imeiNo", imei(1)).replaceAll("(\\d)T(\\d)", "$1 $2");
		assertTrue(details.contains("\"RegDt\":\"" + value(text(a, R.id.device_starttime_txt)) + "\""));
		assertTrue(details.contains("\"ExpirationDt\":\"" + value(text(a, R.id.device_servicetime_txt)) + "\""));
		assertEquals("监护人号码:  13800138001", text(a, R.id.device_guardian_txt));
		assertEquals("13900000001", value(text(a, R.id.device_llphone_txt)));
		// A year of 1970 would mean the refresh time was built from a zero timestamp.
		assertFalse(text(a, R.id.last_fresh_time).contains("1970"));
	}

	// 保存过的资料直接使用（服务断开也能打开）；刷新键带 isFresh 重新获取，获取失败则提示并关闭
	@Test
	public void storedDetailsUsedUnlessFresh() {
		Intent fromMenu = fromMenu(1, R.id.device_detail);
		DeviceActivity a = show(info(fromMenu));
		// With the server down the second open must still succeed, which shows it used the details
		// saved by the first.
		stopService();
		assertEquals("车辆01", info(fromMenu).getStringExtra("terName"));
		a.findViewById(R.id.fresh_btn).performClick();
		Intent fresh = shadowOf(a).getNextStartedActivity();
		assertTrue(fresh.getBooleanExtra("isFresh", false));
		// isFresh forces a new fetch, which fails with the server stopped, so no DeviceActivity is
		// started.
		assertNull(info(fresh));
		assertEquals("获取设备资料失败，请检查网络！", toast());
	}

	// 四个按钮一次只打开一个面板
	@Test
	public void buttonsOpenOnePanel() {
		DeviceActivity a = openDevice();
		click(a, R.id.device_order);
		assertEquals(View.VISIBLE, a.findViewById(R.id.device_order_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.device_info_layout).getVisibility());
		click(a, R.id.device_argument);
		assertEquals(View.VISIBLE, a.findViewById(R.id.device_argument_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.device_order_layout).getVisibility());
		click(a, R.id.device_argument);
		assertEquals(View.GONE, a.findViewById(R.id.device_argument_layout).getVisibility());
	}

	// checkTagAdding：不显示的标签、监护人号码、开关（名称截到逗号前）、设置和指令
	@Test
	public void tagsRoutedToPanels() {
		DeviceActivity a = openDevice();
		assertEquals(Arrays.asList("1032", "1042", "1049", "1069"), codes(list(a, R.id.device_order_list)));
		assertEquals(Arrays.asList("1019", "1020", "1021", "1058", "1071", "1080"), codes(list(a, R.id.device_switch_list)));
		assertEquals("震动报警开关", ((Tag) list(a, R.id.device_switch_list).getAdapter().getItem(0)).getTagName());
		assertEquals(Arrays.asList("1003", "1051", "1052", "1053", "1066", "1070", "1081", "1090"),
				codes(list(a, R.id.device_argument_list)));
	}

	// 点开关后确定，一次 SetTerTag 发出，提示成功，服务器和标签表都改了；服务拒绝时提示失败
	@Test
	public void switchBatchConfirmedOrRefused() {
		DeviceActivity a = openDevice();
		click(a, R.id.device_switch);
		ListView lv = list(a, R.id.device_switch_list);
		// Row 2 of the switch list is code 1021 (order 1019, 1020, 1021, ...), the tag the
		// GetSingleTertag check reads.
		tapSwitch(lv, 2);// 超速报警开关 0 -> 1
		assertTrue(box(lv, 2).isChecked());
		Dialog d = confirmSwitches(a);
		waitUntil(() -> "开关操作成功！".equals(text(d, R.id.dialog_text)));
		assertTrue(remote("GetSingleTertag", "imeiNo", imei(1), "tagCode", "1021").contains("\"TagValue\":\"1\""));
		assertTrue(box(lv, 2).isChecked());

		// 密码在别处改了，服务拒绝这一批
		remote("UpdatePassWord", "oldPassWord", "123456", "newPassWord", "abcdef");
		// The password was just changed on the server while the activity still sends 123456, so
		// this batch is refused; the change lasts only until the next test's fresh server.
		tapSwitch(lv, 0);// 1 -> 0
		Dialog f = confirmSwitches(a);
		waitUntil(() -> "开关操作失败，请检查网络！".equals(text(f, R.id.dialog_text)));
	}

	// 开关 1029 的指令和别的开关一样以 # 结束
	@Test
	public void switch1029CommandTerminated() {
		DeviceActivity a = show(info(fromMenu(3, R.id.device_detail)));
		click(a, R.id.device_switch);
		ListView lv = list(a, R.id.device_switch_list);
		// indexOf gives the row of code 1029 in device 3's switch list; the expected string is the
		// command the server recorded for that tag.
		tapSwitch(lv, codes(lv).indexOf("1029"));
		Dialog d = confirmSwitches(a);
		waitUntil(() -> "开关操作成功！".equals(text(d, R.id.dialog_text)));
		assertEquals("*MG2011AI(L1)#", server.cmd(3, 1029));
	}

	// 开关：取消和离开界面都还原勾选
	@Test
	public void switchChangesRestored() {
		DeviceActivity a = openDevice();
		click(a, R.id.device_switch);
		ListView lv = list(a, R.id.device_switch_list);
		tapSwitch(lv, 0);// 1 -> 0
		tapSwitch(lv, 2);// 0 -> 1
		tapSwitch(lv, 2);// 1 -> 0
		assertFalse(box(lv, 0).isChecked());
		click(a, R.id.switch_cancel_btn);// 还原并收起面板
		click(a, R.id.device_switch);
		assertTrue(box(lv, 0).isChecked());
		assertFalse(box(lv, 2).isChecked());

		tapSwitch(lv, 1);// 1 -> 0
		assertFalse(box(lv, 1).isChecked());
		// Pausing the activity must undo the unconfirmed change to row 1.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(box(lv, 1).isChecked());
	}

	/** 点面板里第 row 行的按钮，返回打开的对话框 */
	private static Dialog rowDialog(DeviceActivity a, int listId, int row) {
		list(a, listId).getChildAt(row).findViewById(R.id.tag_btn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	// 指令行发出 SetTerTag；设置行改设备名称（EditTerName），空名称不发送
	@Test
	public void orderAndSettingSent() {
		DeviceActivity a = openDevice();
		click(a, R.id.device_order);
		// Row 1 of the order list is code 1042, from the order 1032, 1042, 1049, 1069.
		Dialog d = rowDialog(a, R.id.device_order_list, 1);// 重启设备
		assertEquals("   重启设备，是否发送指令？", text(d, R.id.order_content));
		d.findViewById(R.id.edit_tag_ok_btn).performClick();
		waitUntil(() -> "设置指令成功！".equals(text(d, R.id.tag_show_msg)));

		click(a, R.id.device_argument);
		// Row 4 of the setting list is code 1066, from the order 1003, 1051, 1052, 1053, 1066, ...
		Dialog s = rowDialog(a, R.id.device_argument_list, 4);// 重新设置设备名称
		((EditText) s.findViewById(R.id.tag_line3_input)).setText("我的车");
		s.findViewById(R.id.edit_tag_ok_btn).performClick();
		waitUntil(() -> "修改设置内容成功！".equals(text(s, R.id.tag_show_msg)));
		assertTrue(remote("GetTerDetails", "imeiNo", imei(1)).contains("\"TerName\":\"我的车\""));

		// Opened again without typing a name; OK leaves the edit layout visible, as nothing may be
		// sent for an empty name.
		Dialog e = rowDialog(a, R.id.device_argument_list, 4);
		e.findViewById(R.id.edit_tag_ok_btn).performClick();
		assertEquals(View.VISIBLE, e.findViewById(R.id.imagebtn_edit_tag_layout).getVisibility());
	}

	/** 设备 terId 设置面板里代码 code 的行：打开对话框，在 ids 输入框里依次填 texts，确定后等到成功 */
	private void setting(int terId, String code, int[] ids, String... texts) {
		DeviceActivity a = show(info(fromMenu(terId, R.id.device_detail)));
		click(a, R.id.device_argument);
		// indexOf returns -1 for a code the device lacks, and getChildAt(-1) is null, so the click
		// then throws.
		Dialog d = rowDialog(a, R.id.device_argument_list, codes(list(a, R.id.device_argument_list)).indexOf(code));
		// ids and texts are parallel, so texts needs at least as many entries as ids.
		for (int i = 0; i < ids.length; i++) {
			((EditText) d.findViewById(ids[i])).setText(texts[i]);
		}
		d.findViewById(R.id.edit_tag_ok_btn).performClick();
		waitUntil(() -> "修改设置内容成功！".equals(text(d, R.id.tag_show_msg)));
	}

	private static final int[] LINE4 = { R.id.tag_line4_input };

	// 数值设置按十进制输入，像回传设置那样以十六进制发给设备：120 为 78
	@Test
	public void speedSentAsHex() {
		setting(1, "1003", LINE4, "120");
		// 120 is 7*16+8, hex 78, which ends the value inside the parentheses.
		assertEquals("*MG2011AH(678)#", server.cmd(1, 1003));
	}

	// 服务器 IP 每段两位、端口四位十六进制
	@Test
	public void serverAddressSentAsHex() {
		setting(3, "1055", new int[] { R.id.tag_line2_input, R.id.tag_line3_input, R.id.tag_line4_input },
				"127.0.0.1", "8080", "8081");
		assertEquals("*MG2011DA7f0000011f901f91)#", server.cmd(3, 1055));
	}

	// 震动灵敏度、停车未熄火阀值的标签信息是完整的 JSON，服务收下
	@Test
	public void sensitivityInfoWellFormed() {
		setting(3, "1018", LINE4, "2");
		assertEquals("*MG2011AH(O2)#", server.cmd(3, 1018));
	}

	@Test
	public void idleThresholdInfoWellFormed() {
		setting(3, "1010", LINE4, "600");
		// 600 is 2*256+5*16+8, hex 258, written as four digits 0258.
		assertEquals("*MG2011AH(G0258)#", server.cmd(3, 1010));
	}

	// 回传、蜂鸣设置：存的值不在选项里时没有选中项，确定不发送，对话框留着
	@Test
	public void choiceSettingWithNothingCheckedSendsNothing() {
		// Sets the stored value of tags 1052 and 1090 to 1 on the server before the activity loads
		// them.
		remote("FanceOnOff", "terId", "1", "tagCode", "1052", "tagValue", "1");
		remote("FanceOnOff", "terId", "1", "tagCode", "1090", "tagValue", "1");
		DeviceActivity a = openDevice();
		click(a, R.id.device_argument);
		// Rows 2 and 7 of the setting list are codes 1052 and 1090.
		for (int row : new int[] { 2, 7 }) {
			Dialog d = rowDialog(a, R.id.device_argument_list, row);
			d.findViewById(R.id.edit_tag_ok_btn).performClick();
			assertTrue(d.isShowing());
			assertEquals(View.VISIBLE, d.findViewById(R.id.imagebtn_edit_tag_layout).getVisibility());
		}
	}

	// 查询指令：显示已查到的值，再次查询发出指令后取 GetSingleTertag
	@Test
	public void queryOrderShowsValue() {
		DeviceActivity a = openDevice();
		click(a, R.id.device_order);
		// Row 0 is code 1032; its dialog first shows the value already stored.
		Dialog d = rowDialog(a, R.id.device_order_list, 0);// 查询设备状态
		assertEquals("GPS已定位，信号良好\n", text(d, R.id.tag_show_msg));
		d.findViewById(R.id.edit_tag_ok_btn).performClick();
		waitUntil(() -> text(d, R.id.tag_show_msg).startsWith("发送查询指令成功"));
	}
}
