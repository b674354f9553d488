/*
 * Checks that application start-up installs AppLogHandler as the default uncaught-exception
 * handler, writes a crash to a crash- file in the files directory, then passes the exception to
 * the handler installed before it.
 */
package com.prinefen.pononline.baidu.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LogAppliction 登记的日志收集：未捕获的异常写入 files 目录，再交给原来的处理器
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogHandlerTest {

	@Test
	public void crashIsWrittenToFilesFolderThenHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Throwable[] handedOn = new Throwable[1];
		// Installed before onCreate so it becomes the previous handler that AppLogHandler hands
		// crashes to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			app.onCreate();// 应用启动时的登记，原处理器是上面这个
			assertSame(AppLogHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException crash = new RuntimeException("崩溃测试");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
			assertEquals(1, logs.length);
			assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("崩溃测试"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);// JVM 原本没有处理器
			// Runs onCreate again with no default handler, so later tests see the handler chained
			// to nothing instead of this test's recorder.
			app.onCreate();
		}
	}
}
