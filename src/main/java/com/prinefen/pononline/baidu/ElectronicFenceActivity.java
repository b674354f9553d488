/*
 * Shows the electronic fences of the device whose imeiNo and terId are read from the "defalutImei"
 * preferences. init starts a MyAsyncTask that calls the "GetFence" web method and parses the
 * returned JSON array into list, which the CententBaseAdapter shows in the ListView. A progress
 * bar shows while loading; an empty or failed result shows a message and a refresh button that
 * calls init again. The header buttons go back or open AddActivity, list items open
 * ModifyActivity, and the list is reloaded on onRestart.
 */
package com.prinefen.pononline.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinefen.pononline.baidu.application.MyWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicFenceActivity extends Activity {
	String ImeiNo;//从共享存储读取的imeiNo的值
	String terid;//从共享存储读取的terId的值
	TextView tv_ele1;
	ProgressBar loadBar;
	ImageButton freshBtn;
	MyWebService webService;//网络请求实体类
	ListView lv;//ListView对象
	/**
	 * Each init call replaces this list; the adapter built in that call holds the same instance,
	 * and the task appends rows to it.
	 */
	List<Map<String, String>> list;//初始化列表
	CententBaseAdapter adapter;//界面填充
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronicfence);
		webService = new MyWebService();//初始化实体类对象
		SharedPreferences defaultImeiNoConfig = getSharedPreferences("defalutImei", Context.MODE_PRIVATE);
		/*获取共享存储内的默认IMEINo，用参数的形式传到相对应的activity
		 * */
		loadBar=(ProgressBar) findViewById(R.id.tv_ele);
		tv_ele1=(TextView) findViewById(R.id.tv_ele1);
		freshBtn=(ImageButton)findViewById(R.id.ele_fresh_btn);
		// Refresh shows the progress bar, hides the empty message and itself, then reloads.
		freshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("yuan", "init()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				loadBar.setVisibility(View.VISIBLE);
				tv_ele1.setVisibility(View.GONE);
				freshBtn.setVisibility(View.GONE);
				init();
			}
		});
		ImeiNo = defaultImeiNoConfig.getString("imeiNo", null);
		// A missing terId becomes "0", and a missing imeiNo leaves ImeiNo null.
		terid=defaultImeiNoConfig.getInt("terId",0)+"";
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.electronic_head);
		TextView middle_txt = (TextView) headLayout.findViewById(R.id.middle_txt);
		middle_txt.setText("电子围栏");
		ImageButton leftBtn = (ImageButton) headLayout.findViewById(R.id.left_btn);
		ImageButton right_btn=(ImageButton) headLayout.findViewById(R.id.right_btn);
		right_btn.setImageDrawable(getResources().getDrawable(R.drawable.add_button));
		right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ElectronicFenceActivity.this,AddActivity.class);
				intent.putExtra("imeiNo",ImeiNo);
				intent.putExtra("terid",terid);
				startActivity(intent);
			}
		});
		leftBtn.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Log.e("ynx",terid);
		// First load; onRestart repeats it.
		init();				
	}
	/*
	 * init方法
	 * */
	public void init() {
		lv = (ListView) findViewById(R.id.sv_safety);
		lv.setVisibility(View.GONE);//默认不显现Listview
		
		list = new ArrayList<Map<String, String>>();//初始化list
		// onPostExecute is posted to the UI thread, which is still running this method, so adapter
		// is assigned below before the task touches it.
		new MyAsyncTask().execute();
		//显示填充的页面
		adapter = new CententBaseAdapter(this, list,R.layout.electronicfence_item, new MyInterface_1() {
			
			@Override
			public void toModify(String ImeiNo, String FenceName, String Loction) {
				Intent intent = new Intent(ElectronicFenceActivity.this,ModifyActivity.class);
				intent.putExtra("FenceName", FenceName);
				intent.putExtra("Loction", Loction);
				intent.putExtra("imeiNo",ImeiNo );
				startActivity(intent);
				
			}
		});
		lv.setAdapter(adapter);
	}

	public class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			//调用网络请求	
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("imeiNo", ImeiNo);
			// Runs off the UI thread and returns the raw response text for onPostExecute.
			return webService.getRemoteInfo("GetFence", map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response (a failed request) falls back to the refresh controls below.
			if (result != null&& result.length() > 0) {
				loadBar.setVisibility(View.GONE);
				try {
					//解析获取的Json数据
					JSONArray array=new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj=array.getJSONObject(i);
						Map<String, String> map=new HashMap<String, String>();
						map.put("Radius",obj.getString("Radius"));
						map.put("FenceName",obj.getString("FenceName"));
						map.put("Loction",obj.getString("Loction"));
						map.put("ImeiNo",obj.getString("ImeiNo"));
						list.add(map);//map对象放入list
					}
					/*显示填充的页面
					 * */
					adapter.notifyDataSetChanged();
					// For example, a response of "[]" parses but adds no rows, so the refresh
					// controls appear instead of the list.
					if (!(list.size()>0)) {//若列表中没有数据则显示tv_ele1
						freshBtn.setVisibility(View.VISIBLE);
						tv_ele1.setVisibility(View.VISIBLE);
					}else {
						lv.setVisibility(View.VISIBLE);
						tv_ele1.setVisibility(View.GONE);
						freshBtn.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					freshBtn.setVisibility(View.VISIBLE);
					tv_ele1.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			} else {
				loadBar.setVisibility(View.GONE);
				freshBtn.setVisibility(View.VISIBLE);
				tv_ele1.setVisibility(View.VISIBLE);
			}
		}
	}
public interface MyInterface_1{
	public void toModify(String ImeiNo,String FenceName,String Loction);
}

	@Override
	protected void onRestart() {	
		super.onRestart();
		// Re-fetches the fences each time the activity returns from a stopped state, for example
		// after the add or modify screens.
		init();
	}
	
}
