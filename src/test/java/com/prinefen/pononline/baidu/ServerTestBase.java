/*
 * Starts a stub tracking server with seed data on port 8080 before every test and stops it after,
 * so each test begins from the same server state. Tests drive activities under Robolectric, and
 * waitUntil pumps the paused main looper until a condition holds. countTasks must be called before
 * an activity starts its AsyncTasks so that idleTasks can tell when they and their main-thread
 * results are done. choose writes the preferences that login and the device list write, and menu
 * and fromMenu build on it to open MenueActivity for a chosen device.
 */
package com.prinefen.pononline.baidu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.application.MyWebService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.TrackingServer;

/**
 * 测试基类：每个测试在本机 service_url 端口上启动定位平台替身（种子数据），测试后关闭；
 * 另有各测试共用的操作：等待、界面文字和 toast、登录状态、直接请求服务、从菜单进入各功能。
 */
public abstract class ServerTestBase {

	protected TrackingServer server;

	/** 本测试里还在运行的后台任务（countTasks 之后才数） */
	protected final AtomicInteger running = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		// The app's requests go to this port in these tests; a new server for each test also
		// undoes password or name edits made by an earlier test.
		server = TrackingServer.start(8080);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** 测试中途停掉服务 */
	protected void stopService() {
		server.stop();
		// Cleared so the @After hook does not stop the same server twice; a test that restarts the
		// server assigns it back here.
		server = null;
	}

	/** 让主线程处理消息并等待后台任务，直到条件成立（最多 10 秒） */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("条件在 10 秒内没有成立");
			}
			try {
				// Real background threads need wall-clock time, so the loop sleeps briefly instead
				// of spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 数着后台任务（AsyncTask 交给线程池），好用 idleTasks 等到它们全部结束 */
	protected void countTasks() {
		final Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			// Counted on the calling thread before the task is queued, so running never reads zero
			// while a task waits for a pool thread.
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					r.run();
				} finally {
					// In finally so a task that throws still lowers the count and idleTasks does
					// not wait the full ten seconds.
					running.decrementAndGet();
				}
			});
		});
	}

	/** 等后台任务和它们在主线程的结果都处理完 */
	protected void idleTasks() {
		// Repeats because idling the looper can run onPostExecute callbacks that start more tasks;
		// it ends only when the count is still zero after a full idle.
		do {
			waitUntil(() -> running.get() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		} while (running.get() > 0);
	}

	/** 界面、对话框或视图里 id 的文字 */
	public static String text(Object root, int id) {
		// Any root that is not an Activity or Dialog is cast to View, and the view found must be a
		// TextView, or a ClassCastException follows.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** 最近的提示：应用的 toast 布局（BaseActivity.initToast）的文字，或普通 Toast 的文字 */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		// The app's toast layout holds its text in R.id.message; a plain Toast has no such view,
		// so its text comes from the shadow.
		return v != null && v.findViewById(R.id.message) != null ? text(v, R.id.message)
				: ShadowToast.getTextOfLatestToast();
	}

	/** 等界面启动下一个界面，返回它的 Intent */
	public static Intent started(Activity a) {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	public static String imei(int terId) {
		// Pads terId to two digits after a fixed prefix: terId 2 gives 868120000000002.
		return String.format("8681200000000%02d", terId);
	}

	/** 用账号 demo 直接请求服务，kv 为另加或替换的参数 */
	public static String remote(String method, String... kv) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("userName", "demo");
		args.put("passWord", "123456");
		for (int i = 0; i < kv.length; i += 2) {
			// Later pairs overwrite earlier ones, so passing userName and passWord replaces the
			// demo account; an odd argument count throws ArrayIndexOutOfBoundsException.
			args.put(kv[i], kv[i + 1]);
		}
		return new MyWebService().getRemoteInfo(method, args);
	}

	/** 像登录界面和设备列表那样存下账号和所选设备（terId 为 0 时不选设备） */
	public static void choose(String user, String pwd, String userId, int terId) {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("loginInfo", 0).edit().putString("username", user)
				.putString("password", pwd).putString("userId", userId).commit();
		if (terId > 0) {
			try {
				// Name and coordinates come from the running stub, so the stored device matches
				// the server; a failed request or missing key ends as RuntimeException.
				JSONObject d = new JSONObject(remote("GetTerLocation", "userName", user, "passWord", pwd,
						"imeiNo", imei(terId)));
				c.getSharedPreferences("defalutImei", 0).edit().putString("username", user)
						.putString("pwd", pwd).putString("imeiNo", imei(terId)).putInt("terId", terId)
						.putString("Lon", d.getString("Lon")).putString("Lat", d.getString("Lat"))
						.putString("TerName", d.getString("TerName")).commit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** demo 选中设备 terId 后，像设备列表那样打开菜单，等它取完标签和位置 */
	protected MenueActivity menu(int terId) {
		choose("demo", "123456", "1", terId);
		// Must run before the activity is built so the tasks it starts during setup are counted.
		countTasks();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenueActivity.class)
				.putExtra("imeiNo", terId > 0 ? imei(terId) : "");
		MenueActivity menu = Robolectric.buildActivity(MenueActivity.class, intent).setup().get();
		idleTasks();
		return menu;
	}

	/** 在设备 terId 的菜单里点 entryId，返回菜单启动的 Intent；AsyncTask 恢复原来的执行方式 */
	protected Intent fromMenu(int terId, int entryId) {
		MenueActivity menu = menu(terId);
		menu.findViewById(entryId).performClick();
		// Clears the override so later AsyncTasks use Robolectric's default executor and running
		// no longer tracks them.
		ShadowPausedAsyncTask.overrideExecutor(null);
		return shadowOf(menu).getNextStartedActivity();
	}
}
