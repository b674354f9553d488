/*
 * Tests SearchAroundActivity, which lists places near the device's last position for a chosen
 * keyword. open() stores that position in the defalutImei preferences before building the
 * activity. find() locates a keyword view in the category area, and click() presses it and runs
 * the main Looper so the results arrive. Results are adapter rows holding name, address and
 * distance strings, nearest first.
 */
package com.prinefen.pononline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 周边搜索（issue 14）：像菜单那样打开，在设备最后位置附近搜索地图 SDK 替身的地点
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAroundActivityTest {

	/** 设备列表点选时存下的设备位置（车辆01）；lat 为 null 时没有 */
	static SearchAroundActivity open(String lat, String lon) {
		Context c = RuntimeEnvironment.getApplication();
		// When lat is null nothing is written, so the screen opens with whatever position the
		// preferences already hold.
		if (lat != null) {
			c.getSharedPreferences("defalutImei", 0).edit().putString("Lat", lat).putString("Lon", lon).commit();
		}
		return Robolectric.buildActivity(SearchAroundActivity.class).setup().get();
	}

	/** 在分类区里找显示 text 的视图 */
	static View find(View v, String text) {
		// A depth-first search that returns the first TextView whose text matches exactly, or
		// null; a missing keyword makes click() fail with a NullPointerException.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(SearchAroundActivity a, String keyword) {
		find(a.findViewById(R.id.layout), keyword).performClick();
		// Idling the main Looper runs the work the click posted, so the list or the toast is ready
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsCategoriesWithKeywords() {
		SearchAroundActivity a = open(null, null);
		View layout = a.findViewById(R.id.layout);
		for (String s : new String[] { "美食", "酒店", "休闲娱乐", "生活服务", "公共交通", "中餐厅", "快捷酒店", "电影院", "超市", "地铁站" }) {
			assertTrue(s, find(layout, s) != null);
		}
	}

	@Test
	public void keywordListsNearbyPlacesByDistance() {
		SearchAroundActivity a = open("22.5341", "113.9253");
		click(a, "快餐");
		ListView list = (ListView) a.findViewById(R.id.listView);
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("麦当劳(深南店)", first.get("name"));
		assertEquals("南山区深南大道9993号", first.get("address"));
		// Distance is a whole number of metres followed by 米.
		assertEquals("581米", first.get("distance"));
		assertEquals("肯德基(科技园店)", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));
	}

	@Test
	public void nothingNearbyOrNoPositionSaysSo() {
		SearchAroundActivity a = open("22.5341", "113.9253");
		click(a, "机场");// 机场在 15 公里外
		assertEquals("附近没有找到“机场”", ShadowToast.getTextOfLatestToast());
		// A stored position of 0,0 counts as no position, so the user is asked to choose a device
		// first.
		a = open("0", "0");
		click(a, "超市");
		assertEquals("没有设备的位置，请先选择设备", ShadowToast.getTextOfLatestToast());
	}
}
