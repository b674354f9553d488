// 替身：百度定位 SDK 的 LocationClient（定位：取 Android LocationManager 里最近一次的 GPS 定位，start 时和每个定位间隔在主线程交给监听；没有定位时交 null）。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	final Context context;
	final List<BDLocationListener> listeners = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper());
	LocationClientOption option = new LocationClientOption();
	boolean started;

	final Runnable locate = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// 间隔不足 1 秒时只定位一次
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	/**
	 * Takes only the last GPS fix from LocationManager, where the Baidu SDK runs its own
	 * positioning; with no fix or no permission, listeners get null.
	 */
	BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			if (manager != null) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.radius = fix.getAccuracy();
		return location;
	}
}
