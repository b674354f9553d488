// 替身：百度地图 SDK 的 BaiduMapNavigation（调起百度地图客户端导航；未安装客户端 com.baidu.BaiduMap 时抛出异常）。
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {

	static final String MAP_APP = "com.baidu.BaiduMap";

	public static void openBaiduMapNavi(NaviPara para, Context context) {
		if (para == null || para.startPoint == null || para.endPoint == null) {
			throw new IllegalArgumentException("start point or end point can not be null");
		}
		try {
			context.getPackageManager().getPackageInfo(MAP_APP, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:"
				+ para.startPoint.latitude + "," + para.startPoint.longitude + "|name:" + para.startName
				+ "&destination=latlng:" + para.endPoint.latitude + "," + para.endPoint.longitude + "|name:"
				+ para.endName + "&mode=driving"));
		intent.setPackage(MAP_APP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 打开百度地图客户端的下载页
	public static void getLatestBaiduMapApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://map.baidu.com/zt/client/index/"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
