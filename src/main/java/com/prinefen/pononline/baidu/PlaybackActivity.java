/*
 * Replays a device's track for a chosen time window. Picking an entry in TRAJECTORYS stops
 * playback and starts TrackTask from the start time MyUtlis.trackStartTime derives to now; the
 * reply fills points and times in step, and drawTrack draws the line, start and end markers and
 * fits the map. startPlay expands each segment with MyUtlis.toLatLng into playPoints and records
 * in playIndex which track point every position belongs to. playRunnable then moves a marker one
 * position every PLAY_DELAY milliseconds on the main Handler and shows that point's time, until
 * the end or stopPlay.
 */
package com.prinefen.pononline.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹回放：选择时间段，向服务取设备在该时段的轨迹点，画出轨迹，并让标注点沿轨迹移动
 */
public class PlaybackActivity extends BaseActivity {

	// 可选的时间段，起始时间由 MyUtlis.trackStartTime 算出
	static final String[] TRAJECTORYS = { "1小时内轨迹", "3小时内轨迹", "6小时内轨迹", "12小时内轨迹", "1天内轨迹", "2天内轨迹", "3天内轨迹" };
	// 回放时标注点每移动一步的间隔(毫秒)
	static final int PLAY_DELAY = 300;

	MapView mMapView;
	BaiduMap mBaiduMap;
	Button trajectoryBtn, startBtn;
	ListView trajectoryList;
	ProgressBar loading;
	TextView tv_time, timeline;
	String TerName, userName, passWord, imeiNo;
	LatLng devicePoint;
	/**
	 * Filled together with times, so index i in both refers to the same record.
	 */
	List<LatLng> points = new ArrayList<LatLng>();// 轨迹点
	List<String> times = new ArrayList<String>();// 轨迹点的时间
	List<LatLng> playPoints = new ArrayList<LatLng>();// 回放时标注点依次经过的位置
	/**
	 * Same length as playPoints; gives the time to show at each step.
	 */
	List<Integer> playIndex = new ArrayList<Integer>();// playPoints 中每个位置所属的轨迹点
	/**
	 * Null after every drawTrack, because clearing the map removes it; startPlay adds it again.
	 */
	Marker playMarker;
	/**
	 * Next index into playPoints for playRunnable.
	 */
	int step;
	boolean isPlaying = false;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_playback);
		SharedPreferences loginInfoConfig = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		userName = loginInfoConfig.getString("username", "");
		passWord = loginInfoConfig.getString("password", "");
		SharedPreferences defalutImei = getSharedPreferences("defalutImei", Context.MODE_PRIVATE);
		imeiNo = defalutImei.getString("imeiNo", "");
		TerName = getIntent().getStringExtra("TerName");

		initHead(findViewById(R.id.playback_head), TerName);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 地图以设备位置为中心
		try {
			devicePoint = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
					Double.parseDouble(getIntent().getStringExtra("longitude")));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(devicePoint, 15));
			mBaiduMap.addOverlay(new MarkerOptions().position(devicePoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_location)));
		} catch (Exception e) {
			// 没有设备位置时地图保持默认
			devicePoint = null;
		}

		loading = (ProgressBar) findViewById(R.id.loading);
		tv_time = (TextView) findViewById(R.id.tv_time);
		timeline = (TextView) findViewById(R.id.timeline);
		trajectoryList = (ListView) findViewById(R.id.listView);
		trajectoryList.setAdapter(new ArrayAdapter<String>(this, R.layout.playback_item, R.id.tv_item, TRAJECTORYS));
		trajectoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				trajectoryList.setVisibility(View.GONE);
				trajectoryBtn.setText(TRAJECTORYS[position]);
				// Stopped before fetching because the reply replaces points and times, which a
				// running playback indexes.
				stopPlay();
				String endTime = TimeUtil.getStringDate();
				String startTime = MyUtlis.trackStartTime(endTime, TRAJECTORYS[position]);
				loading.setVisibility(View.VISIBLE);
				new TrackTask().execute(startTime, endTime);
			}
		});
		trajectoryBtn = (Button) findViewById(R.id.trajectory_choose);
		trajectoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trajectoryList.setVisibility(trajectoryList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		startBtn = (Button) findViewById(R.id.btn_start);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					stopPlay();
				} else {
					startPlay();
				}
			}
		});
	}

	/**
	 * 取时间段内的轨迹点
	 */
	class TrackTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userName", userName);
			map.put("passWord", passWord);
			map.put("imeiNo", imeiNo);
			map.put("startTime", params[0]);
			map.put("endTime", params[1]);
			return webService.getRemoteInfo("GetTrackDetails", map);
		}

		@Override
		protected void onPostExecute(String result) {
			loading.setVisibility(View.GONE);
			// Cleared before the reply is checked, so a failed fetch leaves nothing stale for
			// startPlay.
			points.clear();
			times.clear();
			if (result.equals("")) {
				Toast.makeText(PlaybackActivity.this, "获取轨迹失败，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					// Each item needs Lat, Lon and GPSTime; the 'T' between date and time in
					// GPSTime becomes a space.
					points.add(new LatLng(obj.getDouble("Lat"), obj.getDouble("Lon")));
					times.add(obj.getString("GPSTime").replace('T', ' '));
				}
			} catch (JSONException e) {
				// 服务回复“没有查询到数据”
				points.clear();
				times.clear();
			}
			drawTrack();
		}
	}

	/**
	 * 画出轨迹线和起点、终点
	 */
	void drawTrack() {
		// Removes the old track and the moving marker, which is why playMarker is reset.
		mBaiduMap.clear();
		playMarker = null;
		tv_time.setText("");
		timeline.setText("");
		if (points.isEmpty()) {
			Toast.makeText(PlaybackActivity.this, "该时间段内没有轨迹数据", Toast.LENGTH_SHORT).show();
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points) {
			builder.include(p);
		}
		// The line is drawn only for two or more points; a single point gets just the start and
		// end markers at the same spot.
		if (points.size() > 1) {
			mBaiduMap.addOverlay(new PolylineOptions().points(points).width(8).color(Color.BLUE));
		}
		mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)));
		mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)));
		// Zooms and pans so every track point is visible.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/**
	 * 开始回放：标注点在每两个轨迹点之间经过 MyUtlis.toLatLng 给出的位置
	 */
	void startPlay() {
		if (points.isEmpty()) {
			Toast.makeText(PlaybackActivity.this, "请先选择有轨迹的时间段", Toast.LENGTH_SHORT).show();
			return;
		}
		playPoints.clear();
		playIndex.clear();
		// Example: 3 track points where toLatLng returns 4 positions per segment give 4 + 4 + 1 =
		// 9 positions, with playIndex 0,0,0,0,1,1,1,1,2.
		for (int i = 0; i < points.size() - 1; i++) {
			for (LatLng p : MyUtlis.toLatLng(points.get(i), points.get(i + 1))) {
				playPoints.add(p);
				playIndex.add(i);
			}
		}
		// The final track point is added on its own, so a one-point track still plays one step.
		playPoints.add(points.get(points.size() - 1));
		playIndex.add(points.size() - 1);
		// Reused across runs so a restart moves the same marker instead of adding another; each
		// run restarts at step 0.
		if (playMarker == null) {
			playMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));
		}
		step = 0;
		isPlaying = true;
		startBtn.setText(R.string.stop_playback);
		// post runs the first step at once on the main thread; later steps are delayed.
		handler.post(playRunnable);
	}

	void stopPlay() {
		isPlaying = false;
		// Also used when nothing is playing; pending steps are removed and a step already running
		// returns on the flag.
		handler.removeCallbacks(playRunnable);
		startBtn.setText(R.string.start_playback);
	}

	Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isPlaying) {
				return;
			}
			playMarker.setPosition(playPoints.get(step));
			// All positions inside one segment show the time of that segment's first track point.
			String time = times.get(playIndex.get(step));
			tv_time.setText(MyUtlis.datePart(time));
			timeline.setText(MyUtlis.timePart(time));
			step++;
			// After the last position the loop stops itself and the button label returns to start.
			if (step < playPoints.size()) {
				handler.postDelayed(this, PLAY_DELAY);
			} else {
				// 回放到终点
				stopPlay();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the loop so no queued step runs after the screen is destroyed.
		stopPlay();
		super.onDestroy();
	}
}
