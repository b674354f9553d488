/*
 * Lists the map SDK's offline cities and lets the user download or delete each one. The activity
 * owns one MKOfflineMap, initialised with this activity as its listener and destroyed in
 * onDestroy. The city list is fetched once in onCreate, but each row asks the offline map for its
 * current progress every time it is drawn. That is why notifyDataSetChanged alone is enough to
 * show new progress.
 */
package com.prinefen.pononline.baidu.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.R;

import java.util.ArrayList;

/**
 * 离线地图：地图 SDK 的离线城市列表，下载城市（显示进度）和删除
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {

	MKOfflineMap mOffline;
	ArrayList<MKOLSearchRecord> cityList;
	OfflineAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the map layout and MKOfflineMap are used.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_offline_map);

		initHead(findViewById(R.id.off_head), getString(R.string.offline_map));

		mOffline = new MKOfflineMap();
		mOffline.init(this);
		// Fetched only here; the list of cities is not reloaded while the screen is open.
		cityList = mOffline.getOfflineCityList();
		ListView listView = (ListView) findViewById(R.id.download_map_list);
		adapter = new OfflineAdapter();
		listView.setAdapter(adapter);
	}

	// 下载进度有变化时刷新列表
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Only download-update events redraw the list. The state argument is not read, because
		// each row reads its own progress.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		super.onDestroy();
	}

	/**
	 * 城市列表：名称、大小、下载状态，下载和删除按钮
	 */
	class OfflineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text and both click listeners are set again below; a
			// reused row never keeps another city's state.
			if (convertView == null) {
				convertView = View.inflate(OfflineMapActivity.this, R.layout.list_offline_map_style, null);
			}
			final MKOLSearchRecord record = cityList.get(position);
			TextView cityname = (TextView) convertView.findViewById(R.id.cityname);
			TextView citysize = (TextView) convertView.findViewById(R.id.citysize);
			TextView update_progress = (TextView) convertView.findViewById(R.id.update_progress);
			Button downloadBtn = (Button) convertView.findViewById(R.id.ol_map_download_btn);
			Button deleteBtn = (Button) convertView.findViewById(R.id.ol_map_delete_btn);
			cityname.setText(record.cityName);
			// The size is in bytes and is shown in megabytes to one decimal. Example: 5,767,168
			// bytes / 1024 / 1024 gives 5.5M.
			citysize.setText(String.format("%.1fM", record.size / 1024.0 / 1024.0));
			// No update info shows as not downloaded, and a ratio of 100 or more as downloaded.
			// Anything else shows the percent so far; a ratio of 42 gives 下载中 42%.
			MKOLUpdateElement element = mOffline.getUpdateInfo(record.cityID);
			if (element == null) {
				update_progress.setText("未下载");
			} else if (element.ratio >= 100) {
				update_progress.setText("已下载");
			} else {
				update_progress.setText("下载中 " + element.ratio + "%");
			}
			downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toast and redraw happen only when start returns true; otherwise the row
					// stays as it was.
					if (mOffline.start(record.cityID)) {
						Toast.makeText(OfflineMapActivity.this, "开始下载" + record.cityName + "离线地图", Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// As with download, the row changes only when remove returns true.
					if (mOffline.remove(record.cityID)) {
						Toast.makeText(OfflineMapActivity.this, "已删除" + record.cityName + "离线地图", Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}
}
