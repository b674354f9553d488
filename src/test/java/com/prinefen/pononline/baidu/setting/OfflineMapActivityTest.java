package com.prinefen.pononline.baidu.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 离线地图（issue 12 第 7 项）：城市列表，下载一个城市并看进度，再删除
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

	@Test
	public void listsCitiesDownloadsWithProgressAndRemoves() {
		OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.download_map_list);
		ListAdapter adapter = list.getAdapter();
		int shenzhen = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text(adapter.getView(i, null, list), R.id.cityname).equals("深圳市")) {
				shenzhen = i;
			}
		}
		View row = adapter.getView(shenzhen, null, list);
		assertEquals("未下载", text(row, R.id.update_progress));
		row.findViewById(R.id.ol_map_download_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("下载中 50%", text(adapter.getView(shenzhen, null, list), R.id.update_progress));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已下载", text(adapter.getView(shenzhen, null, list), R.id.update_progress));
		adapter.getView(shenzhen, null, list).findViewById(R.id.ol_map_delete_btn).performClick();
		assertEquals("未下载", text(adapter.getView(shenzhen, null, list), R.id.update_progress));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
