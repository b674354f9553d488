/*
 * Shows the details of the stored device and account. onCreate reads the saved IMEI and login
 * credentials into fields, binds the views, and starts MyAsyncTask. That task sends those three
 * values to the remote "GetTerDetails" operation off the UI thread, then fills labelled TextViews
 * from the JSON reply and shows the info layout. The refresh button repeats the same request after
 * hiding the layout and showing the progress bar.
 */
package com.prinefen.pononline.baidu;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.application.MyWebService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的账号Activity
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton left_btn;
	private TextView middle_txt;
	private ImageButton right_btn;
	
	private TextView device_name_txt;
	private TextView device_imei_txt;
	private TextView device_type_txt;
	private TextView device_starttime_txt;
	private TextView device_servicetime_txt;
	private TextView device_guardian_txt;
	private TextView device_llphone_txt;
	private LinearLayout device_info_layout;
	private ImageButton fresh_btn;
	private ProgressBar load_deviceinfo_bar;
	private TextView last_fresh_time;
	
	private String username = "";
	private String pwd = "";
	private String imeiNo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydevice);
		
		// Must run before initView, because initView starts the request that reads imeiNo,
		// username and pwd.
		initData();
		
		initView();
		
	}
	
	/**
	 * 初始化View视图
	 * */
	private void initView() {
		
		//Device Info Views
		device_info_layout = (LinearLayout) findViewById(R.id.device_info_layout);
		load_deviceinfo_bar = (ProgressBar) findViewById(R.id.load_deviceinfo_bar);
		// The bar stays visible until onPostExecute hides it, whatever the reply.
		load_deviceinfo_bar.setVisibility(View.VISIBLE);
		
		device_name_txt = (TextView) findViewById(R.id.device_name_txt);
		// Drawable alpha runs from 0 to 255, so 80 leaves the background about a third opaque.
		device_name_txt.getBackground().setAlpha(80);
		device_imei_txt = (TextView) findViewById(R.id.device_imei_txt);
		device_type_txt = (TextView) findViewById(R.id.device_type_txt);
		device_starttime_txt = (TextView) findViewById(R.id.device_starttime_txt);
		device_servicetime_txt = (TextView) findViewById(R.id.device_servicetime_txt);
		device_guardian_txt = (TextView) findViewById(R.id.device_guardian_txt);
		device_llphone_txt = (TextView) findViewById(R.id.device_llphone_txt);
		last_fresh_time = (TextView) findViewById(R.id.last_fresh_time);
		
		fresh_btn = (ImageButton) findViewById(R.id.fresh_btn);
		fresh_btn.setOnClickListener(MyMessageActivity.this);
		
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		left_btn.setOnClickListener(MyMessageActivity.this);
		right_btn = (ImageButton) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		middle_txt = (TextView) findViewById(R.id.middle_txt);
		middle_txt.setText("我的账号");
		
		// Starts the first load; the info layout keeps its layout-defined visibility until a reply
		// parses.
		new MyAsyncTask().execute();
	}
	
	private void initData() {
		
		// Missing keys read as empty strings.
		SharedPreferences defaultImeiNoConfig = getSharedPreferences("defalutImei", MODE_PRIVATE);
		SharedPreferences loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		
		imeiNo = defaultImeiNoConfig.getString("imeiNo", "");
		username = loginInfoConfig.getString("username", "");
		pwd = loginInfoConfig.getString("password", "");
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		 case R.id.fresh_btn:
			 load_deviceinfo_bar.setVisibility(View.VISIBLE);
			 // The layout appears again only after a reply parses fully, so an empty or bad reply
			 // leaves it hidden.
			 device_info_layout.setVisibility(View.GONE);
			 new MyAsyncTask().execute();
			 
			 break;
		 case R.id.left_btn:
			 finish();
			 break;
		 default:
		  break;
		 }
	}
	
	/**
	 * 获取当前日期时间方法
	 * @return 当前的日期时间
	 * */
	public static String getNowDate(){
		
		// Formats with the device's default time zone, as a zero-padded 24-hour timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");      
		Date dt = new Date(System.currentTimeMillis());
		return sdf.format(dt);  // 当前日期时间 
	}
	/**
	 * WebService接口 AsyncTask异步交互
	 * */
	public class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// The keys are the parameter names the service receives; a value is an empty string if
			// nothing was stored.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("imeiNo", imeiNo);
			map.put("userName", username);
			map.put("passWord", pwd);
			
			// the password is left out of the log
			Log.e("map", "{imeiNo=" + imeiNo + ", userName=" + username + "}");
			
			MyWebService mw = new MyWebService();
			// Runs on the background thread; the returned string goes unchanged to onPostExecute.
			return mw.getRemoteInfo("GetTerDetails", map);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			Log.e("lgs--MyAsyncTask-", "MyMessageActivity--" + result);
			
			try {
				
				// Hidden before parsing, so a null, short or malformed reply does not leave the
				// spinner running.
				load_deviceinfo_bar.setVisibility(View.GONE);
				
				// Rejects null, empty and one-character replies, so a reply such as "0" updates
				// nothing.
				if (result != null && result.length() > 1) {
					
					JSONObject obj = new JSONObject(result);
					Log.e("TerName", "" + obj.getString("TerName"));
					device_name_txt.setText("设备名称 : " + obj.getString("TerName"));
					device_imei_txt.setText("I M E I 号 : " + obj.getString("ImeiNo"));
					device_type_txt.setText("设备类型 : " + obj.getString("TerType"));
					// replace swaps every "T", including the one between the date and the time,
					// for a space.
					device_starttime_txt.setText("开通时间 : " + obj.getString("RegDt").replace("T"," "));
					device_servicetime_txt.setText("服务到期 : " + obj.getString("ExpirationDt").replace("T"," "));
					device_guardian_txt.setText("监护人号码 : " + obj.getString("GuardianNo"));
					device_llphone_txt.setText("设备手机号 : " + obj.getString("SimNo"));
					
					last_fresh_time.setText("更新时间 : " + getNowDate());
					
					// Reached only if every getString above found its key; a missing key throws
					// JSONException first, which can leave some fields updated and the layout
					// unchanged.
					device_info_layout.setVisibility(View.VISIBLE);
				}
				
			} catch (Exception e) {
				// Failures are only printed; the spinner is already hidden and no retry happens.
				e.printStackTrace();
			}
			
  		}
	}
}
