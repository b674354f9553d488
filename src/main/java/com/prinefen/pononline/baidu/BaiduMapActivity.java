/*
 * Shows a tracked device on a Baidu map beside the phone's own position, refreshes the device on a
 * countdown timer, and plans walking, transit or driving routes from the phone to the device.
 * onCreate reads saved settings and builds the views, then findStyle picks a start mode from the
 * "GoOrder" intent extra. toJudge either fetches the device position through MyAsyncTask or starts
 * phone location through Positioning. The first fix in MyLocationListenner sets mpoint, may fetch
 * the device, and runs any pending route search, whose result callbacks draw the overlay. point
 * (device), mpoint (phone), map (device attributes), routeType and the flags tracking, isFirstLoc,
 * isPosition and isStrat are shared by all of these steps.
 */
package com.prinefen.pononline.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.prinefen.pononline.baidu.application.MyApplication;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.application.MyWebService;
import com.prinefen.pononline.baidu.device.LoadData;
import com.prinefen.pononline.baidu.device.Tag;
import com.prinefen.pononline.baidu.list.DeviceListActivity3;
import com.prinefen.pononline.baidu.setting.UpdateManager;
import com.prinefen.pononline.baidu.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapActivity extends Activity implements
		OnGetGeoCoderResultListener, OnGetRoutePlanResultListener {
	/**
	 * Reverse geocoder. Its results arrive in onGetReverseGeoCodeResult, which stores the city in
	 * the "defalutImei" preferences so that a later transit search can read it.
	 */
	GeoCoder geoCoder = null; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * City from the last successful reverse geocode. It is read back from preferences before a
	 * transit search and also goes into the region parameter in swBaidu.
	 */
	String cityName = "";
	/**
	 * Read from preferences in onCreate. The local TerName in findStyle and in the reply parsers
	 * shadows this field rather than writing it.
	 */
	String TerName = "";
	/** 存放现在的地址和上一个地址 */
	Map<String, String> map = new HashMap<String, String>(), map1 = new HashMap<String, String>();
	// 点点击的位置
	LatLng llInfo = null;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private long mExitTime;
	// 定位相关
	LocationClient mLocClient;
	MyLocationConfiguration.LocationMode mCurrentMode;
	boolean isFirstLoc = true; // 是否首次定位
	// 实例化选项卡
	CheckBox map_change, map_satellite, car_location, last_location,
			positioning, refresh_ch, map_ordinary, map_three, road;
	Button jianhu, editname, lanya, weilan, defined, refresh, dl_button;
	/**
	 * loadLocalData is the header progress bar that setRefreshStatus toggles. loadListBar is shown
	 * while a route is requested and is hidden by the route callbacks and by location failures.
	 */
	ProgressBar loadLocalData, loadListBar;
	/**
	 * rl is the map-type panel, rl_baiduMap the route step panel that a successful route shows and
	 * any MyonClick hides, and rl_menu the menu that the road, share and search actions close.
	 */
	RelativeLayout rl, rl_baiduMap, rl_menu;
	/**
	 * point is the device position from the latest server reply and mpoint the phone position from
	 * the first location fix. latlng is their midpoint, and point1 copies point after each reply.
	 */
	LatLng point, point1, mpoint, latlng;
	/**
	 * Mirrors whether the map-type panel rl is hidden, so the map_change click knows which way to
	 * toggle.
	 */
	boolean mapTypePanelHidden = true;
	/**
	 * When true, the first location fix fetches the device. When false, it only keeps the zoom,
	 * and the reverse geocode result shows the phone's address in an info window.
	 */
	boolean isPosition = true;
	/**
	 * Set by the car_location and positioning clicks. In a non-zero-kind reply it anchors the info
	 * window on the device point itself instead of the lifted llInfo, and it is reset to false
	 * afterwards.
	 */
	boolean isStrat = false;
	/**
	 * The back key finishes the activity only while this is false.
	 */
	boolean idDragOpen = false;
	/**
	 * ntime is the last countdown value received by handler (what 1). type is the saved map type,
	 * where 1 means satellite. timing is the refresh period from preferences, 15 by default.
	 */
	int ntime, type, timing;
	/**
	 * The refresh timer. setRefreshStatus starts a new one only while this is null, and
	 * killMyThread sets it to null.
	 */
	MyThread mythread;
	/** 用户点位服务 */
	MyWebService webService;
	String imeiNo, userName, passWord;
	MyApplication app;
	public MyUtlis myUtils;
	// 地图相关
	RoutePlanSearch mSearch = null;
	OverlayManager routeOverlay = null;
	/**
	 * First route line of the latest successful route result; nodeClick steps through it.
	 * nodeIndex is -1 until the first step is shown.
	 */
	RouteLine route = null;
	int nodeIndex = -1;
	// 百度定位
	BitmapDescriptor mCurrentMarker;
	private MyDialog dialog;
	/***
	 * 定位SDK监听函数
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private Button functionItr;
	private Button cotactUs;
	CheckBox function_menu;
	/**
	 * Pending route request: "1" walking, "2" driving, "3" transit, "" none. It is set before
	 * Positioning and consumed by the next location fix.
	 */
	private String routeType = "";
	/**
	 * Device id taken with optString("TerId") from each reply, so it is empty when the key is
	 * absent. GetLastTrackDetails and EditTerName send it.
	 */
	private String terId = "";
	private String losType = "";
	/**
	 * Entries are appended to this list for each MyAsyncTask2 kind 5 reply.
	 */
	private List<Tag> TagList = new ArrayList<Tag>();
	String GoOrder = "";
	/**
	 * True while a route is requested or drawn. It stops map clicks from redrawing the device
	 * marker and stops setRefreshStatus from restarting the timer. The refresh button and the back
	 * key clear it.
	 */
	boolean tracking = false;
	private boolean showingLastTrack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SDKInitializer must run before setContentView inflates the MapView. Without a network
		// neither runs, and only the settings dialog is shown, so the views and the map stay null.
		if (checkInternet()) {// 判断是否联网。
			SDKInitializer.initialize(this.getApplicationContext());
			LoadData loadData = new LoadData(BaiduMapActivity.this);
			loadData.loading();
			SharedPreferences updateConfig = getSharedPreferences("updateInfo",
					MODE_PRIVATE);
			UpdateManager manager = new UpdateManager(this);
			Log.i("yuan",
					"updateConfig.getInt(, 0) ==== "
							+ updateConfig.getInt("hasUpdate", 0));
			// The version file is requested unless the "hasUpdate" preference equals 1.
			if (updateConfig.getInt("hasUpdate", 0) != 1) {
				manager.getVersionFile();
			}

			setContentView(R.layout.activity_baidumap);
			webService = new MyWebService();
			myUtils = new MyUtlis(BaiduMapActivity.this);
			SharedPreferences defaultStatusConfig = getSharedPreferences(
					"defaultStatus", MODE_PRIVATE);
			// setDefaultSateMap is 1 for satellite and 0 for normal. The map_ordinary and
			// map_satellite clicks write it.
			type = defaultStatusConfig.getInt("setDefaultSateMap", 0);
			timing = defaultStatusConfig.getInt("setDefaultFreshTime", 15);
			SharedPreferences defaultImeiNoConfig = getSharedPreferences(
					"defalutImei", MODE_PRIVATE);
			SharedPreferences loginInfoConfig = getSharedPreferences(
					"loginInfo", MODE_PRIVATE);
			imeiNo = defaultImeiNoConfig.getString("imeiNo", "");
			TerName = defaultImeiNoConfig.getString("TerName", "");
			userName = loginInfoConfig.getString("username", "");
			passWord = loginInfoConfig.getString("password", "");
			Log.e("lhb", timing + "");
			// initView, then initListener, then loadListBar must all come before findStyle. Its
			// branches use loadListBar and mBaiduMap, and toJudge reads the car_location and
			// positioning checkboxes.
			initView();
			initListener();
			loadListBar = (ProgressBar) findViewById(R.id.load_listdata_bar);
			Intent intent = getIntent();
			GoOrder = intent.getStringExtra("GoOrder");
			String mapResult = intent.getStringExtra("mapResult");
			Log.e("str", GoOrder);
			findStyle(mapResult);
			if (type == 1) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				map_satellite.setChecked(true);
			} else {
				map_ordinary.setChecked(true);
			}
			// The async tasks save the last device position here. The default "0" marks "nothing
			// saved", so a stored value of exactly "0" for either coordinate also skips the
			// centering.
			SharedPreferences s = getSharedPreferences("BaiduLatLng", MODE_PRIVATE);
			String lat = s.getString("lat", "0");
			String lon = s.getString("lon", "0");
			if (!lon.equals("0") && !lat.equals("0")) {
				LatLng ll = new LatLng(Double.parseDouble(lat),
						Double.parseDouble(lon));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			}
		} else {// 没有联网。
			showWifiSeetingDialog();
		}

	}

	/**
	 * This parses the optional device JSON into map and point, then picks the start mode from
	 * GoOrder. Walk, bus and car set routeType to 1, 3 and 2 and start phone location. LastLocation
	 * fetches the last track. Anything else starts a normal refresh with the timer. A parse error
	 * does not skip the GoOrder branch.
	 */
	public void findStyle(String mapResult) {
		try {
			// The JSON has the same fields as a GetTerLocation reply. Every field is read with
			// getString before anything is stored, so one missing key throws and leaves map and
			// point unchanged.
			if (mapResult != null && mapResult != "") {
				JSONObject obj = new JSONObject(mapResult);
				String lon = obj.getString("Lon");
				String lat = obj.getString("Lat");
				String Address = obj.getString("Address");
				String LocateType = obj.getString("LocateType");
				String StopDt = obj.getString("StopDt");
				String Rate = obj.getString("Rate");
				String ImeiNo = obj.getString("ImeiNo");
				String TerName = obj.getString("TerName");
				String Mileage = obj.getString("Mileage");
				String GSMRate = obj.getString("GSMRate");
				String GPSRate = obj.getString("GPSRate");
				String PowerRate = obj.getString("PowerRate");
				String TerUseStatuse = obj.getString("TerUseStatuse");
				String Bigdipper = obj.getString("Bigdipper");
				map.put("Address", Address);
				map.put("Bigdipper", Bigdipper);
				map.put("LocateType", LocateType);
				map.put("StopDt", StopDt);
				map.put("Rate", Rate);
				map.put("ImeiNo", ImeiNo);
				map.put("TerName", TerName);
				map.put("Mileage", Mileage);
				map.put("GSMRate", GSMRate);
				map.put("GPSRate", GPSRate);
				map.put("PowerRate", PowerRate);
				map.put("TerUseStatuse", TerUseStatuse);
				terId = obj.optString("TerId");
				obj.getString("TerName");
				point = new LatLng(Double.parseDouble(lat),
						Double.parseDouble(lon));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// In each route mode, Positioning's first fix fetches the device (isPosition starts true)
		// and, in the same callback, plans the route from mpoint to the point parsed above.
		if (GoOrder.equals("WalkLocation")) {
			tracking = true;
			loadListBar.setVisibility(View.VISIBLE);
			routeType = "1";
			Positioning();
		} else if (GoOrder.equals("BusLocation")) {
			tracking = true;
			loadListBar.setVisibility(View.VISIBLE);
			routeType = "3";
			Positioning();
		} else if (GoOrder.equals("CarLocation")) {
			tracking = true;
			loadListBar.setVisibility(View.VISIBLE);
			routeType = "2";
			Positioning();
		} else if (GoOrder.equals("LastLocation")) {
			showingLastTrack = true;
			// Task kind 2 calls GetLastTrackDetails with terId from the parsed JSON. showingLastTrack
			// records that the last-track view is active.
			new MyAsyncTask1(2).execute();
		} else {
			// Default mode: one immediate refresh, then a timer with period timing.
			toJudge();
			mythread = new MyThread(true, handler, timing, timing);
			mythread.start();
		}
	}

	public void initView() {
		// Wires the header buttons and looks up the option checkboxes. car_location starts
		// checked, so toJudge fetches the device directly unless positioning is also checked.
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.map_head);
		loadLocalData = (ProgressBar) findViewById(R.id.load_mapdata);
		loadLocalData.setVisibility(View.GONE);
		TextView middleText = (TextView) headLayout
				.findViewById(R.id.middle_txt);
		ImageButton leftBtn = (ImageButton) headLayout
				.findViewById(R.id.left_btn);
		leftBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.back_btn));
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton rightBtn = (ImageButton) headLayout
				.findViewById(R.id.right_btn);
		rightBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.device_list_btn));
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaiduMapActivity.this,
						DeviceListActivity3.class);
				intent.putExtra("userName", userName);
				intent.putExtra("pwd", passWord);
				startActivity(intent);
				finish();
			}
		});
		// The device list button stays hidden, but its listener is still registered.
		rightBtn.setVisibility(View.GONE);
		middleText.setText("护卫舰");
		refresh_ch = (CheckBox) findViewById(R.id.tv_main);
		refresh = (Button) findViewById(R.id.refresh);
		map_change = (CheckBox) findViewById(R.id.map_change);
		road = (CheckBox) findViewById(R.id.road);
		map_satellite = (CheckBox) findViewById(R.id.map_satellite);
		map_three = (CheckBox) findViewById(R.id.map_three);
		map_ordinary = (CheckBox) findViewById(R.id.map_ordinary);
		car_location = (CheckBox) findViewById(R.id.car_location);
		car_location.setChecked(true);
		positioning = (CheckBox) findViewById(R.id.positioning);
		rl = (RelativeLayout) findViewById(R.id.chang_background);
		rl_baiduMap = (RelativeLayout) findViewById(R.id.rl_baiduMap);
		rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
		last_location = (CheckBox) findViewById(R.id.last_location);
	}

	// 点击地图事件

	private void initListener() {
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = mMapView.getMap();
		// Shows the info window stored at the same index as the matching entry in
		// MyUtlis.markerList; markerList and infoWindowList are read as parallel lists. Returning
		// false leaves the SDK's default marker handling in place.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.getPosition();
				Log.e("点点击事件--------------", "点点击事件--------------");
				for (int i = 0; i < MyUtlis.markerList.size(); i++) {
					if (marker.getPosition() == MyUtlis.markerList.get(i)) {
						mBaiduMap.showInfoWindow(MyUtlis.infoWindowList.get(i));
					}
				}
				return false;
			}
		});
		// 地图单击
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			// 点击地图上的POI

			public boolean onMapPoiClick(MapPoi arg0) {

				return true;
			}

			// 点击地图

			public void onMapClick(LatLng arg0) {
				Log.e("点位长度", "--" + tracking);

				// Three cases. With exactly two markers, any map tap hides the info window. With
				// llInfo and point set and no route being tracked, the device marker is redrawn.
				// With only point set, the info window is added at llInfo.
				if (MyUtlis.markerList != null) {
					if (MyUtlis.markerList.size() == 2) {
						mBaiduMap.hideInfoWindow();
					} else if (llInfo != null && point != null
							&& tracking == false) {
						mBaiduMap.clear();
						// The status icon index comes from TerUseStatuse: 行驶 0, 离线 1, 在线 2, 静止 3,
						// any other non-empty text 4. A missing or empty status keeps 0.
						int type = 0;
						String TerUseStatuse = map.get("TerUseStatuse");
						if (TerUseStatuse != null && !TerUseStatuse.equals("")) {
							if (TerUseStatuse.equals("行驶")) {
								type = 0;
							} else if (TerUseStatuse.equals("离线")) {
								type = 1;
							} else if (TerUseStatuse.equals("在线")) {
								type = 2;
							} else if (TerUseStatuse.equals("静止")) {
								type = 3;
							} else {
								type = 4;
							}
						}
						MarkerOptions mark = new MarkerOptions()
								.position(point)
								.icon(BitmapDescriptorFactory
										.fromResource(myUtils.statusIcons[type]));
						mBaiduMap.addOverlay(mark);
						// This replaces the listener set at the start of initListener, so later
						// marker taps call addView instead of the index lookup. The route
						// callbacks replace it again with their overlays.
						mBaiduMap
								.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
									public boolean onMarkerClick(Marker arg0) {
										myUtils.addView(BaiduMapActivity.this,
												mBaiduMap, point, latlng, map,
												false);
										return false;
									}
								});
					} else if (point != null && tracking == false) {
						myUtils.addView(BaiduMapActivity.this, mBaiduMap,
								point, llInfo, map, false);
					}
				}
			}
		});
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 路线规划
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(BaiduMapActivity.this);
		// 地理反编码
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// 缩放地图到自拟定义的层级
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(12);
		mBaiduMap.animateMapStatus(u);
		// 隐藏百度地图上的加减号
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

	}

	// 定位到自己的位置
	public void Positioning() {
		// Each call stops the previous client so only one feeds myListener. With a 10000 ms scan
		// span, fixes keep arriving about every 10 s until the client is stopped.
		mBaiduMap.setMyLocationEnabled(true);
		// 停掉上一次的定位，再重新定位
		if (mLocClient != null)
			mLocClient.stop();
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}
	/*******************************************************/
	/********************* 百度地图的生命周期 *********************************/
	/*******************************************************/

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// The timer is stopped here, and onRestart creates a new one.
		if (mythread != null) {
			mythread.setRunning(false, 0);
		}
		if (mMapView != null) mMapView.onPause();
		super.onStop();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location stops before the map is destroyed. mMapView is then set to null so that
		// location callbacks, the delayed navigation runnable and setRefreshStatus can tell the
		// map is gone.
		if (mLocClient != null)
			mLocClient.stop();
		if (mBaiduMap != null) mBaiduMap.setMyLocationEnabled(false);
		if (mMapView != null) mMapView.onDestroy();
		mMapView = null;
		if (mSearch != null) mSearch.destroy();
		if (geoCoder != null) geoCoder.destroy();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.i("yuan", "onRestart()!!!!!!!!!!!!!!!!!!!!!!!!!!");
		super.onRestart();
		// Rereads settings, here with null defaults where onCreate uses "". It resets the
		// checkboxes so that toJudge fetches the device directly, then starts a fresh timer.
		if (checkInternet()) {// 判断是否联网。
			SharedPreferences defaultStatusConfig = getSharedPreferences(
					"defaultStatus", MODE_PRIVATE);
			type = defaultStatusConfig.getInt("setDefaultSateMap", 0);
			timing = defaultStatusConfig.getInt("setDefaultFreshTime", 15);
			SharedPreferences defalutImei = getSharedPreferences("defalutImei",
					MODE_PRIVATE);

			SharedPreferences loginInfoConfig = getSharedPreferences(
					"loginInfo", MODE_PRIVATE);
			imeiNo = defalutImei.getString("imeiNo", null);
			userName = loginInfoConfig.getString("username", null);
			passWord = loginInfoConfig.getString("password", null);
			if (type == 1) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				map_satellite.setChecked(true);
				map_ordinary.setChecked(false);
				map_three.setChecked(false);
			} else {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				map_ordinary.setChecked(true);
				map_satellite.setChecked(false);
				map_three.setChecked(false);
			}
			refresh_ch.setChecked(false);
			positioning.setChecked(false);
			car_location.setChecked(true);
			toJudge();
			mythread = new MyThread(true, handler, timing, timing);
			mythread.start();
		} else {// 没有联网。
			showWifiSeetingDialog();
		}

	}

	/**
	 * 界面按钮的点击事件
	 */
	public void MyonClick(View v) {
		// Every button hides the route step panel first, whichever id was clicked.
		rl_baiduMap.setVisibility(View.GONE);
		switch (v.getId()) {
		// 自动刷新
		case R.id.tv_main:
			// After the toggle, checked means paused, so the timer is stopped. Unchecking resumes
			// the countdown from ntime - 1: paused at 7, it restarts at 6. At ntime 1 or below, it
			// restarts at 15 regardless of timing.
			if (refresh_ch.isChecked()) {
				if (mythread != null) {
					mythread.setRunning(false, 0);
				}
			} else {
				if (ntime <= 1) {
					mythread = new MyThread(true, handler, 15, timing);
				} else {
					mythread = new MyThread(true, handler, ntime - 1, timing);
				}
				mythread.start();
			}
			break;
		// 刷新事件
		case R.id.refresh:// 刷新
			// A manual refresh stops and drops the running timer, clears tracking so a drawn route
			// may be replaced, refreshes once and starts a new timer with the full period.
			if (!Utils.isFastDoubleClick()) {// 重复点击事件
				tracking = false;
				// 如果当前刷新线程在执行
				if (mythread != null) {
					mythread.setRunning(false, 0);
					refresh_ch.setChecked(false);
				}
				killMyThread();
				toJudge();// 刷新操作
				mythread = new MyThread(true, handler, timing, timing);
				mythread.start();
			}
			break;
		// 选择地图类型事件
		case R.id.map_change:// 地图选择器
			// Toggles the map-type panel; each map-type choice below hides it again.
			if (mapTypePanelHidden) {
				mapTypePanelHidden = false;
				rl.setVisibility(View.VISIBLE);
			} else {
				mapTypePanelHidden = true;
				rl.setVisibility(View.GONE);
			}
			break;
		// 定位到车事件
		case R.id.car_location:// 定位车辆
			// isStrat marks a user-triggered refresh. toJudge resets it in every branch except the
			// direct device fetch, where the reply handling uses it and then resets it.
			if (!Utils.isFastDoubleClick()) {// 重复点击事件
				isStrat = true;
				toJudge();
			}
			break;

		case R.id.positioning: // 开启定位的选项
			if (!Utils.isFastDoubleClick()) {// 重复点击事件
				isStrat = true;
				toJudge();
			}
			break;
		case R.id.road:
			rl_menu.setVisibility(View.GONE);
			// Turns the traffic layer on or off to match the checkbox state after the click.
			mBaiduMap.setTrafficEnabled(road.isChecked());

			break;// 显示路况
		// 地图快照，截图事件
		case R.id.share:
			rl_menu.setVisibility(View.GONE);
			// The snapshot callback runs later, so the share starts there once the file is written.
			mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
				public void onSnapshotReady(Bitmap snapshot) {
					// 保存到SD卡
					File file = new File(Environment.getExternalStorageDirectory(), "screen.png");

					try (FileOutputStream out = new FileOutputStream(file)) {

						if (snapshot.compress(Bitmap.CompressFormat.PNG, 100,
								out)) {

							out.flush();

						}
					} catch (FileNotFoundException e) {

						e.printStackTrace();

					} catch (IOException e) {

						e.printStackTrace();
					}
					shareMsg("位置分享", "护卫舰", "我的当前位置", file.getPath());
				}
			});
			break;
		// 切换上一次位置和实时位置
		case R.id.last_location:
			// This toggles between the last track (kind 2, GetLastTrackDetails) and the live
			// position (kind 1, GetTerLocation). showingLastTrack holds which one is showing.
			if (showingLastTrack) {
				last_location.setChecked(false);
				new MyAsyncTask1(1).execute();
				showingLastTrack = false;
			} else {
				last_location.setChecked(true);
				showingLastTrack = true;
				new MyAsyncTask1(2).execute();
			}
			break;
		// 进入搜索附近的功能
		case R.id.search:
			rl_menu.setVisibility(View.GONE);
			Intent intent_search = new Intent(this,
					SearchAroundActivity.class);
			startActivity(intent_search);
			break;
		// Persists normal as the default, levels the map to overlook 0 over 1000 ms and closes the
		// panel.
		case R.id.map_ordinary:
			SharedPreferences defaultStatusConfig = getSharedPreferences(
					"defaultStatus", MODE_PRIVATE);
			SharedPreferences.Editor e = defaultStatusConfig.edit();
			e.putInt("setDefaultSateMap", 0);
			e.commit();
			map_ordinary.setChecked(true);
			map_three.setChecked(false);
			map_satellite.setChecked(false);
			rl.setVisibility(View.GONE);
			map_change.setChecked(false);
			MapStatus ordinaryStatus = new MapStatus.Builder().overlook(0)
					.build();
			MapStatusUpdate ordinaryUpdate = MapStatusUpdateFactory
					.newMapStatus(ordinaryStatus);
			mBaiduMap.animateMapStatus(ordinaryUpdate, 1000);
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mapTypePanelHidden = true;
			break;
		// The tilted view is not persisted, so onRestart and the next launch return to the saved
		// normal or satellite type.
		case R.id.map_three:
			map_ordinary.setChecked(false);
			map_three.setChecked(true);
			map_satellite.setChecked(false);
			rl.setVisibility(View.GONE);
			map_change.setChecked(false);
			mapTypePanelHidden = true;
			MapStatus ms = new MapStatus.Builder().overlook(-180).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			mBaiduMap.animateMapStatus(u, 1000);
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			break;
		// Persists satellite as the default for onCreate and onRestart, and levels any tilt.
		case R.id.map_satellite:
			SharedPreferences defaultStatusConfig1 = getSharedPreferences(
					"defaultStatus", MODE_PRIVATE);
			SharedPreferences.Editor e1 = defaultStatusConfig1.edit();
			e1.putInt("setDefaultSateMap", 1);
			e1.commit();
			map_ordinary.setChecked(false);
			map_three.setChecked(false);
			MapStatus satelliteStatus = new MapStatus.Builder().overlook(0).build();
			MapStatusUpdate satelliteUpdate = MapStatusUpdateFactory.newMapStatus(satelliteStatus);
			mBaiduMap.animateMapStatus(satelliteUpdate, 1000);
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			map_satellite.setChecked(true);
			rl.setVisibility(View.GONE);
			map_change.setChecked(false);
			mapTypePanelHidden = true;
			break;
		// Same flow as the "BusLocation" start mode: transit is planned on the next fix.
		case R.id.bus:
			if (!Utils.isFastDoubleClick()) {// 重复点击事件
				tracking = true;
				loadListBar.setVisibility(View.VISIBLE);
				routeType = "3";
				Positioning();
			}
			break;
		}
	}

	public void toJudge() {
		// Both checked, or neither: clear the map and locate the phone, and the first fix then
		// fetches the device. Only car_location: fetch the device directly (kind 1) without
		// clearing. Only positioning: locate the phone without a device fetch and show its
		// address.
		if (car_location.isChecked()) {
			if (positioning.isChecked()) {
				mBaiduMap.clear();
				isFirstLoc = true;
				isPosition = true;
				isStrat = false;
				Positioning();
			} else {
				new MyAsyncTask(1).execute();
			}
		} else if (positioning.isChecked()) {
			mBaiduMap.clear();
			isPosition = false;
			isFirstLoc = true;
			isStrat = false;
			Positioning();
		} else {
			mBaiduMap.clear();
			isStrat = false;
			isFirstLoc = true;
			isPosition = true;
			Positioning();
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		loadListBar.setVisibility(View.GONE);
		// Any failure shows a toast. An ambiguous address returns. Only NO_ERROR draws the first
		// route line, with the overlay as the marker click listener, zoomed to fit.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义，通过以下接口获取建议查询信息
			// result.getSuggestAddrInfo()
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			rl_baiduMap.setVisibility(View.VISIBLE);
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
			// Navigation opens 2 s later only when both the device and phone positions are known.
			// Otherwise a toast says which one is missing.
			if (point != null) {
				if (mpoint != null) {
					// Navigation starts 2 s after the route is drawn, and only when both the phone
					// and device positions are known and the map is still open.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (mMapView != null)
								startNavi();
						}
					}, 2000);
				} else {
					initToast("当前定位信息为空，请使用GPS定位后再试");
				}
			} else {
				initToast("数据正在获取，请稍候。。。");
			}

		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		loadListBar.setVisibility(View.GONE);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		}
		// On success the first transit line is drawn the same way as a driving route, but no
		// navigation follows.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			Log.e("公交路径规划", "公交路径规划");
			nodeIndex = -1;
			rl_baiduMap.setVisibility(View.VISIBLE);
			route = result.getRouteLines().get(0);
			TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		loadListBar.setVisibility(View.GONE);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			rl_baiduMap.setVisibility(View.VISIBLE);
			route = result.getRouteLines().get(0);
			// Any exception while drawing the walking overlay is reported to the user as the
			// distance being too far for walking.
			try {
				WalkingRouteOverlay overlay = new WalkingRouteOverlay(
						mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			} catch (Exception e) {
				Toast.makeText(BaiduMapActivity.this, "距离过远,请近一点再尝试步行追车", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void nodeClick(View v) {
		// Steps move within 0..size-1. From -1 only next_poi works. With 3 steps, next gives 0, 1,
		// 2 and then stops; previous from 2 gives 1, then 0, and never returns to -1.
		if (route == null || route.getAllStep() == null) {
			return;
		}
		if (nodeIndex == -1 && v.getId() == R.id.previous_poi) {
			return;
		}
		// 设置节点索引
		if (v.getId() == R.id.next_poi) {
			if (nodeIndex < route.getAllStep().size() - 1) {
				nodeIndex++;
			} else {
				return;
			}
		} else if (v.getId() == R.id.previous_poi) {
			if (nodeIndex > 0) {
				nodeIndex--;
			} else {
				return;
			}
		}
		LatLng nodeLocation = null;
		String nodeTitle = null;
		Object step = route.getAllStep().get(nodeIndex);
		// Each route type has its own step class, so the step's entrance location and instructions
		// are read by type. Any other step leaves both null and nothing is shown.
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace().getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace().getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace().getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		}
		if (nodeLocation == null || nodeTitle == null) {
			return;
		}
		// 移动节点至中心
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(nodeLocation);
		mBaiduMap.setMapStatus(u);
		// show popup
		TextView popupText = new TextView(this);
		popupText.setBackgroundResource(R.drawable.popup);
		popupText.setTextColor(Color.BLACK);

		popupText.setText(nodeTitle);
		mBaiduMap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
	}

	/**
	 * 物理键触发事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bo = false;
		// The back key is always consumed. tracking is cleared first, so a resumed timer may
		// refresh again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tracking = false;
			if (!idDragOpen) {
				finish();
			}
			bo = true;
		} else {
			bo = super.onKeyDown(keyCode, event);
		}
		return bo;
	}

	/**
	 * 点点击弹出Toast
	 * 
	 * @param s
	 */
	public void initToast(String s) {
		// Uses the custom toast layout shown at the bottom, 10 px up, with the message padded 5 px
		// on each side.
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
		TextView message = (TextView) toastRoot.findViewById(R.id.message);
		message.setText(s);
		Toast toastStart = new Toast(this);
		toastStart.setGravity(Gravity.BOTTOM, 0, 10);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		message.setPadding(5, 0, 5, 0);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	/*******************************************************/
	/********************** 摘要分享 ************************************/
	/*******************************************************/

	/**
	 * 分享信息封装方法
	 * 
	 * @param activityTitle
	 *            Activity的名字
	 * @param msgTitle
	 *            消息标题
	 * @param msgText
	 *            消息内容
	 * @param imgPath
	 *            图片路径，不分享图片则传null
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With no path, plain text is shared. With a path to an existing regular file, the file is
		// attached as EXTRA_STREAM. A path to a missing file leaves the type unset and attaches
		// nothing.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK is set on the send intent, and the chooser uses activityTitle as its title.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	// 拿到并保存图片
	private String GetandSaveCurrentImage() {
		// 1.构建Bitmap
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// 2.获取屏幕
		View decorview = getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		Bmp = decorview.getDrawingCache();
		String SavePath = getSDCardPath() + "/cloudStroll/ScreenImages";
		try {
			// 3.保存Bitmap
			File path = new File(SavePath);
			// 文件
			String filepath = SavePath + "/Screen" + ".png";
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = null;
			fos = new FileOutputStream(file);
			if (null != fos) {
				Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return SavePath + "/Screen" + ".png";

	}

	// 获取SD卡的目录
	private String getSDCardPath() {
		File sdcardDir = null;
		// 判断SD卡是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Returns the external storage root only when its state is MEDIA_MOUNTED.
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir.toString();
	}

	// 把图片保存到指定文件
	private static void savePic(Bitmap b, String strFileName) {
		// Writes b as PNG to strFileName. Open and write errors are only printed.
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*******************************************************/
	/********************** 地理编码 ************************************/
	/*******************************************************/

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	// 根据自己的经纬度得到地址
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed reverse geocode shows a toast and returns before the address window. A success
		// stores the city for transit searches.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BaiduMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			cityName = result.getAddressDetail().city;
			SharedPreferences defalutImei = getSharedPreferences("defalutImei",
					MODE_PRIVATE);
			SharedPreferences.Editor e = defalutImei.edit();
			e.putString("cityName", cityName);
			e.commit();

		}
		// The address window is shown only in positioning-only mode, anchored at the geocoded
		// location with a y offset of -7.
		if (!isPosition) {
			RelativeLayout layout = new RelativeLayout(this);
			View view = View.inflate(this, R.layout.location_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_loction);
			tv.setText(result.getAddress());
			layout.addView(view);
			InfoWindow mInfoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(view), result.getLocation(),
					-7, null);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/*******************************************************/
	/********************** 检测网络 ************************************/
	/*******************************************************/

	// 检测网络逻辑
	public boolean checkInternet() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online means an active network exists and reports itself available.
		return con.getActiveNetworkInfo() != null ? con
				.getActiveNetworkInfo().isAvailable() : false;

	}

	// 显示设置网络的对话框
	public void showWifiSeetingDialog() {
		final MyDialog dialog = new MyDialog(this, R.style.dialog);
		dialog.initView();
		dialog.setText("没有可用的网络", "是否对网络进行设置?");
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String sdkVersion = Build.VERSION.SDK;
					Intent intent;
					// Build.VERSION.SDK is the API level as a string. Above 10 it opens the
					// wireless settings action; otherwise it opens the settings component
					// directly. Any failure is logged and the dialog stays open.
					if (Integer.valueOf(sdkVersion) > 10) {
						intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					dialog.dismiss();
					startActivity(intent);

				} catch (Exception e) {
					Log.w("ynx",
							"open network settings failed, please check...");
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}

	/*******************************************************/
	/********************** 百度导航设置 ************************************/
	/*******************************************************/
	public void startNavi() {
		int lat1e6 = (int) (mLat1 * 1e6);
		int lon1e6 = (int) (mLon1 * 1e6);
		LatLng pt1 = new LatLng(mpoint.latitude, mpoint.longitude);
		int lat2e6 = (int) (mLat2 * 1e6);
		int lon2e6 = (int) (mLon2 * 1e6);
		LatLng pt2 = new LatLng(point.latitude, point.longitude);
		// Navigation runs from the phone (mpoint) to the device (point). The caller only posts it
		// after checking that both are non-null.
		NaviPara para = new NaviPara();
		para.startPoint = mpoint;
		para.startName = "从这里开始";
		para.endPoint = point;
		para.endName = "到这里结束";
		// 调起百度地图导航
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(BaiduMapActivity.this);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			builder.create().show();
		}
	}

	public void swBaidu() {
		try {
			// Builds a driving-direction intent for the Baidu Map app from mpoint to point, with
			// cityName as the region. It launches it only when isInstalled finds the package's
			// data directory; otherwise it offers to install the app.
			Intent intent = Intent
					.getIntent("intent://map/direction?origin=latlng:"
							+ mpoint.latitude * 1e6 + ","
							+ mpoint.longitude * 1e6 + "|name:我的位置&destination="
							+ point.latitude * 1e6 + ","
							+ point.longitude * 1e6
							+ "&mode=driving&region=" + cityName
							+ "&src=yourCompanyName|yourAppName#Intent;" + "scheme=bdapp;"
							+ "package=com.baidu.BaiduMap;" + "end");
			boolean installed = isInstalled("com.baidu.BaiduMap");
			if (installed) {
				startActivity(intent); // 启动调用
			} else {
				// 未安装
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("本操作需要安装地图app,您尚未安装百度地图app或app版本过低，点击确认安装？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BaiduMapNavigation.getLatestBaiduMapApp(BaiduMapActivity.this);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder.create().show();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	// 检查百度地图客户端是否安装
	private boolean isInstalled(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/*******************************************************/
	/********************** 判断刷新栏是否显示************************************/
	/*******************************************************/
	public void setRefreshStatus(int visibility) {
		// GONE means a load finished: the header bar hides, a timer restarts if allowed, and auto
		// refresh becomes clickable. VISIBLE means a load began: a live timer is stopped and
		// dropped, and auto refresh is greyed out.
		loadLocalData.setVisibility(visibility);
		if (visibility == View.GONE) {
			// A new timer starts only when none exists, no route tracking is active and the map
			// is still open. Otherwise an auto refresh would clear a drawn route.
			if (mythread == null && tracking == false && mMapView != null) {
				mythread = new MyThread(true, handler, timing, timing);
				mythread.start();
			}
			refresh_ch.setClickable(true);
			refresh_ch.setTextColor(getResources().getColor(R.color.text_color2));
		} else if (visibility == View.VISIBLE) {
			// Only a thread that is still alive is stopped. A finished thread stays in mythread,
			// so GONE will not start a new one.
			if (mythread != null) {
				if (mythread.isAlive()) {
					mythread.setRunning(false, 0);
					killMyThread();
					refresh_ch.setClickable(false);
					refresh_ch.setTextColor(getResources().getColor(R.color.transparent));
				}
			}
		}
	}

	/*******************************************************/
	/********************** 监听方法 ************************************/
	/*******************************************************/
	/**
	 * handler信息传递
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so these cases may
			// touch views. what 0 ends a countdown and refreshes through toJudge. what 1 carries
			// the remaining count in arg1, and tv_main displays it.
			switch (msg.what) {
			case 0:
				if (loadLocalData != null) {
					setRefreshStatus(View.GONE);
				}
				toJudge();
				break;
			case 1:
				ntime = msg.arg1;
				refresh_ch.setText(ntime + "");
				break;
			}

		}
	};

	// 导航坐标
	double mLat1 = 39.915291;
	double mLon1 = 116.403857;
	double mLat2 = 40.056858;
	double mLon2 = 116.308194;
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				// A null fix, or one arriving after onDestroy, stops the route progress bar and
				// reports a location failure.
				loadListBar.setVisibility(View.GONE);
				initToast("定位不成功!");
				return;
			}
			// Accuracy comes from the fix radius. Direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix after toJudge or Positioning sets mpoint and triggers a device
			// fetch and a reverse geocode. Later fixes only move the location dot and consume a
			// pending route request.
			if (isFirstLoc) {
				isFirstLoc = false;
				mpoint = new LatLng(location.getLatitude(),
						location.getLongitude());
				// isPosition chooses between fetching the device (kind 0 draws phone, device and
				// their midpoint) and just re-applying the current zoom.
				if (isPosition) {
					new MyAsyncTask(0).execute();
				} else {
					// 初始化地图状态
					MapStatusUpdate u = MapStatusUpdateFactory
							.zoomTo(mBaiduMap.getMapStatus().zoom);
					mBaiduMap.setMapStatus(u);
				}
				// Every first fix is reverse geocoded. The result refreshes cityName and, in
				// positioning-only mode, shows the address.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mpoint));
			}
			if (routeType.equals("1")) {// 步行

				// routeType is cleared before planning so that later fixes do not plan the route
				// again. Positioning asks for a fix every 10 s.
				routeType = "";
				if (mpoint != null && point != null) {
					PlanNode stNode = PlanNode.withLocation(mpoint);
					PlanNode enNode = PlanNode.withLocation(point);
					mBaiduMap.clear();
					if (mythread != null) {
						mythread.setRunning(false, 0);
					}
					refresh_ch.setChecked(true);
					mSearch.walkingSearch((new WalkingRoutePlanOption()).from(
							stNode).to(enNode));
				} else {
					loadListBar.setVisibility(View.GONE);
					initToast("定位失败，请重新定位！");
				}

			} else if (routeType.equals("2")) {// 导航
				routeType = "";
				if (mpoint != null && point != null) {
					PlanNode stNode = PlanNode.withLocation(mpoint);
					PlanNode enNode = PlanNode.withLocation(point);
					mBaiduMap.clear();
					if (mythread != null) {
						mythread.setRunning(false, 0);
					}
					refresh_ch.setChecked(true);
					mSearch.drivingSearch((new DrivingRoutePlanOption()).from(
							stNode).to(enNode));
				} else {
					loadListBar.setVisibility(View.GONE);
					initToast("定位失败，请重新定位！");
				}

			} else if (routeType.equals("3")) {// 公交
				routeType = "";
				if (mpoint != null && point != null) {

					PlanNode stNode = PlanNode.withLocation(mpoint);
					PlanNode enNode = PlanNode.withLocation(point);
					mBaiduMap.clear();
					refresh_ch.setChecked(true);
					if (mythread != null) {
						mythread.setRunning(false, 0);
					}
					SharedPreferences defalutImei = getSharedPreferences(
							"defalutImei", MODE_PRIVATE);
					cityName = defalutImei.getString("cityName", "");
					Log.e("公交导航", "城市名称" + cityName);
					mSearch.transitSearch((new TransitRoutePlanOption())
							.from(stNode).city(cityName).to(enNode));
				} else {
					if (routeType.equals("4")) {
						loadListBar.setVisibility(View.GONE);
					} else {
						loadListBar.setVisibility(View.GONE);
						initToast("定位失败，请重新定位！");
					}
				}
			}

		}

		/**
		 * Nothing handles POI fixes.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/*******************************************************/
	/********************** 封装的异步类 ************************************/
	/*******************************************************/

	public class MyAsyncTask extends AsyncTask<String, String, String> {
		int kind;

		public MyAsyncTask(int kind) {
			super();
			this.kind = kind;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// 请求用自己的 map：字段 map 在主线程上被读写
			Map<String, String> map = new HashMap<String, String>();
			map.put("userName", userName);
			map.put("imeiNo", imeiNo);
			map.put("passWord", passWord);
			// The web service is called off the main thread with the saved credentials and imeiNo.
			return webService.getRemoteInfo("GetTerLocation", map);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("lgs----", "头部打印" + result);
			// The literal text "null" means no data and shows a toast. A reply whose character at
			// index 8 is '[' is skipped, and only other replies are parsed as a single JSON
			// object.
			if (result.equals("null")) {
				Toast.makeText(getApplicationContext(), "抱歉,未找到相关信息", Toast.LENGTH_SHORT).show();
			} else {
				if (result != null && result != "") {
					if (result.charAt(8) != '[') {
						try {
							JSONObject obj = new JSONObject(result);
							String lon = obj.getString("Lon");
							String lat = obj.getString("Lat");
							String Address = obj.getString("Address");
							String LocateType = obj.getString("LocateType");
							String StopDt = obj.getString("StopDt");
							String Rate = obj.getString("Rate");
							String ImeiNo = obj.getString("ImeiNo");
							String TerName = obj.getString("TerName");
							String Mileage = obj.getString("Mileage");
							String GSMRate = obj.getString("GSMRate");
							String GPSRate = obj.getString("GPSRate");
							String PowerRate = obj.getString("PowerRate");
							String TerUseStatuse = obj
									.getString("TerUseStatuse");
							String Bigdipper = obj.getString("Bigdipper");
							map.put("Address", Address);
							map.put("Bigdipper", Bigdipper);
							map.put("LocateType", LocateType);
							map.put("StopDt", StopDt);
							map.put("Rate", Rate);
							map.put("ImeiNo", ImeiNo);
							map.put("TerName", TerName);
							map.put("Mileage", Mileage);
							map.put("GSMRate", GSMRate);
							map.put("GPSRate", GPSRate);
							map.put("PowerRate", PowerRate);
							map.put("TerUseStatuse", TerUseStatuse);// 行驶 离线 等状态
							terId = obj.optString("TerId");
							obj.getString("TerName");
							point = new LatLng(Double.parseDouble(lat),
									Double.parseDouble(lon));
							if (kind == 0) {
								point1 = point;
								map1 = map;
								// Midpoint for the two-point view: phone (30.0, 120.0) and device
								// (30.2, 120.4) give latlng (30.1, 120.2).
								latlng = new LatLng((mpoint.latitude + point.latitude) / 2.0,
										(mpoint.longitude + point.longitude) / 2.0);
								// Re-applies the current zoom level, so the user's zoom is kept
								// while the status is reset.
								MapStatusUpdate u = MapStatusUpdateFactory
										.zoomTo(mBaiduMap.getMapStatus().zoom);
								mBaiduMap.setMapStatus(u);
								// A route drawn first (its steps panel showing) stays: toMax would clear it.
								if (rl_baiduMap.getVisibility() != View.VISIBLE)
									myUtils.toMax(BaiduMapActivity.this, mBaiduMap, point, mpoint, latlng, map, map1, true);
							} else {
								point1 = point;
								map1 = map;
								if (point != null) {
									// 缩放地图到自拟定义的层级
									MapStatusUpdate u = MapStatusUpdateFactory
											.zoomTo(mBaiduMap.getMapStatus().zoom);
									mBaiduMap.setMapStatus(u);
									// If the fetch was not user-triggered, the window is lifted by
									// projecting point to screen pixels and moving up one seventh
									// of the screen height. On a 1920 px screen that is 274 px.
									// The result is converted back to llInfo.
									if (!isStrat) {
										WindowManager maneger = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
										int mScreenHeight = maneger
												.getDefaultDisplay().getHeight();
										try {
											Point p = mBaiduMap.getProjection().toScreenLocation(point);
											p.y -= mScreenHeight / 7;
											llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
										} catch (Exception e1) {
											e1.printStackTrace();
											Log.e("lhb", "-----4---4");
										}
										if (llInfo != null) {
											myUtils.addView(BaiduMapActivity.this, mBaiduMap, point, llInfo, map, false);
										} else {
											myUtils.addView(BaiduMapActivity.this, mBaiduMap, point, point, map, false);
										}

									} else {
										myUtils.addView(BaiduMapActivity.this, mBaiduMap, point, point, map, false);
									}
								}
								// Cleared so the next timer-driven reply uses the lifted anchor
								// again.
								isStrat = false;
								MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom);
								mBaiduMap.setMapStatus(u);
							}
							// Hides the header progress bar and, through setRefreshStatus,
							// restarts the timer if none exists and no route is tracked.
							if (loadLocalData != null) {
								setRefreshStatus(View.GONE);
							}
							// Saved as strings so that onCreate can center the map on the last
							// device position next time.
							SharedPreferences s = getSharedPreferences(
									"BaiduLatLng", MODE_PRIVATE);
							SharedPreferences.Editor e = s.edit();
							e.putString("lon", lon);
							e.putString("lat", lat);
							e.commit();

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	public class MyAsyncTask1 extends AsyncTask<String, String, String> {
		int kind;

		public MyAsyncTask1(int kind) {
			super();
			this.kind = kind;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// kind 2 asks GetLastTrackDetails for terId, so the track reply is drawn like a
			// location reply. Any other kind fetches GetTerLocation. Unlike MyAsyncTask, kind 0
			// here draws through toMax even while a route panel is showing.
			Map<String, String> map = new HashMap<String, String>();
			if (kind == 2) {
				losType = "3";
				map.put("terid", terId);
				map.put("userName", userName);
				map.put("passWord", passWord);
				Log.e("lgs---map", "terid=" + terId);
				return webService.getRemoteInfo("GetLastTrackDetails",
						map);
			} else {
				map.put("userName", userName);
				map.put("imeiNo", imeiNo);
				map.put("passWord", passWord);
				return webService.getRemoteInfo("GetTerLocation", map);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("lgs----", "头部打印" + result);
			// Replies are filtered and parsed the same way as in MyAsyncTask.
			if (result.equals("null")) {
				Toast.makeText(getApplicationContext(), "抱歉,未找到相关信息", Toast.LENGTH_SHORT).show();
			} else {
				if (result != null && result != "") {
					if (result.charAt(8) != '[') {
						try {
							JSONObject obj = new JSONObject(result);
							String lon = obj.getString("Lon");
							String lat = obj.getString("Lat");
							String Address = obj.getString("Address");
							String LocateType = obj.getString("LocateType");
							String StopDt = obj.getString("StopDt");
							String Rate = obj.getString("Rate");
							String ImeiNo = obj.getString("ImeiNo");
							String TerName = obj.getString("TerName");
							String Mileage = obj.getString("Mileage");
							String GSMRate = obj.getString("GSMRate");
							String GPSRate = obj.getString("GPSRate");
							String PowerRate = obj.getString("PowerRate");
							String TerUseStatuse = obj
									.getString("TerUseStatuse");
							String Bigdipper = obj.getString("Bigdipper");
							map.put("Address", Address);
							map.put("Bigdipper", Bigdipper);
							map.put("LocateType", LocateType);
							map.put("StopDt", StopDt);
							map.put("Rate", Rate);
							map.put("ImeiNo", ImeiNo);
							map.put("TerName", TerName);
							map.put("Mileage", Mileage);
							map.put("GSMRate", GSMRate);
							map.put("GPSRate", GPSRate);
							map.put("PowerRate", PowerRate);
							map.put("TerUseStatuse", TerUseStatuse);
							terId = obj.optString("TerId");
							obj.getString("TerName");
							point = new LatLng(Double.parseDouble(lat),
									Double.parseDouble(lon));
							if (kind == 0) {
								point1 = point;
								map1 = map;
								latlng = new LatLng((mpoint.latitude + point.latitude) / 2.0,
										(mpoint.longitude + point.longitude) / 2.0);
								MapStatusUpdate u = MapStatusUpdateFactory
										.zoomTo(mBaiduMap.getMapStatus().zoom);
								mBaiduMap.setMapStatus(u);
								myUtils.toMax(BaiduMapActivity.this, mBaiduMap, point, mpoint, latlng, map, map1, true);
							} else {
								point1 = point;
								map1 = map;
								if (point != null) {
									// 缩放地图到自拟定义的层级
									MapStatusUpdate u = MapStatusUpdateFactory
											.zoomTo(mBaiduMap.getMapStatus().zoom);
									mBaiduMap.setMapStatus(u);
									if (!isStrat) {
										WindowManager maneger = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
										int mScreenHeight = maneger.getDefaultDisplay().getHeight();
										try {
											Point p = mBaiduMap.getProjection().toScreenLocation(point);
											p.y -= mScreenHeight / 7;
											llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										if (llInfo != null) {
											myUtils.addView(BaiduMapActivity.this, mBaiduMap, point, llInfo, map, false);
										} else {
											myUtils.addView(BaiduMapActivity.this, mBaiduMap, point, point, map, false);
										}
									} else {
										myUtils.addView(BaiduMapActivity.this, mBaiduMap, point, point, map, false);
									}
								}
								isStrat = false;
								MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom);
								mBaiduMap.setMapStatus(u);
							}
							if (loadLocalData != null) {
								setRefreshStatus(View.GONE);
							}
							SharedPreferences s = getSharedPreferences(
									"BaiduLatLng", MODE_PRIVATE);
							SharedPreferences.Editor e = s.edit();
							e.putString("lon", lon);
							e.putString("lat", lat);
							e.commit();

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	public class MyAsyncTask2 extends AsyncTask<String, String, String> {
		int kind;
		private String terName;
		int defined;
		private boolean switchOn;

		/**
		 * kind selects the call: 1 renames the device to terName; 2 sends terName as tagInfo; 3
		 * and 4 send it wrapped in brackets; 5 fetches the device's tags. Any other kind returns
		 * null.
		 */
		public MyAsyncTask2(int kind, String terName) {
			super();
			this.kind = kind;
			this.terName = terName;
		}

		public MyAsyncTask2(int kind, String terName, int defined) {
			super();
			this.kind = kind;
			this.terName = terName;
			this.defined = defined;
		}

		/**
		 * This constructor leaves terName null and defined 0, so a kind 4 result from it reports
		 * as arming (设防).
		 */
		public MyAsyncTask2(int kind, boolean switchOn) {
			super();
			this.kind = kind;
			this.switchOn = switchOn;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Log.e("lgs--i-", "kind--->" + kind);
			if (kind == 1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userName", userName);
				map.put("passWord", passWord);
				map.put("terId", terId);
				map.put("terName", terName);
				Log.e("map---", "terId=" + terId + ", terName=" + terName);
				return webService.getRemoteInfo("EditTerName", map);
			} else if (kind == 2) {
				Map<String, String> map = new HashMap<String, String>();
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("userName", userName);
				map2.put("passWord", passWord);
				map2.put("tagInfo", terName);
				map2.put("flag", "1");
				Log.e("lgs---baiduMapActivity", "tagInfo=" + terName);
				return webService.getRemoteInfo("SetTerTag", map2);
			} else if (kind == 3) {

				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("userName", userName);
				map1.put("passWord", passWord);
				map1.put("tagInfo", "[" + terName + "]");
				map1.put("flag", "1");
				// 网络设置
				MyWebService service = new MyWebService();
				return service.getRemoteInfo("SetTerTag", map1);

			} else if (kind == 4) {
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("userName", userName);
				map2.put("passWord", passWord);
				map2.put("tagInfo", "[" + terName + "]");
				map2.put("flag", "1");
				// 网络设置
				MyWebService service = new MyWebService();
				return service.getRemoteInfo("SetTerTag", map2);
			} else if (kind == 5) {

				// This branch declares no local map, so these entries go into the activity's map
				// field.
				map.put("userName", userName);
				map.put("passWord", passWord);
				map.put("imeiNo", imeiNo);
				map.put("terTypeId", "35");
				Log.e("lgs--BaiduMap --GetTerTags", "imeiNo=" + imeiNo);
				// 网络设置
				MyWebService service = new MyWebService();
				return service.getRemoteInfo("GetTerTags", map);

			} else {
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("lgs--MyAsyncTask2-", "头部打印" + result);
			// Success is judged by the reply containing 成功. A null reply throws inside the try and
			// is only logged, with no toast.
			try {
				if (kind == 1) {
					if (result.contains("成功")) {
						initToast("设备名称修改成功");
					} else {
						initToast("设备名称修改失败");
					}
				} else if (kind == 2) {
					if (result.contains("成功")) {
						initToast("蓝牙开关设置成功");
					} else {
						initToast("蓝牙开关设置失败");
					}

				} else if (kind == 3) {

					if (result.contains("成功")) {
						initToast("监护人号码设置成功");
					} else {
						initToast("监护人号码设置失败");
					}
				} else if (kind == 4) {

					if (defined == 0) {
						if (result.contains("成功")) {
							initToast("设防设置成功");
						} else {
							initToast("设防设置失败");
						}
					} else {
						if (result.contains("成功")) {
							initToast("撤防设置成功");
						} else {
							initToast("撤防设置失败");
						}
					}
				} else if (kind == 5) {
					// A kind 5 reply longer than one character is parsed as an array of tag
					// objects. Each becomes a Tag tied to imeiNo and appended to TagList.
					if (result != null && result.length() > 1) {
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String tagName = obj.getString("TagName");
							String terTagId = obj.getString("TerTagId");
							String tagValue = obj.getString("TagValue");
							String tagCode = obj.getString("TagCode");
							Tag tag = new Tag();
							tag.setImeiNo(imeiNo);
							tag.setTagCode(tagCode);
							tag.setTagName(tagName);
							tag.setTagValue(tagValue);
							tag.setTerTagId(terTagId);
							TagList.add(tag);
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 提前销毁线程 */
	public void killMyThread() {
		// mythread is cleared before the interrupt, so a null check in setRefreshStatus sees no
		// timer even while the old thread is still stopping.
		if (mythread != null) {
			Thread moribund = mythread;
			mythread = null;
			moribund.interrupt();
		}
	}
}
