/*
 * Lets the user create a geofence for the device named in the intent: a name, a radius and a
 * centre that starts at the device's last stored position and moves wherever the map is tapped.
 * onCreate reads login and intent data, seeds the centre through initFence and routes map taps to
 * setCenter, which keeps lat and lon as strings and redraws one marker. The save button checks the
 * inputs and starts MyAsyncTask, which calls the service method held in method and closes the
 * screen when the reply status is "1". The method, title and failText fields and the two hook
 * methods let a subclass reuse the flow.
 */
package com.prinefen.pononline.baidu;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.prinefen.pononline.baidu.application.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加电子围栏：围栏名称、中心点（设备最后位置或地图上选的点）、半径
 */
public class AddActivity extends BaseActivity {
	String imeiNo;//设备号
	String terid;//设备ID
	String userName, passWord;
	String lat, lon;//围栏中心点
	EditText ed_fence;//围栏名称
	EditText sp_fence;//围栏半径
	TextView tv_fence;//中心点显示
	MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * Read by MyAsyncTask when it runs, so a subclass must set it before the task starts.
	 */
	String method = "AddFence";//服务方法
	String title = "添加围栏", failText = "添加失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView because the layout inflates the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.add_activity);
		imeiNo = getIntent().getStringExtra("imeiNo");
		SharedPreferences loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		userName = loginInfoConfig.getString("username", "");
		passWord = loginInfoConfig.getString("password", "");

		initHead(findViewById(R.id.add_head), title);

		ed_fence = (EditText) findViewById(R.id.ed_fence);
		sp_fence = (EditText) findViewById(R.id.sp_fence);
		tv_fence = (TextView) findViewById(R.id.tv_fence);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Runs after the views and map exist, since it may call setCenter, which writes to
		// tv_fence and mBaiduMap.
		initFence();
		// 点击地图选择围栏中心
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			public void onMapClick(LatLng point) {
				setCenter(point);
			}
		});

		Button save = (Button) findViewById(R.id.save_fence);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed_fence.getText().toString().trim().length() == 0) {
					Toast.makeText(AddActivity.this, "请输入围栏名称", Toast.LENGTH_SHORT).show();
				} else if (sp_fence.getText().toString().trim().length() == 0) {
					Toast.makeText(AddActivity.this, "请输入围栏半径", Toast.LENGTH_SHORT).show();
				} else if (lon.equals("0") || lat.equals("0")) {
					Toast.makeText(AddActivity.this, "请在地图上选择围栏中心", Toast.LENGTH_SHORT).show();
				} else {
					// Name and radius go trimmed as params[0] and params[1]; the radius is sent as
					// typed text with no numeric check.
					new MyAsyncTask().execute(ed_fence.getText().toString().trim(),
							sp_fence.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * 围栏中心取所选设备的位置,由设备列表点选时保存
	 */
	void initFence() {
		terid = getIntent().getStringExtra("terid");
		SharedPreferences defaultImeiNoConfig = getSharedPreferences("defalutImei", MODE_PRIVATE);
		// "0" is the stored default meaning no position, so a centre is drawn only when both
		// values differ from it.
		lat = defaultImeiNoConfig.getString("Lat", "0");
		lon = defaultImeiNoConfig.getString("Lon", "0");
		if (!lon.equals("0") && !lat.equals("0")) {
			setCenter(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
		}
	}

	/**
	 * 添加时带上设备ID
	 */
	void putFenceArgs(HashMap<String, String> map) {
		// Hook called by MyAsyncTask after the credentials and before the fence fields; here it
		// adds the device ID.
		map.put("terId", terid);
	}

	/**
	 * 设置围栏中心,在地图上标出
	 */
	void setCenter(LatLng ll) {
		// Kept as text made from the doubles, for example 30.5 becomes "30.5", and sent to the
		// service in that form.
		lat = "" + ll.latitude;
		lon = "" + ll.longitude;
		tv_fence.setText("中心点：" + lat + "," + lon);
		// Clearing every overlay first keeps the map at a single centre marker.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ele_fence)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 调用AddFence添加（或UpdateFence修改）围栏,成功后返回围栏列表
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userName", userName);
			map.put("passWord", passWord);
			map.put("imeiNo", imeiNo);
			putFenceArgs(map);
			map.put("fenceName", params[0]);
			map.put("lat", lat);
			map.put("lon", lon);
			map.put("radius", params[1]);
			return webService.getRemoteInfo(method, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("lgs--" + method, "" + result);
			try {
				// The reply must be a JSON object with msg and status; msg is shown whatever the
				// status, and any parse failure or missing key shows failText instead.
				JSONObject obj = new JSONObject(result);
				Toast.makeText(AddActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				if ("1".equals(obj.getString("status"))) {
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(AddActivity.this, failText, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
}
