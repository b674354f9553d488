/*
 * Routes to the detail screen for the default device. It reads the saved IMEI and login from
 * shared preferences and looks up cached details in SQLite. It then either hands the cache
 * straight to DeviceActivity or fetches fresh details in the background through LoadData. It
 * finishes after launching DeviceActivity or after a failed fetch, so it never stays on screen.
 */
package com.prinefen.pononline.baidu.device;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.utils.SqliteUtils;

/**
 * 设备资料：读取保存的设备资料（没有或要求刷新时从服务器获取），交给DeviceActivity显示
 */
public class DeviceInfoActivity extends BaseActivity {

	private String imeiNo = "", userName = "", passWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);

		// These preference file and key names must match the ones LoadData reads, because both
		// must resolve the same device and login.
		SharedPreferences defaultImeiNoConfig = getSharedPreferences("defalutImei", MODE_PRIVATE);
		SharedPreferences loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		imeiNo = defaultImeiNoConfig.getString("imeiNo", "");
		userName = loginInfoConfig.getString("username", "");
		passWord = loginInfoConfig.getString("password", "");

		DeviceDetails details = null;
		SqliteUtils sqlUtil = new SqliteUtils(this);
		sqlUtil.createDB();
		// If createDB leaves db null, the cache is skipped and details stay null, which leads to a
		// network fetch.
		if (sqlUtil.db != null) {
			DetailSqlOperat detailSql = new DetailSqlOperat(sqlUtil.db);
			detailSql.onCreate();
			details = detailSql.selectDetailTable(imeiNo);
			sqlUtil.db.close();
		}

		// The cache is used only when a row exists and the caller did not pass isFresh=true.
		// Otherwise a fetch runs when checkInternet passes, and showWifiSeetingDialog is called
		// when it does not.
		if (details != null && !getIntent().getBooleanExtra("isFresh", false)) {
			showDevice(details);
		} else if (checkInternet()) {
			new MyAsyncTask().execute();
		} else {
			showWifiSeetingDialog();
		}
	}

	/** 打开DeviceActivity显示设备资料 */
	public void showDevice(DeviceDetails details) {
		Intent intent = new Intent(this, DeviceActivity.class);
		intent.putExtra("TerTypeID", details.getTerTypeID());
		intent.putExtra("ImeiNo", details.getImeiNo());
		intent.putExtra("userName", userName);
		intent.putExtra("passWord", passWord);
		intent.putExtra("terName", details.getTerName());
		intent.putExtra("TerType", details.getTerType());
		// Times are passed as strings of epoch milliseconds, so the receiver must parse them back
		// to numbers.
		intent.putExtra("RegDt", "" + details.getRegDt());
		intent.putExtra("ExpirationDt", "" + details.getExpirationDt());
		intent.putExtra("GuardianNo", details.getGuardianNo());
		intent.putExtra("SimNo", details.getSimNo());
		intent.putExtra("ContactTel", details.getContactTel());
		startActivity(intent);
		finish();
	}

	public class MyAsyncTask extends AsyncTask<String, String, DeviceDetails> {

		@Override
		protected DeviceDetails doInBackground(String... params) {
			// The network calls and database writes run off the UI thread, and LoadData caches the
			// details and tags before returning.
			return new LoadData(DeviceInfoActivity.this).getDeviceData();
		}

		@Override
		protected void onPostExecute(DeviceDetails result) {
			super.onPostExecute(result);
			// A null result means the details request or its JSON failed, and the activity closes
			// after the toast.
			if (result != null) {
				showDevice(result);
			} else {
				initToast("获取设备资料失败，请检查网络！");
				finish();
			}
		}
	}
}
