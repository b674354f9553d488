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

@RunWith(RobolectricTestRunner.class)
public class AppLogHandlerTest {

	@Test
	public void crashIsWrittenToFilesFolderThenHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertSame(AppLogHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		AppLogHandler.getInstance().init(app);// 在原处理器之上再注册
		RuntimeException crash = new RuntimeException("崩溃测试");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
		File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("崩溃测试"));
	}
}
