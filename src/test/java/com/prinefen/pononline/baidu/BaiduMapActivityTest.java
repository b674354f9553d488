package com.prinefen.pononline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.prinefen.pononline.baidu.application.MyWebService;
import com.prinefen.pononline.baidu.device.DetailSqlOperat;
import com.prinefen.pononline.baidu.utils.SqliteUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowToast;

/**
 * 地图（issue 8）：像菜单那样打开地图，对着地图 SDK 替身和定位平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest extends ServerTestBase {

	ActivityController<BaiduMapActivity> controller;
	BaiduMapActivity activity;
	BaiduMap map;
	JSONObject device;// 菜单取到的设备位置(GetTerLocation)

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

	/** demo 选中设备 terId 后，像菜单那样取设备位置，带上 GoOrder 和 mapResult 打开地图 */
	void open(int terId, String goOrder) throws Exception {
		MenueActivityTest.choose("demo", "123456", "1", terId);
		Map<String, String> args = new HashMap<String, String>();
		args.put("userName", "demo");
		args.put("imeiNo", MenueActivityTest.imei(terId));
		args.put("passWord", "123456");
		String mapResult = new MyWebService().getRemoteInfo("GetTerLocation", args);
		device = new JSONObject(mapResult);
		open(goOrder, mapResult);
	}

	void open(String goOrder, String mapResult) {
		Intent intent = new Intent(context(), BaiduMapActivity.class).putExtra("GoOrder", goOrder)
				.putExtra("mapResult", mapResult);
		controller = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup();
		activity = controller.get();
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
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	List<Marker> markers() {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** 防重复点击的按钮：离上次点击过 800 毫秒再点 */
	void clickLater(int id) throws InterruptedException {
		Thread.sleep(850);
		click(id);
	}

	String countdown() {
		return ((TextView) activity.findViewById(R.id.tv_main)).getText().toString();
	}

	static void assertAt(double lat, double lon, LatLng p) {
		assertEquals(lat, p.latitude, 1e-6);
		assertEquals(lon, p.longitude, 1e-6);
	}

	static boolean detailStored(String imei) {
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
		open(1, "RealLocation");
		waitUntil(() -> map.getInfoWindow() != null);
		assertEquals(1, markers().size());
		assertAt(22.5341, 113.9253, markers().get(0).getPosition());
		assertEquals(R.drawable.driving_type, markers().get(0).getIcon().getResourceId());
		View item = activity.myUtils.view;
		assertEquals("车辆01", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("定位[GPS]", ((TextView) item.findViewById(R.id.tv_map_item)).getText().toString());
		assertEquals("速度:37Km/h", ((TextView) item.findViewById(R.id.tv_speed)).getText().toString());
		assertEquals("里程:1523.4Km", ((TextView) item.findViewById(R.id.tv3_map_item)).getText().toString());
		SharedPreferences s = activity.getSharedPreferences("BaiduLatLng", 0);
		assertEquals("22.5341", s.getString("lat", ""));
		assertEquals("113.9253", s.getString("lon", ""));
		// 打开地图时 LoadData 存下设备资料
		waitUntil(() -> detailStored("868120000000001"));
	}

	@Test
	public void autoRefreshReloadsAtZeroAndRefreshReloadsAtOnce() throws Exception {
		context().getSharedPreferences("defaultStatus", 0).edit().putInt("setDefaultFreshTime", 2).commit();
		open(1, "RealLocation");
		waitUntil(() -> map.getInfoWindow() != null && countdown().equals("2"));
		map.clear();
		waitUntil(() -> countdown().equals("1"));
		assertTrue(markers().isEmpty());
		waitUntil(() -> markers().size() == 1);
		// 暂停自动刷新后，刷新按钮立即重新加载并恢复倒计时
		click(R.id.tv_main);
		map.clear();
		clickLater(R.id.refresh);
		waitUntil(() -> markers().size() == 1);
		assertFalse(((CheckBox) activity.findViewById(R.id.tv_main)).isChecked());
	}

	@Test
	public void countdownPausesResumesWhereItStoppedAndRestartsOnReturn() throws Exception {
		context().getSharedPreferences("defaultStatus", 0).edit().putInt("setDefaultFreshTime", 4).commit();
		open(1, "RealLocation");
		waitUntil(() -> countdown().equals("3"));
		click(R.id.tv_main);
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", countdown());
		click(R.id.tv_main);
		waitUntil(() -> countdown().equals("2"));
		controller.pause().stop();
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", countdown());
		controller.restart().start().resume();
		waitUntil(() -> countdown().equals("4"));
	}

	@Test
	public void phoneFixAloneWithItsAddressOrWithTheDeviceZoomedToBoth() throws Exception {
		// 手机在设备正北约 2.2 公里：toMax 取缩放级别 15
		fix(22.5541, 113.9253);
		open(1, "RealLocation");
		waitUntil(() -> map.getInfoWindow() != null);
		clickLater(R.id.positioning);
		assertTrue(markers().isEmpty());
		waitUntil(() -> markers().size() == 1);
		assertEquals(15f, map.getMapStatus().zoom, 0);
		assertAt(22.5541, 113.9253, new LatLng(map.getLocationData().latitude, map.getLocationData().longitude));
		assertAt(22.5341, 113.9253, markers().get(0).getPosition());
		// 只看手机：地址窗口在手机的位置，城市留给公交路线
		clickLater(R.id.car_location);
		waitUntil(() -> map.getInfoWindow() != null);
		assertTrue(markers().isEmpty());
		assertAt(22.5541, 113.9253, map.getInfoWindow().getPosition());
		assertTrue(activity.getSharedPreferences("defalutImei", 0).getString("cityName", "").length() > 0);
	}

	@Test
	public void mapTypeSatelliteIsKeptThreeDIsNotAndRoadShowsTraffic() throws Exception {
		open(1, "RealLocation");
		click(R.id.map_change);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chang_background).getVisibility());
		click(R.id.map_satellite);
		assertEquals(View.GONE, activity.findViewById(R.id.chang_background).getVisibility());
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(R.id.map_change);
		click(R.id.map_three);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		assertEquals(-180f, map.getMapStatus().overlook, 0);
		click(R.id.road);
		assertTrue(map.isTrafficEnabled());
		closeMap();
		open(1, "RealLocation");
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(((CheckBox) activity.findViewById(R.id.map_satellite)).isChecked());
	}

	@Test
	public void lastLocationShowsTheLastTrackPointAndTogglesToLive() throws Exception {
		open(1, "LastLocation");
		waitUntil(() -> markers().size() == 1);
		assertAt(22.5341, 113.9253, markers().get(0).getPosition());
		closeMap();
		// 设备 3 没有轨迹点
		ShadowToast.reset();
		open(3, "LastLocation");
		waitUntil(() -> "抱歉,未找到相关信息".equals(MenueActivityTest.toast()));
		assertTrue(markers().isEmpty());
		click(R.id.last_location);
		waitUntil(() -> markers().size() == 1);
		assertAt(22.5423, 113.9359, markers().get(0).getPosition());
		assertFalse(((CheckBox) activity.findViewById(R.id.last_location)).isChecked());
		ShadowToast.reset();
		click(R.id.last_location);
		waitUntil(() -> "抱歉,未找到相关信息".equals(MenueActivityTest.toast()));
	}

	@Test
	public void drivingRouteShowsStepsThenOffersToInstallTheMapApp() throws Exception {
		fix(22.5541, 113.9253);
		open(1, "CarLocation");
		waitUntil(() -> activity.findViewById(R.id.rl_baiduMap).getVisibility() == View.VISIBLE);
		// 路线显示时自动刷新暂停
		assertTrue(((CheckBox) activity.findViewById(R.id.tv_main)).isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void routeWithoutPhoneFixOrDevicePositionTellsSo() throws Exception {
		open(1, "WalkLocation");
		waitUntil(() -> "定位不成功!".equals(MenueActivityTest.toast()));
		assertEquals(View.GONE, activity.findViewById(R.id.load_listdata_bar).getVisibility());
		closeMap();
		// 菜单还没取到设备位置
		fix(22.5541, 113.9253);
		open("BusLocation", null);
		waitUntil(() -> "定位失败，请重新定位！".equals(MenueActivityTest.toast()));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_baiduMap).getVisibility());
	}

	@Test
	public void routeStepsStayWithinTheRoute() throws Exception {
		fix(22.5541, 113.9253);
		open(1, "WalkLocation");
		waitUntil(() -> activity.route != null && activity.latlng != null);
		map.hideInfoWindow();
		click(R.id.previous_poi);
		assertNull(map.getInfoWindow());
		click(R.id.next_poi);
		InfoWindow step = map.getInfoWindow();
		assertTrue(((TextView) step.getView()).getText().toString().startsWith("从起点出发，步行"));
		assertAt(22.5541, 113.9253, step.getPosition());
		// 只有一段：再下一步、上一步都不动
		map.hideInfoWindow();
		click(R.id.next_poi);
		click(R.id.previous_poi);
		assertNull(map.getInfoWindow());
	}

	@Test
	public void shareSnapshotsAndOpensTheChooser() throws Exception {
		open(1, "RealLocation");
		click(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我的当前位置", send.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchOpensSearchAround() throws Exception {
		open(1, "RealLocation");
		click(R.id.search);
		assertEquals(SearchAroundActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapTapHidesTheWindowAndMarkerTapShowsItAgain() throws Exception {
		open(1, "RealLocation");
		waitUntil(() -> map.getInfoWindow() != null);
		map.getOnMapClickListener().onMapClick(new LatLng(22.54, 113.93));
		assertNull(map.getInfoWindow());
		assertEquals(1, markers().size());
		map.getOnMarkerClickListener().onMarkerClick(markers().get(0));
		assertAt(22.5341, 113.9253, map.getInfoWindow().getPosition());
	}

	@Test
	public void withoutNetworkOnlyTheSettingsDialogShows() throws Exception {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open("RealLocation", null);
		assertNull(activity.findViewById(R.id.bmapView));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("没有可用的网络", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		d.findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
