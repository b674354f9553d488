/*
 * Records uncaught exceptions: init registers the singleton as the default handler for all threads
 * and keeps the previous one. Each crash writes the time, device details and stack trace to a new
 * file in the app's files directory, then passes the exception on to that previous handler. init
 * must run before any crash is logged, since saveCrashInfo needs context.
 */
package com.prinefen.pononline.baidu.application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 崩溃日志：未捕获的异常写入应用 files 目录下的日志文件，再交给原来的处理器
 */
public class AppLogHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppLogHandler";
	private static AppLogHandler instance = new AppLogHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private AppLogHandler() {
	}

	public static AppLogHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {// 已注册时不把自己当作原处理器
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// With no previous handler the exception ends here, after being written to the file.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	// 保存时间、设备信息和异常堆栈
	private void saveCrashInfo(Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + time);
		pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
		ex.printStackTrace(pw);
		pw.close();
		try {
			// One file per crash, named down to the second; FileOutputStream replaces a file that
			// already has that name.
			File file = new File(context.getFilesDir(), "crash-"
					+ new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(sw.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "write crash log failed", e);
		}
	}
}
