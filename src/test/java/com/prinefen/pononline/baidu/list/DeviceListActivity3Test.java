/*
 * Drives the device list from a real login. login fills LoginActivity, takes the Intent it starts,
 * builds DeviceListActivity3 with it and waits until the list shows or a failure text appears. The
 * demo seed has twelve devices shown ten per page, so PAGE1 is the first page and 车辆11 and 车辆12
 * form the second. Tests click sort, filter, search, follow and paging controls and wait on names
 * read from the adapter, changing server data through remote where needed.
 */
package com.prinefen.pononline.baidu.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.prinefen.pononline.baidu.MenueActivity;
import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.ServerTestBase;
import com.prinefen.pononline.baidu.list.view.XListView;
import com.prinefen.pononline.baidu.login.LoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivity3Test extends ServerTestBase {

	/** 在登录界面用账号或 IMEI 登录，按登录界面给的 intent 打开列表 */
	public static DeviceListActivity3 login(String name, String pwd) {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		EditText account = (EditText) login.findViewById(R.id.account_input);
		account.setText(name);
		// Calling the focus listener directly runs the check that tells an IMEI from an account
		// name, which leaving the field would trigger.
		account.getOnFocusChangeListener().onFocusChange(account, false);// 离开账号框时认出 IMEI
		((EditText) login.findViewById(R.id.pwd_input)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The login screen has finished; destroying its controller ends its lifecycle before the
		// list is built.
		c.destroy();// 登录界面已 finish
		DeviceListActivity3 a = Robolectric.buildActivity(DeviceListActivity3.class, intent).setup().get();
		// Waits for either outcome so an account with no devices returns without a timeout.
		waitUntil(() -> list(a).getVisibility() == View.VISIBLE || text(a, R.id.load_fali_text).length() > 0);
		return a;
	}

	static XListView list(DeviceListActivity3 a) {
		return (XListView) a.findViewById(R.id.device_list);
	}

	static ItemAdapter adapter(DeviceListActivity3 a) {
		// XListView wraps the ItemAdapter in a HeaderViewListAdapter for its header and footer, so
		// ListView positions are one ahead of adapter positions.
		return (ItemAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/** 列表显示的设备名 */
	public static List<String> names(DeviceListActivity3 a) {
		List<String> names = new ArrayList<String>();
		// Before the first load the list has no adapter, and the result is then empty.
		if (list(a).getAdapter() != null) {
			for (int i = 0; i < adapter(a).getCount(); i++) {
				names.add(((Device) adapter(a).getItem(i)).getTerName());
			}
		}
		return names;
	}

	/** 点击后等列表变成 expected */
	static void clickUntil(DeviceListActivity3 a, int id, String... expected) {
		a.findViewById(id).performClick();
		// Also requires the list to be visible, not only the names to match.
		waitUntil(() -> names(a).equals(Arrays.asList(expected)) && list(a).getVisibility() == View.VISIBLE);
	}

	/** 第 i 个设备的行(头部在第 0 个位置) */
	static View row(DeviceListActivity3 a, int i) {
		XListView l = list(a);
		// Lays the list out at 480 by 4000 pixels so enough rows exist as child views to be found.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		// The header takes position 0, so device i is at position i+1, turned into a child index
		// by subtracting the first visible position.
		return l.getChildAt(i + 1 - l.getFirstVisiblePosition());
	}

	static int drawableId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void back(DeviceListActivity3 a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void search(DeviceListActivity3 a, String text) {
		a.findViewById(R.id.search_btn).performClick();
		EditText input = (EditText) a.findViewById(R.id.search_input);
		input.setText(text);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	static final String[] PAGE1 = { "车辆01", "车辆02", "车辆03", "车辆04", "车辆05", "车辆06", "车辆07", "车辆08", "车辆09",
			"车辆10" };

	/** 列表：登录存下的第一页、记录数行、行内容；下拉刷新重新取数 */
	@Test
	public void listShowsStoredPageAndPullRefreshes() {
		DeviceListActivity3 a = login("demo", "123456");
		assertEquals(Arrays.asList(PAGE1), names(a));
		// The record line reports twelve devices with seven online, though only ten rows are on
		// the first page.
		assertEquals("   12条记录         在线：7", text(a, R.id.info_btn));
		View r = row(a, 0);
		assertEquals("车辆01", text(r, R.id.list_deviceName));
		assertEquals("地址：广东省深圳市南山区深南大道17号", text(r, R.id.list_address));
		assertEquals("[GPS]", text(r, R.id.list_locateType));
		assertEquals(",电池电量 (89%)", text(r, R.id.list_powerRate));
		assertEquals(R.drawable.status_scroll0, shadowOf(((android.widget.ImageView) r.findViewById(R.id.list_terStatuse))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.favorite_btn1, drawableId(r.findViewById(R.id.fav_btn)));

		// 别处改了名称，下拉刷新后显示服务端的新数据
		remote("EditTerName", "terId", "1", "terName", "车辆99");
		XListView l = list(a);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to y 400 and up: a long downward drag on the list to start
		// pull-to-refresh.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
		// Refresh replaces the page with fresh data, so the list still holds ten rows with the
		// renamed device first.
		waitUntil(() -> names(a).size() == 10 && names(a).get(0).equals("车辆99"));
	}

	/** 分页：加载更多到下一页，最后一页后不再请求 */
	@Test
	public void loadMoreStopsAtLastPage() {
		DeviceListActivity3 a = login("demo", "123456");
		// The clickable footer is the parent of the footer content view.
		View footer = (View) list(a).findViewById(R.id.xlistview_footer_content).getParent();
		footer.performClick();
		// The second page replaces the first instead of being appended.
		waitUntil(() -> names(a).equals(Arrays.asList("车辆11", "车辆12")));
		assertEquals("查看更多", text(footer, R.id.xlistview_footer_hint_textview));
		footer.performClick();
		// On the last page the click only changes the hint, and the names stay as they were.
		assertEquals("已加载全部", text(footer, R.id.xlistview_footer_hint_textview));
		assertEquals(Arrays.asList("车辆11", "车辆12"), names(a));
	}

	/** 每个列表按自己的总数分页：一页放得下的筛选不给加载更多，回到默认列表又给 */
	@Test
	public void loadMoreFollowsEachListsOwnCount() {
		DeviceListActivity3 a = login("demo", "123456");
		View footer = list(a).findViewById(R.id.xlistview_footer_content);
		clickUntil(a, R.id.moving_btn, "车辆01", "车辆02", "车辆03");
		// Three moving devices fit on one page, so the footer content is hidden.
		assertEquals(View.GONE, footer.getVisibility());
		clickUntil(a, R.id.overdue_btn, "车辆12");
		back(a);
		// Back from a filter returns to the default list, whose twelve devices need the footer
		// again.
		waitUntil(() -> names(a).equals(Arrays.asList(PAGE1)) && footer.getVisibility() == View.VISIBLE);
		((View) footer.getParent()).performClick();
		waitUntil(() -> names(a).equals(Arrays.asList("车辆11", "车辆12")));
	}

	/** 排序：名称、时间、默认按各自顺序重新加载 */
	@Test
	public void sortButtonsReloadInTheirOrder() {
		DeviceListActivity3 a = login("demo", "123456");
		remote("EditTerName", "terId", "1", "terName", "车辆99");
		// Renamed to 车辆99, device 1 sorts after 车辆11 by name and drops off the first page.
		clickUntil(a, R.id.name_sort_btn, "车辆02", "车辆03", "车辆04", "车辆05", "车辆06", "车辆07", "车辆08", "车辆09",
				"车辆10", "车辆11");
		// 时间排序按行里显示的最后指令时间：刚收到指令的设备 7 在最前
		remote("FanceOnOff", "terId", "7", "tagCode", "1019", "tagValue", "0");
		clickUntil(a, R.id.time_sort_btn, "车辆07", "车辆99", "车辆02", "车辆03", "车辆04", "车辆05", "车辆06", "车辆08",
				"车辆09", "车辆10");
		// Default order is seed order again, with device 1 first under its new name.
		clickUntil(a, R.id.default_sort_btn, "车辆99", "车辆02", "车辆03", "车辆04", "车辆05", "车辆06", "车辆07", "车辆08",
				"车辆09", "车辆10");
	}

	/** 筛选：行驶、静止、离线、我的关注、过期设备，带各自标题；返回键回到默认列表 */
	@Test
	public void filtersShowOnlyTheirDevices() {
		DeviceListActivity3 a = login("demo", "123456");
		clickUntil(a, R.id.moving_btn, "车辆01", "车辆02", "车辆03");
		assertEquals("行驶设备", text(a, R.id.middle_txt));
		clickUntil(a, R.id.stopping_btn, "车辆04", "车辆05", "车辆06");
		assertEquals("静止设备", text(a, R.id.middle_txt));
		// Offline are devices 8, 9, 10 and 12; devices 7 and 11 fall in none of the three status
		// filters.
		clickUntil(a, R.id.offline_btn, "车辆08", "车辆09", "车辆10", "车辆12");
		assertEquals("离线设备", text(a, R.id.middle_txt));
		back(a);
		waitUntil(() -> names(a).equals(Arrays.asList(PAGE1)));
		clickUntil(a, R.id.favorite_btn, "车辆02", "车辆05");
		assertEquals("我的关注", text(a, R.id.middle_txt));
		clickUntil(a, R.id.overdue_btn, "车辆12");
		assertEquals("过期设备", text(a, R.id.middle_txt));
	}

	/** 搜索：回车按输入的文字查询；查不到时提示，左键可注销回登录界面 */
	@Test
	public void searchListsMatchesOrNoData() {
		DeviceListActivity3 a = login("demo", "123456");
		search(a, "车辆03");
		waitUntil(() -> names(a).equals(Arrays.asList("车辆03")));
		search(a, "无此设备");
		waitUntil(() -> "没有获取到相关数据！".equals(text(a, R.id.load_fali_text)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.left_btn).getVisibility());

		a.findViewById(R.id.left_btn).performClick();
		// Logging out clears the saved username and starts LoginActivity.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", a.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("username", ""));
	}

	/** 关注往返：星标关注后出现在我的关注里，取消后离开 */
	@Test
	public void followRoundTrip() {
		DeviceListActivity3 a = login("demo", "123456");
		// Row 0 is 车辆01, which the seed does not follow; on success its star turns to
		// favorite_btn2.
		row(a, 0).findViewById(R.id.fav_btn).performClick();
		waitUntil(() -> "关注设备成功！".equals(toast()));
		assertEquals(R.drawable.favorite_btn2, drawableId(row(a, 0).findViewById(R.id.fav_btn)));
		clickUntil(a, R.id.favorite_btn, "车辆01", "车辆02", "车辆05");

		// In the followed list row 0 is again 车辆01, so this click unfollows the same device.
		row(a, 0).findViewById(R.id.fav_btn).performClick();
		waitUntil(() -> "设备取消关注成功！".equals(toast()));
		assertEquals(R.drawable.favorite_btn1, drawableId(row(a, 0).findViewById(R.id.fav_btn)));
		clickUntil(a, R.id.default_sort_btn, PAGE1);
		clickUntil(a, R.id.favorite_btn, "车辆02", "车辆05");
	}

	/** 没有设备的账号：排序和抽屉筛选照样显示没有数据 */
	@Test
	public void sortAndFilterOnAnEmptyAccountShowNoData() {
		DeviceListActivity3 a = login("nodev", "123456");
		assertEquals("没有获取到相关数据！", text(a, R.id.load_fali_text));
		// Sorting and filtering an empty account must still leave the no-data text visible.
		a.findViewById(R.id.name_sort_btn).performClick();
		a.findViewById(R.id.moving_btn).performClick();
		waitUntil(() -> "行驶设备".equals(text(a, R.id.middle_txt)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_fali_text).getVisibility());
		assertEquals("没有获取到相关数据！", text(a, R.id.load_fali_text));
	}

	/** 下级账号：右键滑出的对话框列出服务端给的账号树 */
	@Test
	public void rightButtonShowsSubAccounts() {
		DeviceListActivity3 a = login("demo", "123456");
		a.findViewById(R.id.right_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SlideinDialog);
		ListView tree = (ListView) d.findViewById(R.id.id_tree);
		waitUntil(() -> tree.getAdapter() != null);
		assertEquals(View.VISIBLE, d.findViewById(R.id.child_account_layout).getVisibility());
		// The seed account tree holds demo and one sub-account, demo_a.
		assertEquals(2, tree.getAdapter().getCount());
		assertEquals("demo", ((Node) tree.getAdapter().getItem(0)).getName());
		assertEquals("demo_a", ((Node) tree.getAdapter().getItem(1)).getName());
	}

	/** 打开设备：点行记为默认设备并打开菜单；搜索后点行打开搜到的设备 */
	@Test
	public void rowTapOpensMenuForThatDevice() {
		DeviceListActivity3 a = login("demo", "123456");
		// Position 2 is the second device because the header takes position 0; it becomes the
		// default device.
		list(a).performItemClick(row(a, 1), 2, 0);
		SharedPreferences p = a.getSharedPreferences("defalutImei", Context.MODE_PRIVATE);
		assertEquals("868120000000002", p.getString("imeiNo", ""));
		assertEquals(2, p.getInt("terId", 0));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MenueActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("868120000000002", next.getStringExtra("imeiNo"));

		search(a, "车辆07");
		waitUntil(() -> names(a).equals(Arrays.asList("车辆07")));
		// After the search the single result is at position 1, and its name is also saved as
		// TerName.
		list(a).performItemClick(row(a, 0), 1, 0);
		assertEquals("868120000000007", shadowOf(a).getNextStartedActivity().getStringExtra("imeiNo"));
		assertEquals("车辆07", p.getString("TerName", ""));
	}

	/** 返回键：先关搜索框、抽屉、子列表，最后确认退出 */
	@Test
	public void backClosesInTurnThenAsksToExit() {
		DeviceListActivity3 a = login("demo", "123456");
		a.findViewById(R.id.search_btn).performClick();
		back(a);
		assertEquals(View.GONE, a.findViewById(R.id.search_input).getVisibility());
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.slidingdrawer);
		drawer.open();
		back(a);
		// Two seconds lets the drawer's close animation run so isOpened is false.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(drawer.isOpened());
		clickUntil(a, R.id.favorite_btn, "车辆02", "车辆05");
		back(a);
		waitUntil(() -> names(a).equals(Arrays.asList(PAGE1)));
		assertEquals("设备列表", text(a, R.id.middle_txt));
		// Three back presses closed the search box, the drawer and the follow filter without
		// finishing the activity.
		assertFalse(a.isFinishing());

		back(a);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("确认退出程序？", text(d, R.id.dialog_text));
		d.findViewById(R.id.dialog_ok_btn).performClick();
		assertTrue(a.isFinishing());
	}

	/** IMEI 登录：只有自己一台，排序、筛选、抽屉和右键都不可用 */
	@Test
	public void imeiLoginListsOnlyThatDevice() {
		// This IMEI is imei(5), so only 车辆05 is listed.
		DeviceListActivity3 a = login("868120000000005", "123456");
		waitUntil(() -> names(a).equals(Arrays.asList("车辆05")));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.right_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.slidingdrawer).getVisibility());
		for (int id : new int[] { R.id.default_sort_btn, R.id.name_sort_btn, R.id.time_sort_btn, R.id.favorite_btn,
				R.id.overdue_btn }) {
			// For an IMEI login the sort and filter buttons stay on screen but cannot be clicked.
			assertFalse(a.findViewById(id).isClickable());
		}
	}
}
