/*
 * Tests the fence list (ElectronicFenceActivity) and the add and modify forms (AddActivity and
 * ModifyActivity) against the service reached through ServerTestBase helpers such as remote().
 * Each test opens the list with openFences and reads rows back with fence and count. After a form
 * saves, saveAndReturn brings the list back so it reloads before any assertion. Rows are adapter
 * items of type Map, keyed by FenceName, Loction and Radius, with Loction written as "lat,lon".
 * Changes made on the service through remote() show up only after the list reloads or its refresh
 * button is pressed.
 */
package com.prinefen.pononline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 电子围栏（issue 9）：列表、添加、修改，对着定位平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceActivityTest extends ServerTestBase {

	/** demo 账号选中设备 terId，从菜单打开围栏列表 */
	ActivityController<ElectronicFenceActivity> openFences(int terId) {
		Intent intent = fromMenu(terId, R.id.ele_fences);
		countTasks();
		// setup() runs create, start and resume; callers read rows straight after this returns, so
		// the following idleTasks() must let the first load finish.
		ActivityController<ElectronicFenceActivity> c = Robolectric.buildActivity(ElectronicFenceActivity.class,
				intent).setup();
		idleTasks();
		return c;
	}

	@SuppressWarnings("unchecked")
	static String fence(ElectronicFenceActivity a, int i, String key) {
		// Each adapter item is a Map of strings, which is why the unchecked cast holds; the keys
		// the tests read are FenceName, Loction and Radius.
		return ((Map<String, String>) ((ListView) a.findViewById(R.id.sv_safety)).getAdapter().getItem(i)).get(key);
	}

	static int count(ElectronicFenceActivity a) {
		return ((ListView) a.findViewById(R.id.sv_safety)).getAdapter().getCount();
	}

	/** 保存后回到列表（列表在 onRestart 里重新加载） */
	void saveAndReturn(Activity form, int saveId, ActivityController<ElectronicFenceActivity> list) {
		// Clicking save sends the form and idleTasks() waits for the reply; isFinishing() then
		// shows that the form closed itself after saving.
		form.findViewById(saveId).performClick();
		idleTasks();
		assertTrue(form.isFinishing());
		// Nothing brings the list back to the foreground when the form finishes, so its lifecycle
		// is walked by hand until onRestart runs; the second idleTasks() lets the reload arrive.
		list.pause().stop().restart().start().resume();
		idleTasks();
	}

	@Test
	public void listShowsTheFencesOrTheEmptyTextAndRefresh() {
		ElectronicFenceActivity a = openFences(1).get();
		// Device 1 starts with two fences, and row 0 is the one named 公司 at 22.5361,113.9263.
		assertEquals(2, count(a));
		assertEquals("公司", fence(a, 0, "FenceName"));
		assertEquals("22.5361,113.9263", fence(a, 0, "Loction"));
		// Device 3 starts with no fences, so the empty text and the refresh button are shown
		// instead of rows.
		ElectronicFenceActivity empty = openFences(3).get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_ele1).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ele_fresh_btn).getVisibility());
		// 别处给设备 3 加了围栏，刷新后列出
		remote("AddFence", "imeiNo", imei(3), "fenceName", "仓库", "lat", "22.55", "lon", "113.95", "radius", "250");
		// The fence added through remote() does not appear until the refresh button reloads the
		// list; after that the list holds exactly that one row.
		empty.findViewById(R.id.ele_fresh_btn).performClick();
		idleTasks();
		assertEquals(1, count(empty));
		assertEquals("仓库", fence(empty, 0, "FenceName"));
	}

	/** 刷新时服务不通：不再转圈，刷新键回来可以再试 */
	@Test
	public void failedRefreshBringsBackTheRefreshButton() {
		ElectronicFenceActivity a = openFences(1).get();
		// The service stops only after the first load has succeeded, so the refresh request is the
		// only one that fails.
		stopService();
		a.findViewById(R.id.ele_fresh_btn).performClick();
		idleTasks();
		assertEquals(View.GONE, a.findViewById(R.id.tv_ele).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ele_fresh_btn).getVisibility());
	}

	@Test
	public void addSendsNameCentreAndRadius() {
		ActivityController<ElectronicFenceActivity> list = openFences(3);
		// right_btn starts AddActivity, and the Intent carries the device's IMEI and its terId as
		// the string "3", not as an int.
		list.get().findViewById(R.id.right_btn).performClick();
		Intent i = shadowOf(list.get()).getNextStartedActivity();
		assertEquals("868120000000003", i.getStringExtra("imeiNo"));
		assertEquals("3", i.getStringExtra("terid"));
		// 所选设备没有位置时，在地图上点选中心
		list.get().getSharedPreferences("defalutImei", 0).edit().remove("Lat").remove("Lon").commit();
		// Lat and Lon were removed from defalutImei, so the form has no default centre; this is
		// what makes the third validation message reachable.
		AddActivity add = Robolectric.buildActivity(AddActivity.class, i).setup().get();
		// Validation runs in a fixed order: name, then radius, then centre. Each click reports
		// only the first missing field, so the fields are filled one at a time between clicks.
		add.findViewById(R.id.save_fence).performClick();
		assertEquals("请输入围栏名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.ed_fence)).setText("仓库");
		add.findViewById(R.id.save_fence).performClick();
		assertEquals("请输入围栏半径", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.sp_fence)).setText("250");
		add.findViewById(R.id.save_fence).performClick();
		assertEquals("请在地图上选择围栏中心", ShadowToast.getTextOfLatestToast());
		((MapView) add.findViewById(R.id.bmapView)).getMap().getOnMapClickListener().onMapClick(new LatLng(22.55, 113.95));
		saveAndReturn(add, R.id.save_fence, list);
		// Device 3 had no fences, so the new one is row 0 and the only row.
		assertEquals(1, count(list.get()));
		assertEquals("仓库", fence(list.get(), 0, "FenceName"));
		assertEquals("250", fence(list.get(), 0, "Radius"));
		assertEquals("22.55,113.95", fence(list.get(), 0, "Loction"));
	}

	@Test
	public void addCentresOnTheDevicesLastPosition() {
		ActivityController<ElectronicFenceActivity> list = openFences(3);
		// 中心是列表里选的设备 3 的位置，不是地图上次显示的设备 1
		list.get().getSharedPreferences("BaiduLatLng", 0).edit().putString("lat", "22.5341")
				.putString("lon", "113.9253").commit();
		// The values just written to BaiduLatLng are device 1's position. The expected centre
		// 22.5423,113.9359 differs from them, so the form must take device 3's own position.
		list.get().findViewById(R.id.right_btn).performClick();
		AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(list.get()).getNextStartedActivity())
				.setup().get();
		((EditText) add.findViewById(R.id.ed_fence)).setText("家");
		((EditText) add.findViewById(R.id.sp_fence)).setText("100");
		// No map click happens in this test, so the save succeeds only because the centre was
		// filled in from the device.
		saveAndReturn(add, R.id.save_fence, list);
		assertEquals("22.5423,113.9359", fence(list.get(), 0, "Loction"));
	}

	@Test
	public void modifyChangesNameAndRadius() {
		ActivityController<ElectronicFenceActivity> list = openFences(1);
		ListView lv = (ListView) list.get().findViewById(R.id.sv_safety);
		// getView builds the view for row 1, the fence named 家, so that its own bt_modify button
		// can be clicked.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.bt_modify).performClick();
		Intent i = shadowOf(list.get()).getNextStartedActivity();
		assertEquals("家", i.getStringExtra("FenceName"));
		assertEquals("22.5281,113.9213", i.getStringExtra("Loction"));
		// The form is filled in from the Intent extras, as the name field shows.
		ModifyActivity m = Robolectric.buildActivity(ModifyActivity.class, i).setup().get();
		assertEquals("家", text(m, R.id.ed_fence));
		((EditText) m.findViewById(R.id.ed_fence)).setText("新家");
		((EditText) m.findViewById(R.id.sp_fence)).setText("450");
		saveAndReturn(m, R.id.save_fence, list);
		assertEquals("新家", fence(list.get(), 1, "FenceName"));
		assertEquals("450", fence(list.get(), 1, "Radius"));
		// The location is not edited on this form, so Loction keeps the value it was given in the
		// Intent.
		assertEquals("22.5281,113.9213", fence(list.get(), 1, "Loction"));
	}
}
