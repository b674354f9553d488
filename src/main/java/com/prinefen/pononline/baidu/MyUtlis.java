/*
 * Draws tracking-device markers and their status info windows on a Baidu map, and computes a track
 * window's start time from an end time and a period label. toMax picks a zoom level from the
 * distance between two points, then hands off to addView for one device or addView1 for two. Each
 * of these clears the map, fills an inflated layout from a string map of device fields, and adds a
 * status marker plus an info window. The static infoWindowList and markerList are shared and
 * replaced by every addView and addView1 call. hideView redraws a bare marker and registers a
 * click listener that calls addView again.
 */
package com.prinefen.pononline.baidu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prinefen.pononline.baidu.device.DeviceInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyUtlis {
	
	/**
	 * Replaced with a new empty list on every addView and addView1 call; only addView1 adds to it,
	 * putting the first device's window before the second's.
	 */
	public static List<InfoWindow> infoWindowList;
	/**
	 * Kept in step with infoWindowList: entry i here is the position of window i there.
	 */
	public static List<LatLng> markerList;
	
	/**
	 * Days per month indexed by month-1, for common years and for leap years.
	 */
	static int[] monthDays = {
		31,28,31,30,31,30,31,31,30,31,30,31
	};
	static int[] leapMonthDays = {
			31,29,31,30,31,30,31,31,30,31,30,31
	};
	
	/**
	 * Indexed by the type that addView, addView1 and hideView derive from TerUseStatuse (0 to 4),
	 * so the order of these icons must match those if chains.
	 */
	int[] statusIcons = {R.drawable.driving_type,R.drawable.offline_type,R.drawable.online_type,R.drawable.static_type,R.drawable.unregistered_type};
	
	/**
	 * Overwritten on each addView or addView1 call, so they hold only the most recently inflated
	 * info window layouts.
	 */
	public View view,view1,view2;

	public RelativeLayout layout,layout1;
	
	/**
	 * The context argument is not stored or used.
	 */
	public MyUtlis(Context context){
		
	}
	
	/**
	 * Measures the north-south (x) and east-west (y) spans between point and mpoint in metres. It
	 * picks a zoom from the larger span, then redraws one or two devices depending on oneDevice.
	 */
	public void toMax(Context context, BaiduMap mBaiduMap,LatLng point, LatLng mpoint, LatLng latlng ,Map<String, String> map,Map<String, String> map1,boolean oneDevice){
		
		// DistanceUtil returns metres as a double, narrowed here to float; holding longitude fixed
		// makes this the north-south span.
		float x = (float) DistanceUtil.getDistance(mpoint, new LatLng(point.latitude, mpoint.longitude));
		float y = (float) DistanceUtil.getDistance(mpoint, new LatLng(mpoint.latitude, point.longitude));
		
		// Guards the x/y ratio below: a zero float divisor would give Infinity, or NaN when x is
		// also 0, instead of a finite ratio.
		if(y == 0){
			y=1;
		}
		Log.e("x="+x, "y="+y);
		
		int zoom = 0;
		
		// Zooms by the larger span, scaling north-south by 14 and east-west by 10. Example for the
		// else branch: y = 800.3 gives 800/10 = 80, and zoomForSpan(80) = 16.
		if((x/y)>1){
			// The float is cast to int before the integer division. For x = 2100.7 this gives
			// 2100/14 = 150, and zoomForSpan(150) = 15.
			zoom=(int) (x)/14;
			zoom=zoomForSpan(zoom);
		}else{
			zoom=(int) (y)/10;
			zoom=zoomForSpan(zoom);
		}
		
		// zoomForSpan gives 17 or 18 for short spans; both become 10.
		if(zoom>16){
			zoom =10;
		}
		// addView and addView1 clear the map again, so nothing drawn before this point survives.
		mBaiduMap.clear();
		
		Log.e("地图的缩放","缩放值:"+zoom);
		// zoomTo changes only the zoom level; this call does not move the map centre.
		MapStatusUpdate u =MapStatusUpdateFactory.zoomTo(zoom);
		mBaiduMap.setMapStatus(u);
		Log.e("x="+mpoint.latitude, "y="+mpoint.longitude);
		if(oneDevice){
			addView(context, mBaiduMap,point, latlng, map, false);
		}else{
			addView1(context, mBaiduMap,point, latlng, map,map1 ,false);
		}
		
	}
	
	/**
	 * Maps a scaled span to a zoom level: the smaller the span, the higher the zoom. Each band
	 * includes its lower bound, so 19 gives 18, 20 gives 17, 150 gives 15, and 100000 or more
	 * gives 2. Negative input falls in the first band and gives 18.
	 */
	public static int zoomForSpan(int a){
		if(a<20){
			a=18;
		}else if((a<50)&&(a>=20)){
			a=17;
		}else if((a<100)&&(a>=50)){
			a=16;
		}else if((a<200)&&(a>=100)){
			a=15;
		}else if((a<500)&&(a>=200)){
			a=14;
		}else if((a<1000)&&(a>=500)){
			a=13;
		}else if((a<2000)&&(a>=1000)){
			a=12;
		}else if((a<5000)&&(a>=2000)){
			a=11;
		}else if((a<10000)&&(a>=5000)){
			a=10;
		}else if((a<20000)&&(a>=10000)){
			a=9;
		}else if((a<25000)&&(a>=20000)){
			a=8;
		}else if((a<50000)&&(a>=25000)){
			a=7;
		}else if((a<100000)&&(a>=50000)){
			a=6;
		}else{
			a=2;
		}
		return a;
	}

	/**
	 * Clears the map and shows one marker with one info window for the device described by map.
	 * PowerRate and GSMRate must parse as integers and StopDt must be present; otherwise an
	 * exception is thrown before anything is drawn.
	 */
	public void addView(Context context, BaiduMap mBaiduMap,LatLng point, LatLng latlng ,Map<String, String> map,boolean isok){
		// After this method returns, both shared lists are left empty because nothing is added to
		// them here.
		infoWindowList = new ArrayList<>();
		markerList = new ArrayList<>();
		
		mBaiduMap.clear();//清除图层数据
		
		view = View.inflate(context, R.layout.baidumap_item, null);
		layout = new RelativeLayout(context);
		
		String powerRate = map.get("PowerRate");
		String gsmRate = map.get("GSMRate");
		String TerUseStatuse = map.get("TerUseStatuse");
		// Integer.parseInt throws NumberFormatException for a null or non-numeric value.
		int signal = Integer.parseInt(gsmRate);
		int power = Integer.parseInt(powerRate);
		
		TextView tv = (TextView) view.findViewById(R.id.tv_map_item);//定位方式
		TextView tv4 = (TextView) view.findViewById(R.id.tv4_map_item);//地址
		//电池信号
		ImageView iv_electricity = (ImageView) view.findViewById(R.id.iv_electricity);
		ImageView iv_signal = (ImageView) view.findViewById(R.id.iv_signal);
		
		TextView tv2 = (TextView) view.findViewById(R.id.tv2_map_item);//日期
		TextView tv_speed = (TextView) view.findViewById(R.id.tv_speed);//速度
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);//终端名称
		TextView tv_beidou = (TextView) view.findViewById(R.id.tv_beidou);//北斗
		TextView tv3_map_item = (TextView) view.findViewById(R.id.tv3_map_item);//里程
		TextView tv_gps = (TextView) view.findViewById(R.id.tv_gps);//gps
		int type = 0;
		
		//定位方式:1.GPS;2.基站;4.北斗;5.北斗+GPS(混合) 
		String LocateType = map.get("LocateType");
		// A null LocateType, or a value other than 1, 2, 4 or 5, leaves both text views with
		// whatever the layout gave them.
		if(LocateType!=null){
			if(LocateType.equals("1")){
				tv.setText("定位[GPS]");
				tv_gps.setText(map.get("GPSRate"));
			}else if(LocateType.equals("2")){
				tv.setText("定位[基站]");
				tv_gps.setText("");
			}else if(LocateType.equals("4")){
				tv.setText("定位[北斗]");
				tv_gps.setText(map.get("GPSRate"));
			}else if(LocateType.equals("5")){
				tv.setText("定位[北斗+GPS]");
				tv_gps.setText(map.get("GPSRate"));
			}
		}
		
		//终端名称
		if(map.get("TerName")!=null&&!map.get("TerName").equals("")){
			// Names longer than 18 characters shrink the title to 13sp. A null or empty TerName
			// falls through to the else branch, which shows ImeiNo instead.
			if (map.get("TerName").length()>18) {
				tv_title.setTextSize(13f);
			}
			tv_title.setText(map.get("TerName"));
		}else{
			tv_title.setText(map.get("ImeiNo"));
		}
		
		//电池信号
		if(power>75){
			// The comparisons are strict: 76 and up gives level 1, 41 to 75 level 2, 16 to 40
			// level 3, and 15 or less, including negatives, level 4.
			iv_electricity.setImageResource(R.drawable.electricity_1);
		}else if(power>40){
			iv_electricity.setImageResource(R.drawable.electricity_2);
		}else if(power>15){
			iv_electricity.setImageResource(R.drawable.electricity_3);
		}else{
			iv_electricity.setImageResource(R.drawable.electricity_4);
		}
		
		//信号强度
		if(signal>30){
			// Bands are above 30, 21 to 30, 14 to 20, 7 to 13, 1 to 6, and 0 or less.
			iv_signal.setImageResource(R.drawable.signal1);
		}else if(signal>20){
			iv_signal.setImageResource(R.drawable.signal2);
		}else if(signal>13){
			iv_signal.setImageResource(R.drawable.signal3);
		}else if(signal>6){
			iv_signal.setImageResource(R.drawable.signal4);
		}else if(signal>0){
			iv_signal.setImageResource(R.drawable.signal5);
		}else{
			iv_signal.setImageResource(R.drawable.signal6);
		}
		
		// A null status leaves type at 0, the same icon as "行驶"; any other unmatched value uses
		// index 4.
		if(TerUseStatuse!=null){
			if(TerUseStatuse.equals("行驶")){
				type = 0;
			}else if(TerUseStatuse.equals("离线")){
				type = 1;
			}else if(TerUseStatuse.equals("在线")){
				type = 2;
			}else if(TerUseStatuse.equals("静止")){
				type = 3;
			}else{
				type = 4;
			}
		}
		
		tv4.setText(map.get("Address"));
		tv_speed.setText("速度:"+map.get("Rate")+"Km/h");
		tv3_map_item.setText("里程:"+map.get("Mileage")+"Km");
		tv_beidou.setText(map.get("Bigdipper"));
		// A 'T' between the date and the time becomes a space. A missing StopDt makes this throw
		// NullPointerException.
		tv2.setText(map.get("StopDt").replace('T', ' '));
		
		// Re-applies the map's current zoom level rather than changing it.
		MapStatusUpdate u =MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom);
		mBaiduMap.setMapStatus(u);
		
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(statusIcons[type])));
		layout.addView(view);
		// The info window gets a bitmap made from view at this moment, so every field above must
		// already be set. It is offset -37 from point, and its click listener does nothing.
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), point, -37, new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
			}
		});
		
		mBaiduMap.showInfoWindow(mInfoWindow);
		
	}
	
	/**
	 * Does the same filling as addView twice: first for map at point using view1, then for map1 at
	 * point1 using view2. Both maps need numeric PowerRate and GSMRate and a non-null StopDt.
	 * Clicking the first window opens DeviceInfoActivity; the second window's click listener does
	 * nothing.
	 */
	public void addView1(final Context context, final BaiduMap mBaiduMap,LatLng point, LatLng point1 ,Map<String, String> map,Map<String, String> map1,boolean isok){
		Log.e("addView1", "addView1");
		mBaiduMap.clear();//清除图层数据
		
		// Reset before any add, so after this method index 0 holds the first device and index 1
		// the second.
		infoWindowList = new ArrayList<>();
		markerList = new ArrayList<>();
		
		view1 = View.inflate(context, R.layout.baidumap_item, null);
		// baidumap_item1 uses the ids ending in 4 that are looked up on view2 below.
		view2 = View.inflate(context, R.layout.baidumap_item1, null);
		layout1 = new RelativeLayout(context);
		
		String powerRate = map.get("PowerRate");
		String gsmRate = map.get("GSMRate");
		String TerUseStatuse = map.get("TerUseStatuse");
		int signal = Integer.parseInt(gsmRate);
		int power = Integer.parseInt(powerRate);
		
		TextView tv = (TextView) view1.findViewById(R.id.tv_map_item);//定位方式
		TextView tv4 = (TextView) view1.findViewById(R.id.tv4_map_item);//地址
		//电池信号
		ImageView iv_electricity = (ImageView) view1.findViewById(R.id.iv_electricity);
		ImageView iv_signal = (ImageView) view1.findViewById(R.id.iv_signal);
		
		TextView tv2 = (TextView) view1.findViewById(R.id.tv2_map_item);//日期
		TextView tv_speed = (TextView) view1.findViewById(R.id.tv_speed);//速度
		TextView tv_title = (TextView) view1.findViewById(R.id.tv_title);//终端名称
		TextView tv_beidou = (TextView) view1.findViewById(R.id.tv_beidou);//北斗
		TextView tv3_map_item = (TextView) view1.findViewById(R.id.tv3_map_item);//里程
		TextView tv_gps = (TextView) view1.findViewById(R.id.tv_gps);//gps
		int type = 0;
		
		//定位方式:1.GPS;2.基站;4.北斗;5.北斗+GPS(混合) 
		String LocateType = map.get("LocateType");
		if(LocateType!=null){
			if(LocateType.equals("1")){
				tv.setText("定位[GPS]");
				tv_gps.setText(map.get("GPSRate"));
			}else if(LocateType.equals("2")){
				tv.setText("定位[基站]");
				tv_gps.setText("");
			}else if(LocateType.equals("4")){
				tv.setText("定位[北斗]");
				tv_gps.setText(map.get("GPSRate"));
			}else if(LocateType.equals("5")){
				tv.setText("定位[北斗+GPS]");
				tv_gps.setText(map.get("GPSRate"));
			}
		}
		
		//终端名称
		if(map.get("TerName")!=null&&!map.get("TerName").equals("")){
			if (map.get("TerName").length()>18) {
				tv_title.setTextSize(13f);
			}
			tv_title.setText(map.get("TerName"));
		}else{
			tv_title.setText(map.get("ImeiNo"));
		}
		
		//电池信号
		if(power>75){
			iv_electricity.setImageResource(R.drawable.electricity_1);
		}else if(power>40){
			iv_electricity.setImageResource(R.drawable.electricity_2);
		}else if(power>15){
			iv_electricity.setImageResource(R.drawable.electricity_3);
		}else{
			iv_electricity.setImageResource(R.drawable.electricity_4);
		}
		
		//信号强度
		if(signal>30){
			iv_signal.setImageResource(R.drawable.signal1);
		}else if(signal>20){
			iv_signal.setImageResource(R.drawable.signal2);
		}else if(signal>13){
			iv_signal.setImageResource(R.drawable.signal3);
		}else if(signal>6){
			iv_signal.setImageResource(R.drawable.signal4);
		}else if(signal>0){
			iv_signal.setImageResource(R.drawable.signal5);
		}else{
			iv_signal.setImageResource(R.drawable.signal6);
		}
		
		if(TerUseStatuse!=null){
			if(TerUseStatuse.equals("行驶")){
				type = 0;
			}else if(TerUseStatuse.equals("离线")){
				type = 1;
			}else if(TerUseStatuse.equals("在线")){
				type = 2;
			}else if(TerUseStatuse.equals("静止")){
				type = 3;
			}else{
				type = 4;
			}
		}
		
		tv4.setText(map.get("Address"));
		tv_speed.setText("速度:"+map.get("Rate")+"Km/h");
		tv3_map_item.setText("里程:"+map.get("Mileage")+"Km");
		tv_beidou.setText(map.get("Bigdipper"));
		tv2.setText(map.get("StopDt").replace('T', ' '));
		
		Log.e("lgs-1", "lgs-1");
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(statusIcons[type])));
		Log.e("lgs-2", "lgs-2");
		final InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view1), point, -37, new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				// The intent carries no extras, so the started activity gets no device data from
				// here.
				Intent intent = new Intent(context,DeviceInfoActivity.class);
				context.startActivity(intent);
			}
		});
		Log.e("lgs-3", "lgs-3");
		// Added together with point so the two shared lists stay parallel.
		infoWindowList.add(mInfoWindow);
		markerList.add(point);
		
		String powerRate1 = map1.get("PowerRate");
		String gsmRate1 = map1.get("GSMRate");
		String TerUseStatuse1 = map1.get("TerUseStatuse");
		// As with the first device, parseInt throws on a null or non-numeric value.
		int signal1 = Integer.parseInt(gsmRate1);
		int power1 = Integer.parseInt(powerRate1);
		
		TextView tv1 = (TextView) view2.findViewById(R.id.tv_map_item4);//定位方式
		TextView tv41 = (TextView) view2.findViewById(R.id.tv4_map_item4);//地址
		//电池信号
		ImageView iv_electricity1 = (ImageView) view2.findViewById(R.id.iv_electricity4);
		ImageView iv_signal1 = (ImageView) view2.findViewById(R.id.iv_signal4);
		
		TextView tv21 = (TextView) view2.findViewById(R.id.tv2_map_item4);//日期
		TextView tv_speed1 = (TextView) view2.findViewById(R.id.tv_speed4);//速度
		TextView tv_title1 = (TextView) view2.findViewById(R.id.tv_title4);//终端名称
		TextView tv_beidou1 = (TextView) view2.findViewById(R.id.tv_beidou4);//北斗
		TextView tv3_map_item1 = (TextView) view2.findViewById(R.id.tv3_map_item4);//里程
		TextView tv_gps1 = (TextView) view2.findViewById(R.id.tv_gps4);//gps
		int type1 = 0;
		
		//定位方式:1.GPS;2.基站;4.北斗;5.北斗+GPS(混合) 
		String locateType1 = map1.get("LocateType");
		if(locateType1!=null){
			if(locateType1.equals("1")){
				tv1.setText("定位[GPS]");
				tv_gps1.setText(map1.get("GPSRate"));
			}else if(locateType1.equals("2")){
				tv1.setText("定位[基站]");
				tv_gps1.setText("");
			}else if(locateType1.equals("4")){
				tv1.setText("定位[北斗]");
				tv_gps1.setText(map1.get("GPSRate"));
			}else if(locateType1.equals("5")){
				tv1.setText("定位[北斗+GPS]");
				tv_gps1.setText(map1.get("GPSRate"));
			}
		}
		
		//终端名称
		if(map1.get("TerName")!=null&&!map1.get("TerName").equals("")){
			if (map1.get("TerName").length()>18) {
				tv_title1.setTextSize(13f);
			}
			tv_title1.setText(map1.get("TerName"));
		}else{
			tv_title1.setText(map1.get("ImeiNo"));
		}
		
		//电池信息
		if(power1>75){
			iv_electricity1.setImageResource(R.drawable.electricity_1);
		}else if(power1>40){
			iv_electricity1.setImageResource(R.drawable.electricity_2);
		}else if(power1>15){
			iv_electricity1.setImageResource(R.drawable.electricity_3);
		}else{
			iv_electricity1.setImageResource(R.drawable.electricity_4);
		}

		//信号强度
		if(signal1>30){
			iv_signal1.setImageResource(R.drawable.signal1);
		}else if(signal1>20){
			iv_signal1.setImageResource(R.drawable.signal2);
		}else if(signal1>13){
			iv_signal1.setImageResource(R.drawable.signal3);
		}else if(signal1>6){
			iv_signal1.setImageResource(R.drawable.signal4);
		}else if(signal1>0){
			iv_signal1.setImageResource(R.drawable.signal5);
		}else{
			iv_signal1.setImageResource(R.drawable.signal6);
		}
		
		// Same mapping as for the first device: null keeps index 0, and unmatched values use index
		// 4.
		if(TerUseStatuse1!=null){
			if(TerUseStatuse1.equals("行驶")){
				type1 = 0;
			}else if(TerUseStatuse1.equals("离线")){
				type1 = 1;
			}else if(TerUseStatuse1.equals("在线")){
				type1 = 2;
			}else if(TerUseStatuse1.equals("静止")){
				type1 = 3;
			}else{
				type1 = 4;
			}
		}
		
		tv41.setText(map1.get("Address"));
		tv_speed1.setText("速度:"+map1.get("Rate")+"Km/h");
		tv3_map_item1.setText("里程:"+map1.get("Mileage")+"Km");
		tv_beidou1.setText(map1.get("Bigdipper"));
		tv21.setText(map1.get("StopDt").replace('T', ' '));
		
		Log.e("lgs-4", "lgs-4");
		mBaiduMap.addOverlay(new MarkerOptions().position(point1).icon(BitmapDescriptorFactory.fromResource(statusIcons[type1])));
		Log.e("lgs-5", "lgs-5");
		final InfoWindow mInfoWindow1 = new InfoWindow(BitmapDescriptorFactory.fromView(view2), point1, -37, new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {

			}
		});
		Log.e("lgs-6", "lgs-6");
		infoWindowList.add(mInfoWindow1);
		markerList.add(point1);
		// Only mInfoWindow1 is passed to showInfoWindow here; mInfoWindow is only stored in
		// infoWindowList.
		mBaiduMap.showInfoWindow(mInfoWindow1);
		Log.e("addView3", "addView3");
	}
	
	/**
	 * Returns the text before the first space, so "a b" gives "a". With no space, indexOf returns
	 * -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String datePart(String time){
		int i = time.indexOf(" ");
		return time.substring(0, i);
	}
	/**
	 * Returns the text after the first space. With no space, i is -1 + 1 = 0, so the whole string
	 * is returned.
	 */
	public static String timePart(String time){
		int i = time.indexOf(" ")+1;
		int n = time.length();
		return time.substring(i, n);
	}
	
	/**
	 * Returns the start of the track window that period names, as "yyyy-MM-dd HH:mm:00". endTime must
	 * be at least 16 characters in that layout. An unknown label means 72 hours and 3 days back.
	 */
	public static String trackStartTime(String endTime,String period){
		// Every branch below overwrites both values, so these initial values are never used.
		int hoursBack = 1;
		int daysBack = 0;
		Log.i("yuan", "endTime == "+endTime+" period == "+period);
		// For labels under 24 hours daysBack is 1, and it is read only when the January borrow
		// below happens.
		if(period.equals("1小时内轨迹")){
			hoursBack = 1;
			daysBack = 1;
		}else if(period.equals("3小时内轨迹")){
			hoursBack = 3;
			daysBack = 1;
		}else if(period.equals("6小时内轨迹")){
			hoursBack = 6;
			daysBack = 1;
		}else if(period.equals("12小时内轨迹")){
			hoursBack = 12;
			daysBack = 1;
		}else if(period.equals("1天内轨迹")){
			hoursBack = 24;
			daysBack = 1;
		}else if(period.equals("2天内轨迹")){
			hoursBack = 48;
			daysBack = 2;
		}else{
			hoursBack = 72;
			daysBack = 3;
		}
		
		// The fixed offsets assume the layout yyyy-MM-dd HH:mm, skipping the separators at
		// positions 4, 7, 10 and 13.
		String Ys = endTime.substring(0, 4);//年
		String Ms = endTime.substring(5, 7);//月
		String Rs = endTime.substring(8, 10);//日
		String Hs = endTime.substring(11, 13);//时
		
		int Yi = Integer.parseInt(Ys);
		int Mi = Integer.parseInt(Ms);
		int Ri = Integer.parseInt(Rs);
		int Hi = Integer.parseInt(Hs);
		
		// Only periods under 24 hours can take this branch, since the hour is at most 23. Example:
		// hour 15 with "6小时内轨迹" gives hour 09 and leaves the date unchanged.
		if(Hi>=hoursBack){
			Hi=Hi-hoursBack;
		}else{
			// Under a day: step back one calendar day and wrap the hour by adding 24. Example in a
			// common year: day 01 of month 03 at 05:30 with "12小时内轨迹" gives month 02, day 28 (0 +
			// monthDays[1]), hour 17, minute 30.
			if(hoursBack<24){
				if(Ri>1){
					Ri = Ri-1;
				}else{
					if(Mi>1){
						Mi = Mi-1;
						// Gregorian rule: a leap year is divisible by 4 but not by 100, or is
						// divisible by 400. The year tested is Yi, which has not changed here.
						if(((Yi%100!=0)&&(Yi%4==0))||(Yi%400==0)){
							// Ri is 1 here, so this gives the last day of the previous month.
							Ri = Ri-1+leapMonthDays[Mi-1];
						}else{
							Ri = Ri-1+monthDays[Mi-1];
						}
					}else{
						// Borrowing from January moves to December of the previous year, day
						// 32-daysBack: daysBack is 1 here, so the 31st.
						Yi=Yi-1;
						Mi = 12;
						Ri = 32-daysBack;
					}
				}
				// Adding 24 keeps the hour in 0 to 23. For example, 05 - 12 + 24 = 17.
				Hi = Hi-hoursBack+24;
			}else{
				// A day or more: the hour stays and the day moves back daysBack days, borrowing the
				// previous month's length when needed.
				if(Ri>daysBack){
					// Example: day 10 with "2天内轨迹" gives day 8, and the hour stays the same.
					Ri=Ri-daysBack;
				}else{
					if(Mi>1){
						Mi=Mi-1;
						if(((Yi%100!=0)&&(Yi%4==0))||(Yi%400==0)){
							// Example: day 1 of March with 2 days back gives 1 - 2 + 29 = 28 in a
							// leap year, or 1 - 2 + 28 = 27 in a common year, both in February.
							Ri = Ri-daysBack+leapMonthDays[Mi-1];
						}else{
							Ri = Ri-daysBack+monthDays[Mi-1];
						}
					}else{
						Yi=Yi-1;
						Mi = 12;
						// December has 31 days. For example, day 2 with 3 days back gives 2 - 3 +
						// 31 = 30 December of the previous year.
						Ri = Ri-daysBack+31;
					}
				}
			}
		}
		// /10 and %10 zero-pad month, day and hour to two digits, so month 2 becomes "02". The
		// minutes are copied from characters 14-16 of endTime.
		return Yi+"-"+Mi/10+Mi%10+"-"+Ri/10+Ri%10+" "+Hi/10+Hi%10+":"+endTime.substring(14, 16)+":00";
	}
	
	/**
	 * Points along a straight line in degrees: start, then the quarter, half and three-quarter points
	 * toward end. Latitudes 0 and 4 give 0, 1, 2 and 3.
	 */
	public static List<LatLng> toLatLng(LatLng start,LatLng end){
		// The list always has four entries and never includes end. Each point is a plain
		// arithmetic mean of latitudes and longitudes in degrees.
		List<LatLng> list = new ArrayList<>();
		LatLng l3 = new LatLng((start.latitude+end.latitude)/2, (start.longitude+end.longitude)/2);
		LatLng l2 = new LatLng((start.latitude+l3.latitude)/2, (start.longitude+l3.longitude)/2);
		LatLng l4 = new LatLng((end.latitude+l3.latitude)/2, (end.longitude+l3.longitude)/2);
		list.add(start);
		list.add(l2);
		list.add(l3);
		list.add(l4);
		return list;
	}
	
	//隐藏Marker下的文本框
	public void hideView(final Context context,final BaiduMap mBaiduMap, final LatLng point,final LatLng latlng,final Map<String, String> map) {
		// Removes every overlay and info window, then redraws only the status marker, so any info
		// window shown earlier disappears.
		mBaiduMap.clear();
		int type = 0;
		String TerUseStatuse = map.get("TerUseStatuse");
		if(TerUseStatuse!=null){
			if(TerUseStatuse.equals("行驶")){
				type = 0;
			}else if(TerUseStatuse.equals("离线")){
				type = 1;
			}else if(TerUseStatuse.equals("在线")){
				type = 2;
			}else if(TerUseStatuse.equals("静止")){
				type = 3;
			}else{
				type = 4;
			}
		}
		
		// With a null point the map is left empty and no marker click listener is set.
		if (point !=null) {
			MarkerOptions mark = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(statusIcons[type]));
			mBaiduMap.addOverlay(mark);
			// The listener ignores which marker was clicked and always calls addView with the
			// captured point, latlng and map. addView clears the map again and adds the marker
			// back together with its info window.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(Marker arg0) {
					addView(context,mBaiduMap,point, latlng ,map,false);
					return false;
				}
			});
		}
		
	}
	
}
