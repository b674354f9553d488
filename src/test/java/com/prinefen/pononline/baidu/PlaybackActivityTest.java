/*
 * Tests PlaybackActivity, the track playback screen, by opening it the way the menu does and
 * loading points for a chosen time window. pick() chooses a window from the list and waits for the
 * loading view to go away; track() and marker() then read the drawn Polyline and Markers from the
 * map overlays. Playback timing is driven by advancing the main Looper clock with idleFor, so
 * timer steps run without any real waiting. The last test calls MyUtlis.trackStartTime directly,
 * which turns a current time and a window label into the window's start time.
 */
package com.prinefen.pononline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 轨迹回放（issue 13）：按菜单打开的方式打开，轨迹点来自定位平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest extends ServerTestBase {

	/** demo 选中设备 terId，从菜单的“轨迹回放”打开 */
	PlaybackActivity open(int terId) {
		return Robolectric.buildActivity(PlaybackActivity.class, fromMenu(terId, R.id.trajectorys)).setup().get();
	}

	/** 点“选择轨迹”，再点时间段列表的第 position 行，等轨迹取回 */
	static void pick(final PlaybackActivity a, int position) {
		a.findViewById(R.id.trajectory_choose).performClick();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The row position is passed as both the position and the id.
		list.performItemClick(null, position, position);
		// Loading is asynchronous, so waitUntil polls until the loading view is GONE before the
		// map is read.
		waitUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	static BaiduMap map(PlaybackActivity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	static Polyline track(PlaybackActivity a) {
		// Returns the first Polyline overlay, or null when no track has been drawn.
		for (Overlay o : map(a).getOverlays()) {
			if (o instanceof Polyline) {
				return (Polyline) o;
			}
		}
		return null;
	}

	static Marker marker(PlaybackActivity a, int icon) {
		for (Overlay o : map(a).getOverlays()) {
			// Markers are told apart by the resource id of their icon: R.drawable.icon_st for the
			// start and R.drawable.car for the moving car.
			if (o instanceof Marker && ((Marker) o).getIcon().getResourceId() == icon) {
				return (Marker) o;
			}
		}
		return null;
	}

	static void idleFor(long ms) {
		// Advances the main Looper's clock by ms and runs every task scheduled within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void showsNameAndCentresMapOnDevice() {
		PlaybackActivity a = open(1);
		assertEquals("车辆01", text(a, R.id.middle_txt));
		// Before any track is chosen, the map is centred on device 1's position, 22.5341,113.9253.
		LatLng target = map(a).getMapStatus().target;
		assertEquals(22.5341, target.latitude, 1e-9);
		assertEquals(113.9253, target.longitude, 1e-9);
	}

	@Test
	public void windowTrackIsDrawnFromItsStart() {
		PlaybackActivity a = open(1);
		pick(a, 0);// 1小时内轨迹：45、20、5、1 分钟前
		List<LatLng> points = track(a).getPoints();
		assertEquals("1小时内轨迹", text(a, R.id.trajectory_choose));
		// Points are in time order. The 45-minute-old point comes first, which is why the start
		// marker is at 22.5278, and the newest comes last, at the device position 22.5341.
		assertEquals(4, points.size());
		assertEquals(22.5341, points.get(3).latitude, 1e-9);
		assertEquals(22.5278, marker(a, R.drawable.icon_st).getPosition().latitude, 1e-9);
		pick(a, 1);// 3小时内轨迹多了 2 小时前的点
		// The 3-hour window adds one older point, giving 5.
		assertEquals(5, track(a).getPoints().size());
	}

	@Test
	public void playbackMovesMarkerWithTimesAndStops() {
		PlaybackActivity a = open(1);
		pick(a, 0);
		Button start = (Button) a.findViewById(R.id.btn_start);
		start.performClick();
		assertEquals("停止回放", start.getText().toString());
		// Two play intervals are enough for the marker to move and for the date and time of the
		// current point to be shown.
		idleFor(PlaybackActivity.PLAY_DELAY * 2);
		assertTrue(text(a, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(text(a, R.id.timeline).matches("\\d{2}:\\d{2}:\\d{2}"));
		start.performClick();
		assertEquals("开始回放", start.getText().toString());
		Marker car = marker(a, R.drawable.car);
		LatLng stopped = car.getPosition();
		// Stopping leaves the car short of the last point, and advancing another 5000 ms does not
		// move it.
		assertNotEquals(22.5341, stopped.latitude, 1e-9);
		idleFor(5000);
		assertEquals(stopped, car.getPosition());
		// 再开始则一直走到终点后自己停下
		start.performClick();
		// 20000 ms is long enough to reach the final point, after which the button text goes back
		// to its start label.
		idleFor(20000);
		assertEquals(22.5341, car.getPosition().latitude, 1e-9);
		assertEquals("开始回放", start.getText().toString());
	}

	@Test
	public void windowWithoutPointsSaysSo() {
		PlaybackActivity a = open(3);// 没有轨迹点的设备
		// The toast appears and no Polyline is added; starting playback is then refused with its
		// own message.
		pick(a, 6);
		assertEquals("该时间段内没有轨迹数据", ShadowToast.getTextOfLatestToast());
		assertEquals(null, track(a));
		a.findViewById(R.id.btn_start).performClick();
		assertEquals("请先选择有轨迹的时间段", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackStartBorrowsFromMonthAndYear() {
		// 不足一天：跨月、闰年二月、跨年
		assertEquals("2027-02-28 17:30:00", MyUtlis.trackStartTime("2027-03-01 05:30:12", "12小时内轨迹"));
		assertEquals("2028-02-29 23:05:00", MyUtlis.trackStartTime("2028-03-01 02:05:00", "3小时内轨迹"));
		assertEquals("2026-12-31 18:30:00", MyUtlis.trackStartTime("2027-01-01 00:30:00", "6小时内轨迹"));
		// 按天：跨月、跨年
		assertEquals("2027-02-27 10:15:00", MyUtlis.trackStartTime("2027-03-01 10:15:00", "2天内轨迹"));
		assertEquals("2026-12-30 10:15:00", MyUtlis.trackStartTime("2027-01-02 10:15:00", "3天内轨迹"));
	}
}
