/*
 * Base for the app's screens: onCreate registers the activity with MyApplication and creates
 * helpers every screen uses, such as webService for network calls, and onDestroy removes it again.
 * It also offers a custom toast, the shared title bar, a network check and a dialog that opens the
 * wireless settings. Subclasses must call super.onCreate before touching these fields.
 */
package com.prinefen.pononline.baidu.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.setting.UpdateManager;
import com.prinefen.pononline.baidu.utils.ScreenUtil;
import com.prinefen.pononline.baidu.utils.TimeUtil;

/**
 * 界面基类：向 MyApplication 登记，并提供各界面共用的对象和方法
 */
public class BaseActivity extends Activity {

	/**
	 * Not assigned here; showWifiSeetingDialog uses its own local dialog.
	 */
	public MyDialog dialog;
	public TimeUtil timeUtil;
	public MyWebService webService;
	public UpdateManager manager;// 版本更新
	public MyApplication application;
	public ScreenUtil screenUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance returns null unless MyApplication is the running application object.
		application = MyApplication.getInstance();
		application.addActivity(this);
		timeUtil = new TimeUtil();
		webService = new MyWebService();
		manager = new UpdateManager(this);
		screenUtil = new ScreenUtil(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so exit does not finish a screen that is already
		// gone.
		application.removeActivity(this);
	}

	/**
	 * 弹出Toast
	 */
	public void initToast(String s) {
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
		TextView message = (TextView) toastRoot.findViewById(R.id.message);
		message.setText(s);
		Toast toastStart = new Toast(this);
		// Shown at the bottom, 10 pixels above the edge.
		toastStart.setGravity(Gravity.BOTTOM, 0, 10);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		message.setPadding(5, 0, 5, 0);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	/**
	 * 标题栏：显示标题，左键返回
	 */
	public void initHead(View head, CharSequence title) {
		((TextView) head.findViewById(R.id.middle_txt)).setText(title);
		ImageButton left = (ImageButton) head.findViewById(R.id.left_btn);
		left.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 检测网络
	public boolean checkInternet() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as no internet.
		return con.getActiveNetworkInfo() != null ? con.getActiveNetworkInfo().isAvailable() : false;
	}

	// 显示设置网络的对话框
	public void showWifiSeetingDialog() {
		final MyDialog dialog = new MyDialog(this, R.style.dialog);
		dialog.initView();
		dialog.setText("没有可用的网络", "是否对网络进行设置?");
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent;
					// API levels above 10 use the wireless settings action; older ones name the
					// settings component directly.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName("com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					// Dismissed before leaving; if the settings screen cannot start, the exception
					// is only logged.
					dialog.dismiss();
					startActivity(intent);
				} catch (Exception e) {
					Log.w("ynx", "open network settings failed, please check...");
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}
}
