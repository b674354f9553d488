/*
 * Backs a list of Device rows and lets each row toggle whether its device is followed. getView
 * fills a recycled row from the Device at that position and wires up the favourite button. A click
 * starts MyAsyncTask, which sends the TerFollow web call with the stored login and the opposite
 * follow value. onPostExecute turns the reply into a message for handler, which runs on the thread
 * that built the adapter, writes the new follow value into every matching Device, shows a toast
 * and refreshes the rows. The list passed in is used directly, not copied, so those follow updates
 * are visible to whoever owns it.
 */
package com.prinefen.pononline.baidu.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.application.MyWebService;
import com.prinefen.pononline.baidu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemAdapter extends BaseAdapter{

	private List<Device> data;
	private List<Device> data1;
	Activity context;
	private Device currentDevice;
	private LinearLayout proLayout;
	private LinearLayout dialogText;
	private LinearLayout listBtnLayout;
	private ProgressBar loadFollowBar;
	private TimeUtil timeUtil;
	MyDialog dialog;
	/**
	 * Filled from the "loginInfo" preferences each time a MyAsyncTask is constructed, and read by
	 * its doInBackground.
	 */
	private String username ="";
	private String pwd ="";
	public final static int LISTDATA_INSERT_SUCCESS = 111;
	public final static int DEVICE_FLLOW_SUCCESS = 112;
	public final static int DEVICE_FLLOW_FAILED = 113;
	public Button favBtnn;
	/**
	 * Terminal id of the follow change being applied; it is set on click and again from each
	 * success message, so it is -1 only before first use.
	 */
	private int currentTID = -1;
	
	public ItemAdapter(Activity context, List<Device> data) {
		this.context = context;
		this.data = data;
		timeUtil = new TimeUtil();
	}

	/**
	 * A null list is ignored and the current rows stay; otherwise that list itself becomes the
	 * backing data and the view refreshes.
	 */
	public void setData(ArrayList<Device> list) {
		if(list != null){
			this.data =  list;
			notifyDataSetChanged();
		}
	}
	public int getCount() {
		
		return data.size();
	}

	public Object getItem(int position) {
		
		return data.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not stay with a device when the data changes.
	 */
	public long getItemId(int position) {
		
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A shared field that every call overwrites, which is why the click listener below looks
		// the device up by position instead.
		currentDevice = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_device_style, null);
			// Alpha 40 of 255 makes the row background mostly transparent; it is set only when the
			// row is first inflated.
			convertView.getBackground().setAlpha(40);
			holder.address = (TextView) convertView
					.findViewById(R.id.list_address);
			holder.terStatuse = (ImageView) convertView
					.findViewById(R.id.list_terStatuse);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.list_createTime);
			holder.deviceName = (TextView) convertView
					.findViewById(R.id.list_deviceName);
			holder.imeiNo = (TextView) convertView.findViewById(R.id.list_imei);
			holder.locateType = (TextView) convertView
					.findViewById(R.id.list_locateType);
			holder.powerRate = (TextView) convertView
					.findViewById(R.id.list_powerRate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The button is looked up on every call rather than kept in the holder, and favBtnn always
		// ends up pointing at the last row bound.
		favBtnn = (Button) convertView.findViewById(R.id.fav_btn);
		dialog = new MyDialog(context,R.style.dialog);
		dialog.initView();
		proLayout = (LinearLayout) dialog.findViewById(R.id.pro_layout);
		dialogText = (LinearLayout) dialog.findViewById(R.id.dialog_text_layout);
		dialogText.setVisibility(View.VISIBLE);
		listBtnLayout = (LinearLayout) dialog.findViewById(R.id.list_btn_layout);
		listBtnLayout.setVisibility(View.VISIBLE);
		loadFollowBar = (ProgressBar) dialog.findViewById(R.id.load_follow_bar);
			loadFollowBar.setVisibility(View.GONE);
			// Values other than 0 and 1 leave whatever background the recycled row last had.
			if(currentDevice.getFollow() == 0 ){			//未关注
				favBtnn.setBackgroundResource(R.drawable.favorite_btn1);
			}else if(currentDevice.getFollow() ==1 ){
				favBtnn.setBackgroundResource(R.drawable.favorite_btn2);
			}
			favBtnn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentTID = data.get(position).getTerId();
					// Requests the opposite state: follow 0 sends 1, and any other value sends 0.
					// The device is read at click time, so a list replaced since binding is
					// honoured.
					new MyAsyncTask(data.get(position).getTerId(),(data.get(position).getFollow() == 0)?1:0).execute(new String[]{});
				}
			});
			
		holder.address.setText("地址："+currentDevice.getAddress());
		if(currentDevice.getTerName() != null && currentDevice.getTerName().length()>0){
			holder.deviceName.setText(currentDevice.getTerName());
		}else{
			holder.deviceName.setText(currentDevice.getImeiNo());
		}
		
		holder.imeiNo.setText(currentDevice.getImeiNo());
		// Needs a non-null locate type; an empty one shows as "[   ]".
		if(currentDevice.getLocateType().length() < 1){
			holder.locateType.setText( "[   ]");
		}else{
			holder.locateType.setText( "[" + currentDevice.getLocateType() + "]");
		}
		
		holder.powerRate.setText(",电池电量" + " (" + currentDevice.getPowerRate() + "%)");

		// Status values 0 to 4 each map to an icon; any other value keeps the recycled row's
		// previous icon.
		if (currentDevice.getTerUseStatuse() == 0) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(
					R.drawable.status_scroll0));
		} else if (currentDevice.getTerUseStatuse() == 1) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(
					R.drawable.status_scroll1));
		} else if (currentDevice.getTerUseStatuse() == 2) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(
					R.drawable.status_scroll2));
		} else if (currentDevice.getTerUseStatuse() == 3) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(
					R.drawable.status_scroll3));
		} else if (currentDevice.getTerUseStatuse() == 4) {
			holder.terStatuse.setImageDrawable(context.getResources().getDrawable(
					R.drawable.status_scroll4));
		}
		holder.createTime.setText(" "+TimeUtil.getStringFromLong(currentDevice.getLastCmdDt()));
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView address;
		public ImageView terStatuse;
		public TextView powerRate;
		public TextView createTime;
		public TextView deviceName;
		public TextView imeiNo;
		public TextView locateType;
	}
	
	public class MyAsyncTask extends AsyncTask<String, String, String>{
		
		int value = -1;
		int terid = -1;
		/**
		 * Reads the credentials on the creating thread into the adapter's shared fields before the
		 * background work starts.
		 */
		public MyAsyncTask(int terid,int value) {
			
			this.value = value;
			this.terid = terid;
			SharedPreferences loginInfoConfig = context.getSharedPreferences(
					"loginInfo", Context.MODE_PRIVATE);
			username = loginInfoConfig.getString("username", "");
			pwd = loginInfoConfig.getString("password", "");
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> args = new HashMap<String, String>();
			args.put("userName", username);
			args.put("passWord", pwd);
			args.put("terId", terid+"");
			args.put("follow", value+"");
			// Blocking call to the TerFollow method, made on the background thread; its string
			// reply goes to onPostExecute.
			return new MyWebService().getRemoteInfo("TerFollow", args);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply sends no message, so the user sees no toast and nothing
			// changes.
			if(result != null && result.length() > 0){
				try {
					JSONObject object = new JSONObject(result);
					JSONArray dataArray = object.getJSONArray("data");
					// Expects data[0].info[0].status; a missing key or array throws and is
					// reported as a failure.
					JSONArray infoArray = dataArray.getJSONObject(0).getJSONArray("info");
					JSONObject info = infoArray.getJSONObject(0);
					String status = info.getString("status");
					// Only the string "1" counts as success. The value and terid travel in the
					// bundle so the handler updates the device that was answered.
					if("1".equals(status)){
						Message msg = new Message();
						msg.what = DEVICE_FLLOW_SUCCESS;
						Bundle bundle = new Bundle();
						Log.i("yuan","value = "+value);
						bundle.putInt("value", value);
						bundle.putInt("terid", terid);
						msg.setData(bundle);
						handler.sendMessage(msg);
						
					}else{
						handler.sendEmptyMessage(DEVICE_FLLOW_FAILED);
					}
					
				} catch (Exception e) {
					handler.sendEmptyMessage(DEVICE_FLLOW_FAILED);
				}
			}
		}
		
	}
	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * constructed the adapter, and the row views are touched there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case DEVICE_FLLOW_SUCCESS:
			
				int fvalue = msg.getData().getInt("value");
				// 这次应答的设备，不是最后点的那台
				currentTID = msg.getData().getInt("terid");
				Log.i("yuan","fvalue = "+fvalue);
				if(fvalue == 1){
					initToast("关注设备成功！");
				}else if(fvalue ==0){
					initToast("设备取消关注成功！");
				}
				if(currentTID != -1){
					// Every Device with the answered id gets the new value. For example, terid 7
					// with value 1 sets follow to 1 on each such row, and the refresh then shows
					// favorite_btn2.
					for(int i = 0; i < data.size(); i++){
						if(data.get(i).getTerId() == currentTID){
							data.get(i).setFollow(fvalue);
						}
					}
				
				}

				notifyDataSetChanged();
				break;
			case DEVICE_FLLOW_FAILED:
				initToast("执行设备关注操作失败！");
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	/**
	 * Builds a short toast from a custom layout, placed at the bottom and 10 pixels up, using the
	 * activity's inflater.
	 */
	public void initToast(String text) {

		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,null);
		TextView message = (TextView) layout.findViewById(R.id.message);
		message.setText(text);
		Toast toast_start = new Toast(context);
		toast_start.setGravity(Gravity.BOTTOM, 0, 10);
		toast_start.setDuration(Toast.LENGTH_SHORT);
		toast_start.setView(layout);
		toast_start.show();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
