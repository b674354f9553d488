package com.prinefen.pononline.baidu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubserver.TrackingServer;

/**
 * 测试基类：每个测试在本机 service_url 端口上启动定位平台替身（种子数据），测试后关闭。
 */
public abstract class ServerTestBase {

	protected TrackingServer server;

	@Before
	public void startServer() throws Exception {
		server = TrackingServer.start(8080);
	}

	@After
	public void stopServer() {
		server.stop();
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
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
