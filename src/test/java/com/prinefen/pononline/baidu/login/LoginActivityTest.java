/*
 * Drives LoginActivity through Robolectric against the test server set up by ServerTestBase. The
 * tests cover account and IMEI login, remembered passwords, the update offer, a missing network, a
 * timeout, a service lost mid-login and an account with no devices. Each test builds a fresh
 * activity with start(), types credentials and clicks with login(), then checks the next started
 * intent, the toast, shared preferences and the SQLite tables the login wrote. State that outlives
 * an activity lives in preferences ("loginInfo", "updateInfo", "defalutImei") and in the user and
 * device tables. Tests that seed this state must therefore do so before calling start().
 */
package com.prinefen.pononline.baidu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.ServerTestBase;
import com.prinefen.pononline.baidu.application.MyApplication;
import com.prinefen.pononline.baidu.list.DeviceListActivity3;
import com.prinefen.pononline.baidu.list.DeviceSqlOperat;
import com.prinefen.pononline.baidu.utils.SqliteUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.TrackingServer;

/**
 * Robolectric shadows views, dialogs, popups, preferences and the package manager, so the whole
 * login screen runs in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	/** 按应用启动的方式打开登录界面 */
	static LoginActivity start(Intent intent) {
		// setup() carries the activity through create, start and resume and makes it visible, so
		// its views and click listeners are usable as soon as this returns.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static LoginActivity start() {
		// Uses the application context as the source, giving an explicit intent for LoginActivity
		// like a plain app launch.
		return start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/** 填账号密码并按登录 */
	static void login(Activity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.account_input)).setText(name);
		((EditText) a.findViewById(R.id.pwd_input)).setText(pwd);
		// Both fields are filled before the click so the login handler sees the new values.
		a.findViewById(R.id.login_btn).performClick();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void appStartsOnLoginScreen() {
		LoginActivity a = start();
		// The screen must run under the MyApplication singleton and open with an unchecked
		// remember box and the account login type.
		assertSame(MyApplication.getInstance(), a.getApplication());
		assertEquals(View.VISIBLE, a.findViewById(R.id.account_input).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pwd_input).getVisibility());
		assertFalse(((CheckBox) a.findViewById(R.id.remember_pwd)).isChecked());
		assertEquals("登     录", text(a, R.id.login_btn));
		assertEquals("账号", text(a, R.id.account_choose));
	}

	@Test
	public void accountLoginStoresDevicesAndOpensList() {
		LoginActivity a = start();
		// demo/123456 is an account the test server accepts with userId 1.
		login(a, "demo", "123456");
		Intent list = started(a);
		assertEquals(DeviceListActivity3.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("userId"));
		assertEquals("demo", list.getStringExtra("userName"));
		assertTrue(list.getBooleanExtra("getData", false));
		assertEquals("登录成功", toast());
		assertTrue(a.isFinishing());
		// 12 is demo's device count from the server; the same 12 returns in the list test's
		// "12条记录".
		assertEquals(12, app().getSharedPreferences("loginInfo", 0).getInt("deviceCount", 0));
		SqliteUtils sql = new SqliteUtils(app());
		sql.createDB();
		// Reads the app's own tables back through its DAO classes to prove that device 1 was
		// stored and that demo became the newest user.
		assertTrue(new DeviceSqlOperat(sql.db).checkDeviceIdExist(1));
		assertEquals("demo", new UserSqlOperat(sql.db).getNewestUser().getUser_account());
	}

	@Test
	public void wrongPasswordFailsAndClearsPassword() {
		LoginActivity a = start();
		login(a, "demo", "000000");
		// The failed reply is handled asynchronously; the login button becoming visible again
		// marks that handling is done, so the checks after it do not race it.
		waitUntil(() -> a.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE);
		assertEquals("登录失败,请验证用户名密码正确！", toast());
		assertEquals("", text(a, R.id.pwd_input));
		assertEquals(View.GONE, a.findViewById(R.id.waitingBar1).getVisibility());
		// A failed login must start no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void imeiLoginOpensListForThatDevice() {
		LoginActivity a = start();
		EditText account = a.findViewById(R.id.account_input);
		account.setText("868120000000005");
		// Calling the focus listener directly stands in for leaving the field; with a 15-digit
		// number in it, the type label must switch to IMEI.
		account.getOnFocusChangeListener().onFocusChange(account, false);// 离开账号框
		assertEquals("IMEI", text(a, R.id.account_choose));
		login(a, "868120000000005", "123456");
		Intent list = started(a);
		assertEquals(DeviceListActivity3.class.getName(), list.getComponent().getClassName());
		assertEquals("868120000000005", list.getStringExtra("imeiNo"));
		// An IMEI login must store the device's terId, here 5, under "defalutImei".
		assertEquals(5, app().getSharedPreferences("defalutImei", 0).getInt("terId", 0));
	}

	@Test
	public void rememberedPasswordLogsInByItselfNextTime() {
		LoginActivity a = start();
		a.findViewById(R.id.remember_pwd).performClick();// 记住密码
		login(a, "test", "654321");
		started(a);

		// With the service stopped, any request would fail, so a second successful entry proves
		// that stored credentials alone are used.
		stopService();
		LoginActivity again = start();// 下次启动：不再请求，直接进入列表
		// Read right after setup with no wait, so the hand-off to the list must happen during
		// creation.
		Intent list = shadowOf(again).getNextStartedActivity();
		assertEquals(DeviceListActivity3.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("userId"));
		assertEquals("654321", list.getStringExtra("pwd"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void earlierAccountsAndLoginTypeChooser() {
		SqliteUtils sql = new SqliteUtils(app());
		sql.createDB();
		UserSqlOperat users = new UserSqlOperat(sql.db);
		users.onCreate();
		// The two seeded users differ in the fifth and sixth arguments ("0"/1000 against
		// "1"/2000); demo must be the one prefilled as most recent.
		users.insertUserTable(new User(2, "868120000000001", "", "123456", "0", 1000, 1));
		users.insertUserTable(new User(1, "demo", "", "123456", "1", 2000, 1));
		LoginActivity a = start();
		assertEquals("demo", text(a, R.id.account_input));// 最近登录的账户

		a.findViewById(R.id.input_spinner).performClick();
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		ListView listView = (ListView) pop.getContentView();
		// Row 1 must be the IMEI account, which puts demo in row 0.
		View row = listView.getAdapter().getView(1, null, listView);
		// performItemClick fires the popup list's item listener, which must fill the field, set
		// the type to IMEI and dismiss the popup.
		listView.performItemClick(row, 1, 0);
		assertEquals("868120000000001", text(a, R.id.account_input));
		assertEquals("IMEI", text(a, R.id.account_choose));
		assertFalse(pop.isShowing());

		a.findViewById(R.id.choose_spinner).performClick();
		// The type chooser is a second popup; its choose_account entry must switch the label back
		// to 账号.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.choose_account).performClick();
		assertEquals("账号", text(a, R.id.account_choose));
	}

	@Test
	public void updateCheckOffersNewerVersionAndInstallsIt() {
		// With hasUpdate in the intent, the activity must check the server, find a newer version,
		// show the 软件更新 dialog and store hasUpdate 1.
		Intent intent = new Intent(app(), LoginActivity.class).putExtra("hasUpdate", true);
		LoginActivity a = start(intent);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("软件更新", text(offer, R.id.dialog_title));
		assertEquals(1, app().getSharedPreferences("updateInfo", 0).getInt("hasUpdate", 0));
		offer.findViewById(R.id.dialog_ok_btn).performClick();
		// Accepting must download the package and start an installer intent whose file is not
		// empty.
		Intent install = started(a);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void storedHasUpdateMakesCheckTellWhenAlreadyNewest() throws Exception {
		PackageInfo info = shadowOf(app().getPackageManager())
				.getInternalMutablePackageInfo(app().getPackageName());
		info.versionCode = 2;// 已装的就是服务器上的版本
		app().getSharedPreferences("updateInfo", 0).edit().putInt("hasUpdate", 1).commit();
		start(new Intent(app(), LoginActivity.class).putExtra("hasUpdate", true));
		// The poll uses a default of 1, so a removed key does not count as reset; only an explicit
		// 0 ends the wait.
		waitUntil(() -> app().getSharedPreferences("updateInfo", 0).getInt("hasUpdate", 1) == 0);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkLoginOffersNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline; the dialog must then appear at once, without a
		// wait, and the login button must stay visible.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity a = start();
		login(a, "demo", "123456");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("没有可用的网络", text(d, R.id.dialog_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_btn).getVisibility());
		d.findViewById(R.id.dialog_ok_btn).performClick();
		// The dialog's OK button must open the wireless settings screen.
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void unreachableServiceTimesOut() {
		// The service is down before the request, so no reply comes and the login must end in the
		// timeout toast.
		stopService();
		LoginActivity a = start();
		login(a, "demo", "123456");
		waitUntil(() -> a.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE);
		assertEquals("登录超时,请检查网络！", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 登录成功后服务断开：没取到设备数也进入列表，列表自己再取 */
	@Test
	public void serviceLostAfterLoginStillOpensListWhichFetchesTheCount() throws Exception {
		countTasks();
		LoginActivity a = start();
		login(a, "demo", "123456");
		while (running.get() > 0) {// 登录的应答已到，还没在主线程处理
			Thread.sleep(10);
		}
		// Stopping here, after the login reply but before it is handled, makes the device-count
		// step fail: the toast says caching failed and getData becomes false.
		stopService();
		Intent intent = started(a);
		assertEquals("登录成功,缓存数据失败！", toast());
		assertFalse(intent.getBooleanExtra("getData", true));

		// A new server on 8080 lets the list, built from the same intent, fetch the count itself:
		// 12 devices, 7 online.
		server = TrackingServer.start(8080);
		DeviceListActivity3 list = Robolectric.buildActivity(DeviceListActivity3.class, intent).setup().get();
		waitUntil(() -> text(list, R.id.info_btn).equals("   12条记录         在线：7"));
	}

	@Test
	public void accountWithoutDevicesOpensListWithNoData() {
		LoginActivity a = start();
		// nodev has no devices, so the intent must carry nodata true while the toast still reports
		// success.
		login(a, "nodev", "123456");
		Intent list = started(a);
		assertTrue(list.getBooleanExtra("nodata", false));
		assertEquals("登录成功", toast());
	}
}
