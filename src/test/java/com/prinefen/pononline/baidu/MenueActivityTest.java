/*
 * Drives MenueActivity, the per-device menu, together with the dialogs and screens it opens.
 * Results are checked through toasts, dialog tips, started Intents and the service reached through
 * remote(). Each test opens the menu for a terId with menu(), presses an entry with click() to get
 * its dialog, fills fields with set() and sends them with confirm(), which returns the message
 * shown for the reply. Changes are confirmed by reading them back: reopening the same dialog,
 * logging in, querying a tag, or opening MyMessageActivity. Validation failures appear in the
 * dialog's mp_tag_tip while successes are reported as a toast.
 */
package com.prinefen.pononline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prinefen.pononline.baidu.device.DeviceInfoActivity;
import com.prinefen.pononline.baidu.login.LoginActivity;
import com.prinefen.pononline.baidu.setting.SettingActivity;
import com.prinefen.pononline.baidu.setting.WarnMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 设备菜单（issue 7）：按设备列表打开菜单的方式打开，各功能对着定位平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class MenueActivityTest extends ServerTestBase {

	/** 点菜单项，返回它打开的对话框 */
	static Dialog click(Activity a, int id) {
		a.findViewById(id).performClick();
		// This only makes sense for entries that open a dialog; for any other entry it returns
		// whichever dialog was shown last, which may be an older one.
		return ShadowDialog.getLatestDialog();
	}

	static void set(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/** 点确定，等服务回复，返回提示的文字（应用自己的 toast 布局或普通 Toast） */
	String confirm(Dialog d) {
		// Resetting first means toast() reads the message caused by this click and not one left
		// over from an earlier step.
		ShadowToast.reset();
		d.findViewById(R.id.mp_dialog_ok_btn).performClick();
		idleTasks();
		return toast();
	}

	@Test
	public void opensWithDeviceAndPassesItsPositionToTheMap() {
		MenueActivity menu = menu(1);
		// middle_txt shows the IMEI that belongs to terId 1.
		assertEquals("设备号:868120000000001", text(menu, R.id.middle_txt));
		menu.findViewById(R.id.last_location).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		// The last-location entry passes GoOrder LastLocation and a mapResult string that includes
		// the device latitude 22.5341.
		assertEquals("LastLocation", i.getStringExtra("GoOrder"));
		assertTrue(i.getStringExtra("mapResult").contains("22.5341"));
	}

	@Test
	public void renameGoesToTheServiceAndShowsInMyAccount() {
		MenueActivity menu = menu(1);
		Dialog d = click(menu, R.id.change_name);
		set(d, R.id.old_name_input, "  ");
		// A name made only of spaces counts as empty, so the tip is shown instead of a toast.
		d.findViewById(R.id.mp_dialog_ok_btn).performClick();
		assertEquals("请输入设备名称", text(d, R.id.mp_tag_tip));
		set(d, R.id.old_name_input, "我的车");
		assertEquals("设备名称修改成功", confirm(d));
		// MyMessageActivity loads its details asynchronously, so waitUntil holds until the info
		// layout is visible before the name is read.
		MyMessageActivity my = Robolectric.setupActivity(MyMessageActivity.class);
		waitUntil(() -> my.findViewById(R.id.device_info_layout).getVisibility() == View.VISIBLE);
		assertEquals("设备名称 : 我的车", text(my, R.id.device_name_txt));
	}

	@Test
	public void guardianNumberNeedsElevenDigitsAndIsReadBack() {
		MenueActivity menu = menu(1);
		Dialog d = click(menu, R.id.people_set);
		// The dialog opens already filled with the current guardian number, 13800138001.
		assertEquals("13800138001", text(d, R.id.old_jianhu_input));
		set(d, R.id.old_jianhu_input, "1390000111");
		d.findViewById(R.id.mp_dialog_ok_btn).performClick();
		// Ten digits break the length rule, and the dialog stays open so the number can be
		// corrected in place.
		assertEquals("请输入11位监护人号码", text(d, R.id.mp_tag_tip));
		assertTrue(d.isShowing());
		set(d, R.id.old_jianhu_input, "13900001111");
		assertEquals("监护人号码设置成功", confirm(d));
		// Reopening the dialog shows the number that was just saved.
		assertEquals("13900001111", text(click(menu, R.id.people_set), R.id.old_jianhu_input));
	}

	@Test
	public void switchesShowTheTagAndSendTheirCode() {
		// 设备5的蓝牙开关是开的
		MenueActivity menu = menu(5);
		// All three switch dialogs use the same lanya_kg checkbox id, so one loop covers them;
		// ids, toasts and before are parallel arrays indexed by i.
		int[] ids = { R.id.mp_lanya, R.id.defined, R.id.bag_warn };
		String[] toasts = { "蓝牙关闭成功", "您设防成功!", "开启成功,小偷你跑不了啦!" };
		// These are the starting states for device 5: Bluetooth on, the other two off. Each pass
		// flips the box, and the message matches the new state; for example, turning Bluetooth off
		// gives 蓝牙关闭成功.
		boolean[] before = { true, false, false };
		for (int i = 0; i < ids.length; i++) {
			Dialog d = click(menu, ids[i]);
			CheckBox box = (CheckBox) d.findViewById(R.id.lanya_kg);
			assertEquals(before[i], box.isChecked());
			box.setChecked(!before[i]);
			assertEquals(toasts[i], confirm(d));
			// Reopening the same entry shows the flipped state.
			assertEquals(!before[i], ((CheckBox) click(menu, ids[i]).findViewById(R.id.lanya_kg)).isChecked());
		}
	}

	@Test
	public void passwordRulesThenTheNewPasswordLogsIn() {
		MenueActivity menu = menu(1);
		Dialog d = click(menu, R.id.change_pwd);
		set(d, R.id.old_pwd_input, "123456");
		// Each row holds the new password, the confirmation and the expected tip: both empty, five
		// characters, and two values that differ.
		String[][] bad = { { "", "", "提示：新密码不能为空！" }, { "12345", "12345", "提示：新密码不能少于六位！" },
				{ "1234567", "1234568", "提示：密码与确认密码不符，请重新输入！" } };
		for (String[] b : bad) {
			set(d, R.id.new_pwd_input, b[0]);
			set(d, R.id.renew_pwd_input, b[1]);
			d.findViewById(R.id.mp_dialog_ok_btn).performClick();
			assertEquals(b[2], text(d, R.id.mp_tag_tip));
			// Every rejected attempt clears the confirmation field, so it is set again on each
			// pass.
			assertEquals("", text(d, R.id.renew_pwd_input));
		}
		set(d, R.id.new_pwd_input, "1234567");
		set(d, R.id.renew_pwd_input, "1234567");
		assertEquals("密码修改成功", confirm(d));
		// After the change only the new password logs in; the old one is rejected.
		assertTrue(login("1234567").contains("登录成功"));
		assertFalse(login("123456").contains("登录成功"));
		// 同一菜单的下一条指令用新密码
		Dialog n = click(menu, R.id.change_name);
		set(n, R.id.old_name_input, "我的车");
		assertEquals("设备名称修改成功", confirm(n));
	}

	static String login(String pwd) {
		// Returns the raw reply text; callers search it for 登录成功.
		return remote("User_Login", "userPwd", pwd);
	}

	@Test
	public void factoryResetSendsItsTag() {
		MenueActivity menu = menu(1);
		// The reset dialog needs no input, so it is confirmed straight away.
		assertEquals("恢复出厂设置成功", confirm(click(menu, R.id.reset_fac)));
		// The reply to the tag query 1081 for device 1 is searched for the JSON fragment TagValue
		// 88888888.
		assertTrue(remote("GetSingleTertag", "imeiNo", imei(1), "tagCode", "1081").contains("\"TagValue\":\"88888888\""));
	}

	@Test
	public void switchAccountClearsPasswordAndGoesToLogin() {
		MenueActivity menu = menu(1);
		// Confirming the switch-account dialog opens LoginActivity and closes the menu.
		click(menu, R.id.user_change).findViewById(R.id.mp_dialog_ok_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// The password is stored as an empty string rather than removed; a missing key would
		// return the null default and fail this check.
		assertEquals("", menu.getSharedPreferences("loginInfo", 0).getString("password", null));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void entriesOpenTheirScreens() {
		MenueActivity menu = menu(1);
		// Each row holds an entry id, the expected screen class and the expected GoOrder extra. A
		// null GoOrder means the Intent has no such extra, because getStringExtra returns null for
		// a missing key.
		Object[][] entries = { { R.id.reallocation, BaiduMapActivity.class, "RealLocation" },
				{ R.id.walkings, BaiduMapActivity.class, "WalkLocation" },
				{ R.id.bus, BaiduMapActivity.class, "BusLocation" },
				{ R.id.car, BaiduMapActivity.class, "CarLocation" },
				{ R.id.trajectorys, PlaybackActivity.class, null },
				{ R.id.ele_fences, ElectronicFenceActivity.class, null },
				{ R.id.police_content, WarnMessageActivity.class, null },
				{ R.id.base_set, SettingActivity.class, null },
				{ R.id.device_detail, DeviceInfoActivity.class, null },
				{ R.id.search_ro, SearchAroundActivity.class, null },
				{ R.id.my_id, MyMessageActivity.class, null },
				{ R.id.function_introduce, FunctionInrActivity.class, null },
				{ R.id.contatc_us, ContactUsActivity.class, null } };
		for (Object[] e : entries) {
			menu.findViewById((Integer) e[0]).performClick();
			// getNextStartedActivity takes each Intent off the queue, so every pass of the loop
			// sees only the Intent its own click started.
			Intent i = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			assertEquals(e[2], i.getStringExtra("GoOrder"));
		}
		// device_list leaves by finishing the menu rather than by starting a screen.
		menu.findViewById(R.id.device_list).performClick();
		assertTrue(menu.isFinishing());
		// 返回键也回到设备列表
		MenueActivity again = menu(1);
		// Both the down and the up event are sent, as a real key press delivers them. A fresh menu
		// is used because the first one is already finishing.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void fencesNeedAChosenDevice() {
		// With terId 0, the fences entry answers with this toast.
		menu(0).findViewById(R.id.ele_fences).performClick();
		assertEquals("请先选择设备", toast());
	}

	@Test
	public void myAccountShowsTheDetailsAndRefreshes() {
		// choose selects device 2 for the demo user, so MyMessageActivity shows that device's
		// details.
		choose("demo", "123456", "1", 2);
		MyMessageActivity my = Robolectric.setupActivity(MyMessageActivity.class);
		View info = my.findViewById(R.id.device_info_layout);
		waitUntil(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("I M E I 号 : 868120000000002", text(my, R.id.device_imei_txt));
		assertEquals("监护人号码 : 13800138002", text(my, R.id.device_guardian_txt));
		assertEquals("设备手机号 : 13900000002", text(my, R.id.device_llphone_txt));
		// The start time is checked only for its yyyy-MM-dd HH:mm:ss shape, because its value is
		// not fixed.
		assertTrue(text(my, R.id.device_starttime_txt).matches("开通时间 : \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		my.findViewById(R.id.fresh_btn).performClick();
		// Refresh hides the details at once, during the click itself, and they come back when the
		// new data arrives.
		assertEquals(View.GONE, info.getVisibility());
		waitUntil(() -> info.getVisibility() == View.VISIBLE);
	}
}
