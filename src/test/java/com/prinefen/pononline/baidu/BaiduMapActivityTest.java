/*
 * Robolectric tests that open BaiduMapActivity through the menu's intent for a chosen device and
 * entry. They click buttons, advance the main looper, and check markers, info windows, routes,
 * dialogs, toasts and stored preferences. The controller field holds the open activity so closeMap
 * can pause, stop and destroy it after each test; tests that reopen the map call closeMap
 * themselves first. Helpers such as fromMenu, remote, imei, text, toast, waitUntil and started
 * come from ServerTestBase. The coordinates asserted for each device id are the positions these
 * tests expect for that device.
 */
package com.prinefen.pononline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.prinefen.pononline.baidu.device.DetailSqlOperat;
import com.prinefen.pononline.baidu.utils.SqliteUtils;
import com.prinefen.pononline.baidu.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * 地图（issue 8）：像菜单那样打开地图，对着地图 SDK 替身和定位平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest extends ServerTestBase {

	ActivityController<BaiduMapActivity> controller;
	BaiduMapActivity activity;
	BaiduMap map;

	/**
	 * Runs after every test. Nulling controller makes a second call do nothing, so tests can also
	 * call this partway through.
	 */
	@After
	public void closeMap() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** demo 选中设备 terId，点菜单的 entryId 打开地图（菜单给出 GoOrder 和 mapResult） */
	void open(int terId, int entryId) {
		open(fromMenu(terId, entryId));
	}

	void open(Intent intent) {
		// setup runs create, start, resume and visible, so the map exists once this returns.
		controller = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup();
		activity = controller.get();
		// Without a network, bmapView is absent from the activity and map stays null for the test.
		if (activity.findViewById(R.id.bmapView) != null) {
			map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		}
	}

	/** 手机最近一次 GPS 定位 */
	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		// Set on the LocationManager shadow, so a request for the last known GPS fix gets this
		// point.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	List<Marker> markers() {
		List<Marker> list = new ArrayList<Marker>();
		// Only Marker overlays are collected, in overlay order; polylines and other overlays are
		// skipped.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	/** 点按钮；先清掉 Utils 记下的上次点击时间，防重复点击不拦这一下 */
	void click(int id) throws Exception {
		// lastClickTime is private static, so it is reset by reflection. With 0, the next
		// isFastDoubleClick sees a gap far above 800 ms and lets the click through.
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		activity.findViewById(id).performClick();
	}

	/** 等计时线程结束，再处理它已发出的消息 */
	static void ended(Thread t) throws InterruptedException {
		// Waits up to 5 s and fails if the thread is still running; idle then delivers the
		// messages it posted before ending.
		t.join(5000);
		assertFalse(t.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 地图上只有一个标记，在 lat、lon */
	boolean showsOnly(double lat, double lon) {
		List<Marker> m = markers();
		// A tolerance of 1e-6 degrees is about a tenth of a metre.
		return m.size() == 1 && Math.abs(m.get(0).getPosition().latitude - lat) < 1e-6
				&& Math.abs(m.get(0).getPosition().longitude - lon) < 1e-6;
	}

	String countdown() {
		return text(activity, R.id.tv_main);
	}

	static void assertAt(double lat, double lon, LatLng p) {
		assertEquals(lat, p.latitude, 1e-6);
		assertEquals(lon, p.longitude, 1e-6);
	}

	static boolean detailStored(String imei) {
		// Opens its own connection to the app database and closes it in finally. A
		// RuntimeException from the lookup counts as not stored.
		SqliteUtils sql = new SqliteUtils(context());
		sql.createDB();
		try {
			return new DetailSqlOperat(sql.db).selectDetailTable(imei) != null;
		} catch (RuntimeException e) {
			return false;
		} finally {
			sql.db.close();
		}
	}

	@Test
	public void realLocationShowsTheDeviceWithItsWindowAndKeepsItsPosition() throws Exception {
		open(1, R.id.reallocation);
		// The info window appearing is the sign that the device's location has been drawn.
		waitUntil(() -> map.getInfoWindow() != null);
		assertEquals(1, markers().size());
		assertAt(22.5341, 113.9253, markers().get(0).getPosition());
		// Device 1 is a driving GPS device, which gives the driving_type icon.
		assertEquals(R.drawable.driving_type, markers().get(0).getIcon().getResourceId());
		View item = activity.myUtils.view;
		assertEquals("车辆01", text(item, R.id.tv_title));
		assertEquals("定位[GPS]", text(item, R.id.tv_map_item));
		assertEquals("速度:37Km/h", text(item, R.id.tv_speed));
		assertEquals("里程:1523.4Km", text(item, R.id.tv3_map_item));
		// The device's position is saved as text under BaiduLatLng.
		SharedPreferences s = activity.getSharedPreferences("BaiduLatLng", 0);
		assertEquals("22.5341", s.getString("lat", ""));
		assertEquals("113.9253", s.getString("lon", ""));
		// 打开地图时 LoadData 存下设备资料
		waitUntil(() -> detailStored("868120000000001"));
	}

	@Test
	public void autoRefreshReloadsAtZeroAndRefreshReloadsAtOnce() throws Exception {
		// A refresh period of 2 keeps the countdown short, so its reload comes quickly.
		context().getSharedPreferences("defaultStatus", 0).edit().putInt("setDefaultFreshTime", 2).commit();
		open(1, R.id.reallocation);
		waitUntil(() -> map.getInfoWindow() != null);
		// Clearing the map removes the marker, so a marker coming back proves that a reload ran.
		map.clear();
		waitUntil(() -> markers().size() == 1);// 倒计时到 0 时重新加载
		// 暂停自动刷新后，刷新按钮立即重新加载并恢复倒计时
		click(R.id.tv_main);
		// Pausing ends the timer thread; waiting for it keeps a late tick from redrawing after the
		// clear.
		ended(activity.mythread);
		map.clear();
		click(R.id.refresh);
		waitUntil(() -> markers().size() == 1);
		// The unchecked box and the live thread both show that auto refresh is running again.
		assertFalse(((CheckBox) activity.findViewById(R.id.tv_main)).isChecked());
		assertTrue(activity.mythread.isAlive());
	}

	@Test
	public void countdownPausesResumesWhereItStoppedAndRestartsOnReturn() throws Exception {
		context().getSharedPreferences("defaultStatus", 0).edit().putInt("setDefaultFreshTime", 10).commit();
		open(1, R.id.reallocation);
		// Waits for a digit from 2 to 9, leaving room for at least one more tick after resuming.
		waitUntil(() -> countdown().matches("[2-9]"));
		click(R.id.tv_main);// 暂停：计时线程停下
		ended(activity.mythread);
		int paused = Integer.parseInt(countdown());
		click(R.id.tv_main);// 继续：从停下的数往下数
		waitUntil(() -> !countdown().equals(String.valueOf(paused)));
		// Counting resumes from the paused value rather than restarting.
		assertEquals(String.valueOf(paused - 1), countdown());
		controller.pause().stop();
		ended(activity.mythread);
		// A full stop and restart begins again at the configured 10.
		controller.restart().start().resume();// 回来后从头数
		waitUntil(() -> countdown().equals("10"));
	}

	@Test
	public void phoneFixAloneWithItsAddressOrWithTheDeviceZoomedToBoth() throws Exception {
		// 手机在设备正北约 2.2 公里：toMax 取缩放级别 15
		fix(22.5541, 113.9253);
		open(1, R.id.reallocation);
		waitUntil(() -> map.getInfoWindow() != null);
		click(R.id.positioning);
		// Positioning first clears the map; the device marker returns once the phone fix is drawn.
		// The phone shows as location data, not as a marker.
		assertTrue(markers().isEmpty());
		waitUntil(() -> markers().size() == 1);
		assertEquals(15f, map.getMapStatus().zoom, 0);
		assertAt(22.5541, 113.9253, new LatLng(map.getLocationData().latitude, map.getLocationData().longitude));
		assertAt(22.5341, 113.9253, markers().get(0).getPosition());
		// 只看手机：地址窗口在手机的位置，城市留给公交路线
		click(R.id.car_location);
		waitUntil(() -> map.getInfoWindow() != null);
		assertTrue(markers().isEmpty());
		assertAt(22.5541, 113.9253, map.getInfoWindow().getPosition());
		// The phone's address lookup fills cityName in defalutImei.
		assertTrue(activity.getSharedPreferences("defalutImei", 0).getString("cityName", "").length() > 0);
	}

	@Test
	public void mapTypeSatelliteIsKeptThreeDIsNotAndRoadShowsTraffic() throws Exception {
		open(1, R.id.reallocation);
		click(R.id.map_change);
		// The map type panel opens on map_change and closes after a choice.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chang_background).getVisibility());
		click(R.id.map_satellite);
		assertEquals(View.GONE, activity.findViewById(R.id.chang_background).getVisibility());
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(R.id.map_change);
		click(R.id.map_three);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		// 3D keeps the normal map type and tilts the view to an overlook of -180.
		assertEquals(-180f, map.getMapStatus().overlook, 0);
		click(R.id.road);
		assertTrue(map.isTrafficEnabled());
		closeMap();
		open(1, R.id.reallocation);
		// After reopening, satellite is restored and its box is checked; 3D was not kept.
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(((CheckBox) activity.findViewById(R.id.map_satellite)).isChecked());
	}

	@Test
	public void lastLocationShowsTheLastTrackPointAndTogglesToLive() throws Exception {
		// 设备 6 用基站定位：最后一个轨迹点不在它现在的位置
		open(6, R.id.last_location);
		// The last track point (22.5561, 113.9540) differs from the live position (22.5546,
		// 113.9518), so each toggle shows on the map.
		waitUntil(() -> showsOnly(22.5561, 113.9540));
		click(R.id.last_location);
		waitUntil(() -> showsOnly(22.5546, 113.9518));
		// Unchecked means live position mode.
		assertFalse(((CheckBox) activity.findViewById(R.id.last_location)).isChecked());
		click(R.id.last_location);
		waitUntil(() -> showsOnly(22.5561, 113.9540));
		closeMap();
		// 设备 3 没有轨迹点
		open(3, R.id.last_location);
		// A device without track points shows this toast and draws no marker.
		waitUntil(() -> "抱歉,未找到相关信息".equals(toast()));
		assertTrue(markers().isEmpty());
	}

	@Test
	public void drivingRouteShowsStepsThenOffersToInstallTheMapApp() throws Exception {
		fix(22.5541, 113.9253);
		open(1, R.id.car);
		waitUntil(() -> activity.findViewById(R.id.rl_baiduMap).getVisibility() == View.VISIBLE);
		// 路线显示时自动刷新暂停
		assertTrue(((CheckBox) activity.findViewById(R.id.tv_main)).isChecked());
		// The install prompt comes after a delay; 2 s of main looper time is enough for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts an ACTION_VIEW activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void busButtonPlansATransitRouteToTheDevice() throws Exception {
		fix(22.5541, 113.9253);
		open(1, R.id.reallocation);
		waitUntil(() -> map.getInfoWindow() != null);
		click(R.id.bus);
		waitUntil(() -> activity.findViewById(R.id.rl_baiduMap).getVisibility() == View.VISIBLE);
		// The route runs from the phone fix to the device.
		assertTrue(activity.route instanceof TransitRouteLine);
		assertAt(22.5541, 113.9253, activity.route.getStarting().getLocation());
		assertAt(22.5341, 113.9253, activity.route.getTerminal().getLocation());
	}

	@Test
	public void routeWithoutPhoneFixOrDevicePositionTellsSo() throws Exception {
		// No phone fix is set, so route planning fails and hides its loading bar.
		open(1, R.id.walkings);
		waitUntil(() -> "定位不成功!".equals(toast()));
		assertEquals(View.GONE, activity.findViewById(R.id.load_listdata_bar).getVisibility());
		closeMap();
		// 菜单还没取到设备位置
		fix(22.5541, 113.9253);
		// An intent with only GoOrder carries no device position from the menu.
		open(new Intent(context(), BaiduMapActivity.class).putExtra("GoOrder", "BusLocation"));
		waitUntil(() -> "定位失败，请重新定位！".equals(toast()));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_baiduMap).getVisibility());
	}

	@Test
	public void routeStepsStayWithinTheRoute() throws Exception {
		fix(22.5541, 113.9253);
		open(1, R.id.walkings);
		// Waits for both the route and the device position, whichever arrives last.
		waitUntil(() -> activity.route != null && activity.latlng != null);
		// 设备位置晚于路线回来，路线仍在图上
		assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
		// With the window hidden, a null window after previous_poi proves that no step was shown.
		map.hideInfoWindow();
		click(R.id.previous_poi);
		assertNull(map.getInfoWindow());
		click(R.id.next_poi);
		InfoWindow step = map.getInfoWindow();
		assertTrue(((TextView) step.getView()).getText().toString().startsWith("从起点出发，步行"));
		// The first step's window sits at the route start, which is the phone fix.
		assertAt(22.5541, 113.9253, step.getPosition());
		// 只有一段：再下一步、上一步都不动
		map.hideInfoWindow();
		// With one step, next stays on it and previous cannot go before it, so neither shows a
		// window.
		click(R.id.next_poi);
		click(R.id.previous_poi);
		assertNull(map.getInfoWindow());
	}

	@Test
	public void shareSnapshotsAndOpensTheChooser() throws Exception {
		open(1, R.id.reallocation);
		click(R.id.share);
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent chooser = started(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我的当前位置", send.getStringExtra(Intent.EXTRA_TEXT));
		// 快照写好后才分享，图片随之带上
		assertEquals("image/jpg", send.getType());
		// A non-empty file shows that the snapshot was written before sharing.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void searchOpensSearchAround() throws Exception {
		open(1, R.id.reallocation);
		click(R.id.search);
		assertEquals(SearchAroundActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapTapHidesTheWindowAndMarkerTapShowsItAgain() throws Exception {
		open(1, R.id.reallocation);
		waitUntil(() -> map.getInfoWindow() != null);
		// A tap away from the marker hides the window but keeps the marker.
		map.getOnMapClickListener().onMapClick(new LatLng(22.54, 113.93));
		assertNull(map.getInfoWindow());
		assertEquals(1, markers().size());
		map.getOnMarkerClickListener().onMarkerClick(markers().get(0));
		assertAt(22.5341, 113.9253, map.getInfoWindow().getPosition());
	}

	@Test
	public void withoutNetworkOnlyTheSettingsDialogShows() throws Exception {
		// With no active network, the activity shows only the network dialog.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(new Intent(context(), BaiduMapActivity.class).putExtra("GoOrder", "RealLocation"));
		assertNull(activity.findViewById(R.id.bmapView));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("没有可用的网络", text(d, R.id.dialog_title));
		d.findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void refreshBoxWithoutATimerPauses() throws Exception {
		// 设备 3 没有轨迹点：上一次位置模式下没有计时线程
		open(3, R.id.last_location);
		waitUntil(() -> "抱歉,未找到相关信息".equals(toast()));
		// In last position mode with no track, no timer thread exists.
		assertNull(activity.mythread);
		click(R.id.tv_main);
		// The box still toggles to paused without a thread.
		assertTrue(((CheckBox) activity.findViewById(R.id.tv_main)).isChecked());
	}

	@Test
	public void phoneRefreshStopsTheEarlierLocationClient() throws Exception {
		fix(22.5541, 113.9253);
		open(1, R.id.reallocation);
		click(R.id.positioning);
		LocationClient first = activity.mLocClient;
		int[] fixes = new int[1];
		// Counts any fixes the replaced client still delivers.
		first.registerLocationListener(l -> fixes[0]++);
		click(R.id.refresh);
		assertNotSame(first, activity.mLocClient);
		// 11 s of looper time would let a running client deliver fixes; a count of zero shows it
		// was stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(0, fixes[0]);
	}

	@Test
	public void leavingTheMapReleasesItsSearches() throws Exception {
		fix(22.5541, 113.9253);
		open(1, R.id.reallocation);
		waitUntil(() -> map.getInfoWindow() != null);
		click(R.id.bus);
		// 手机已定位、公交路线还没回来时离开地图
		while (activity.mpoint == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		closeMap();
		shadowOf(Looper.getMainLooper()).idle();
		// A route that returns after closing is not kept.
		assertNull(activity.route);
	}

	/** 设备 terId 的位置，像地图界面那样放进 map */
	static Map<String, String> device(int terId) throws Exception {
		// Builds the key to value map the map screen uses from the GetTerLocation reply for the
		// device's IMEI; every value is read as a string.
		JSONObject o = new JSONObject(remote("GetTerLocation", "imeiNo", imei(terId)));
		Map<String, String> m = new HashMap<String, String>();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String key = k.next();
			m.put(key, o.getString(key));
		}
		return m;
	}

	/** 没有界面调用 addView1，直接画两台设备：1 GPS 行驶，9 基站离线；第二台的窗口、定位方式和图标用它自己的数据 */
	@Test
	public void twoDevicesShowTheSecondDevicesOwnData() throws Exception {
		// A bare MapView, with no activity behind it.
		map = new MapView(context(), null).getMap();
		MyUtlis u = new MyUtlis(context());
		u.addView1(context(), map, new LatLng(22.5341, 113.9253), new LatLng(22.5669, 113.9677), device(1), device(9), false);
		// The info window shown belongs to the second device.
		assertSame(u.view2, map.getInfoWindow().getView());
		assertEquals("车辆09", text(u.view2, R.id.tv_title4));
		assertEquals("定位[基站]", text(u.view2, R.id.tv_map_item4));
		// A base station fix leaves the GPS text empty.
		assertEquals("", text(u.view2, R.id.tv_gps4));
		// The second marker is device 9's, and it uses the offline icon.
		assertEquals(R.drawable.offline_type, markers().get(1).getIcon().getResourceId());
	}

	@Test
	public void leavingBeforeTheLastTrackArrivesStartsNoTimer() throws Exception {
		Intent intent = fromMenu(6, R.id.last_location);
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks started from here on are held rather than run, so the map can close before
		// any reply is handled.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		open(intent);
		BaiduMapActivity left = activity;
		closeMap();
		// 离开地图后上次位置才回来
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// No timer was started for the closed activity.
		assertNull(left.mythread);
	}

	@Test
	public void leavingRightAfterTheDrivingRouteOffersNoNavigation() throws Exception {
		fix(22.5541, 113.9253);
		open(1, R.id.car);
		waitUntil(() -> activity.findViewById(R.id.rl_baiduMap).getVisibility() == View.VISIBLE);
		closeMap();
		// Passes the delay after which the install prompt would normally appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
