/*
 * Exercises SettingActivity opened as from the menu's base_set entry via fromMenu(terId, ...), for
 * demo with a device chosen. The tests cover logout, the satellite map and refresh settings,
 * password change with its local checks and server replies, the tourist block, the fence, warning
 * messages, offline maps and the about screen. Each setting is confirmed through prefs() in
 * "loginInfo", "defaultStatus" or "defalutImei", where the activity stores it. Dialogs are fetched
 * with ShadowDialog.getLatestDialog() right after the click that opens them, so each check sees
 * the newest one.
 */
package com.prinefen.pononline.baidu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinefen.pononline.baidu.ElectronicFenceActivity;
import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.ServerTestBase;
import com.prinefen.pononline.baidu.list.DeviceListActivity3Test;
import com.prinefen.pononline.baidu.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTestBase {

	/** demo 选中设备 terId（0 为没有选），从菜单的“系统功能设置”打开 */
	private SettingActivity open(int terId) {
		return Robolectric.buildActivity(SettingActivity.class, fromMenu(terId, R.id.base_set)).setup().get();
	}

	private SettingActivity open() {
		return open(1);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static Intent next(SettingActivity a, Class<?> expected) {
		// Consumes the next started intent and fails unless it targets expected; the intent is
		// returned so callers can check extras.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void showsAccountAndLogsOut() {
		SettingActivity a = open();
		assertEquals("当前账号： demo", text(a, R.id.current_account));
		a.findViewById(R.id.close_account).performClick();
		// Logout must clear the task, so back cannot return to settings, and it must empty
		// "loginInfo".
		assertTrue((next(a, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(prefs("loginInfo").getAll().isEmpty());
	}

	@Test
	public void satelliteMapConfirmKeepsCancelRestores() {
		SettingActivity a = open();
		CheckBox box = (CheckBox) a.findViewById(R.id.check_sate_map);
		box.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("设置默认显示卫星地图？", text(d, R.id.dialog_text));
		d.findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals(1, prefs("defaultStatus").getInt("setDefaultSateMap", 0));

		// Unchecking asks for confirmation again; cancel must restore the check and leave
		// setDefaultSateMap at 1.
		box.performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("取消默认显示卫星地图？", text(d, R.id.dialog_text));
		d.findViewById(R.id.dialog_cancel_btn).performClick();
		assertTrue(box.isChecked());
		assertEquals(1, prefs("defaultStatus").getInt("setDefaultSateMap", 0));
	}

	@Test
	public void refreshTimeAndListLinesKeepPickedValue() {
		SettingActivity a = open();
		TextView time = (TextView) a.findViewById(R.id.refresh_map_time_value);
		TextView lines = (TextView) a.findViewById(R.id.list_line_value);
		assertEquals("15s", time.getText() + "");
		assertEquals("10", lines.getText() + "");

		a.findViewById(R.id.refresh_map_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// orderBy3 is the third choice; in the time dialog it is 45s, and picking it must close
		// the dialog and store 45 under setDefaultFreshTime.
		d.findViewById(R.id.orderBy3).performClick();
		assertFalse(d.isShowing());
		assertEquals("45s", time.getText() + "");
		assertEquals(45, prefs("defaultStatus").getInt("setDefaultFreshTime", 0));

		a.findViewById(R.id.list_line_btn).performClick();
		d = ShadowDialog.getLatestDialog();
		// The same id in the list-lines dialog reads 20.
		assertEquals("20", text(d, R.id.orderBy3));
		d.findViewById(R.id.orderBy3).performClick();
		assertEquals("20", lines.getText() + "");
		// 列表按 20 行一页：demo 的 12 台设备在第一页
		assertEquals(12, DeviceListActivity3Test.names(DeviceListActivity3Test.login("demo", "123456")).size());
	}

	/** 打开修改密码对话框并填入三项，点确定 */
	private Dialog changePassword(SettingActivity a, String old, String pwd, String again) {
		a.findViewById(R.id.reset_pwd_layout).performClick();
		// Relies on the reset click opening the dialog at once, so the latest dialog is this one.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.old_pwd_input)).setText(old);
		((EditText) d.findViewById(R.id.new_pwd_input)).setText(pwd);
		((EditText) d.findViewById(R.id.renew_pwd_input)).setText(again);
		d.findViewById(R.id.mp_dialog_ok_btn).performClick();
		return d;
	}

	@Test
	public void passwordChangeAsksToLoginAgain() {
		SettingActivity a = open();
		Dialog d = changePassword(a, "123456", "abcdef", "abcdef");
		// The success text appears asynchronously inside the dialog; cancelling afterwards must
		// lead to the login screen.
		waitUntil(() -> d.findViewById(R.id.repwd_status).getVisibility() == View.VISIBLE);
		assertEquals("密码修改成功 请重新登录！", text(d, R.id.repwd_status));
		d.findViewById(R.id.mp_dialog_cancel_btn).performClick();
		next(a, LoginActivity.class);
	}

	@Test
	public void refusedPasswordChangeShowsServerMessage() {
		SettingActivity a = open();
		Dialog d = changePassword(a, "000000", "abcdef", "abcdef");
		// A wrong old password must close the dialog and show the server's message as a toast.
		waitUntil(() -> !d.isShowing());
		assertEquals("修改失败，原密码错误", toast());
	}

	@Test
	public void passwordChecksStopBeforeRequest() {
		SettingActivity a = open();
		// Each row holds the new password, the confirmation and the expected tip: empty, five
		// characters, then a mismatch. Each must fail before any request, clear the confirmation
		// and keep the dialog content visible.
		String[][] cases = { { "", "", "提示：新密码不能为空！" }, { "12345", "12345", "提示：新密码不能少于六位！" },
				{ "123456", "654321", "提示：密码与确认密码不符，请重新输入！" } };
		for (String[] c : cases) {
			Dialog d = changePassword(a, "123456", c[0], c[1]);
			assertEquals(c[2], text(d, R.id.mp_tag_tip));
			assertEquals("", text(d, R.id.renew_pwd_input));
			assertEquals(View.VISIBLE, d.findViewById(R.id.mp_content).getVisibility());
			// Dismissing lets the next round open and fetch a fresh dialog.
			d.dismiss();
		}
	}

	@Test
	public void touristCannotOpenPasswordDialog() {
		// tourist 1 in "loginInfo" must keep the password dialog from opening at all, so no dialog
		// is ever recorded.
		prefs("loginInfo").edit().putInt("tourist", 1).commit();
		open().findViewById(R.id.reset_pwd_layout).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void fenceNeedsChosenDevice() {
		SettingActivity a = open();
		a.findViewById(R.id.ele_frence).performClick();
		next(a, ElectronicFenceActivity.class);
		// Clearing "defalutImei" and opening with terId 0 leaves no device chosen, so the fence
		// button must only show a toast.
		prefs("defalutImei").edit().clear().commit();
		a = open(0);
		a.findViewById(R.id.ele_frence).performClick();
		assertEquals("请先选择设备", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void opensWarnMessages() {
		SettingActivity a = open();
		a.findViewById(R.id.warn_message_layout).performClick();
		Intent next = next(a, WarnMessageActivity.class);
		assertEquals("demo", next.getStringExtra("userName"));
		// The intent must carry demo's name and the IMEI of the chosen device 1.
		assertEquals(imei(1), next.getStringExtra("imeiNo"));
	}

	@Test
	public void offlineMapDownloadsAndRemovesACity() {
		SettingActivity a = open();
		a.findViewById(R.id.offline_map_layout).performClick();
		OfflineMapActivity map = Robolectric.buildActivity(OfflineMapActivity.class, next(a, OfflineMapActivity.class))
				.setup().get();
		ListView list = (ListView) map.findViewById(R.id.download_map_list);
		int shenzhen = 0;
		// Walks the adapter rows by city name, calling getView afresh for each row so the current
		// state is read.
		while (!text(list.getAdapter().getView(shenzhen, null, list), R.id.cityname).equals("深圳市")) {
			shenzhen++;
		}
		assertEquals("未下载", text(list.getAdapter().getView(shenzhen, null, list), R.id.update_progress));
		list.getAdapter().getView(shenzhen, null, list).findViewById(R.id.ol_map_download_btn).performClick();
		// Advances the main looper by 10 s of fake time so the download finishes with no real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("已下载", text(list.getAdapter().getView(shenzhen, null, list), R.id.update_progress));
		// Deleting must put the row back to 未下载.
		list.getAdapter().getView(shenzhen, null, list).findViewById(R.id.ol_map_delete_btn).performClick();
		assertEquals("未下载", text(list.getAdapter().getView(shenzhen, null, list), R.id.update_progress));
	}

	@Test
	public void aboutShowsVersionAndGoesBack() {
		SettingActivity a = open();
		a.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(a, AboutActivity.class))
				.setup().get();
		assertEquals("版本 1.0", text(about, R.id.version_code));
		// The left button must finish AboutActivity.
		about.findViewById(R.id.left_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
