package com.prinefen.pononline.baidu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.prinefen.pononline.baidu.application.MyWebService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改电子围栏：名称、中心点（原中心或地图上选的点）、半径
 */
public class ModifyActivity extends Activity {
	String imeiNo;//设备号
	String oldFenceName;//原围栏名称
	String userName, passWord;
	String lat, lon;//围栏中心点
	EditText ed_modify;//围栏名称
	EditText sp_modify;//围栏半径
	TextView tv_modify;//中心点显示
	MapView mMapView;
	BaiduMap mBaiduMap;
	MyWebService webService;//网络请求实体类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.modify_activity);
		webService = new MyWebService();
		imeiNo = getIntent().getStringExtra("imeiNo");
		oldFenceName = getIntent().getStringExtra("FenceName");
		SharedPreferences loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		userName = loginInfoConfig.getString("username", "");
		passWord = loginInfoConfig.getString("password", "");
		// 原围栏中心点,格式为 纬度,经度
		String[] loction = getIntent().getStringExtra("Loction").split(",");
		lat = loction[0].trim();
		lon = loction[1].trim();

		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.modify_head);
		TextView middle_txt = (TextView) headLayout.findViewById(R.id.middle_txt);
		middle_txt.setText("修改围栏");
		ImageButton right_btn = (ImageButton) headLayout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		ImageButton leftBtn = (ImageButton) headLayout.findViewById(R.id.left_btn);
		leftBtn.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ed_modify = (EditText) findViewById(R.id.ed_modify);
		sp_modify = (EditText) findViewById(R.id.sp_modify);
		tv_modify = (TextView) findViewById(R.id.tv_modify);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		ed_modify.setText(oldFenceName);
		setCenter(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
		// 点击地图选择围栏中心
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			public void onMapClick(LatLng arg0) {
				setCenter(arg0);
			}
		});

		Button save = (Button) findViewById(R.id.save_modify);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed_modify.getText().toString().trim().length() == 0) {
					Toast.makeText(ModifyActivity.this, "请输入围栏名称", Toast.LENGTH_SHORT).show();
				} else if (sp_modify.getText().toString().trim().length() == 0) {
					Toast.makeText(ModifyActivity.this, "请输入围栏半径", Toast.LENGTH_SHORT).show();
				} else {
					new MyAsyncTask().execute(ed_modify.getText().toString().trim(),
							sp_modify.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * 设置围栏中心,在地图上标出
	 */
	private void setCenter(LatLng ll) {
		lat = "" + ll.latitude;
		lon = "" + ll.longitude;
		tv_modify.setText("中心点：" + lat + "," + lon);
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
	 * 调用UpdateFence修改围栏,成功后返回围栏列表
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userName", userName);
			map.put("passWord", passWord);
			map.put("imeiNo", imeiNo);
			map.put("oldFenceName", oldFenceName);
			map.put("fenceName", params[0]);
			map.put("lat", lat);
			map.put("lon", lon);
			map.put("radius", params[1]);
			return webService.getRemoteInfo("UpdateFence", map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("lgs--ModifyActivity-", "" + result);
			try {
				JSONObject obj = new JSONObject(result);
				Toast.makeText(ModifyActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				if ("1".equals(obj.getString("status"))) {
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(ModifyActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
}
