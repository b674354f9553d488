// 替身：百度地图 SDK 的 RoutePlanSearch（路线规划：由起终点算出一条直达的路线，一段，距离为球面距离，在主线程交给监听；缺起点或终点时给出错误结果；destroy 后不再交出结果）。
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

public class RoutePlanSearch {

	OnGetRoutePlanResultListener listener;
	final Handler handler = new Handler(Looper.getMainLooper());

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		result.routeLines = lines(option.from, option.to, result, DrivingRouteLine::new);
		post(() -> listener.onGetDrivingRouteResult(result));
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		result.routeLines = lines(option.from, option.to, result, WalkingRouteLine::new);
		post(() -> listener.onGetWalkingRouteResult(result));
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		result.routeLines = lines(option.from, option.to, result, TransitRouteLine::new);
		post(() -> listener.onGetTransitRouteResult(result));
		return true;
	}

	// 起点到终点的一条路线；缺起点或终点时结果记为未找到，没有路线
	static <L> List<L> lines(PlanNode from, PlanNode to, SearchResult result, BiFunction<LatLng, LatLng, L> line) {
		if (from == null || to == null || from.location == null || to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return null;
		}
		return Collections.singletonList(line.apply(from.location, to.location));
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	void post(Runnable r) {
		if (listener != null) {
			handler.post(r);
		}
	}
}
