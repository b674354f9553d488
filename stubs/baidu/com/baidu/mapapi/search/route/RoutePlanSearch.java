// 替身：百度地图 SDK 的 RoutePlanSearch（路线规划：由起终点算出一条直达的路线，一段，距离为球面距离，在主线程交给监听；缺起点或终点时给出错误结果）。
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

	OnGetRoutePlanResultListener listener;
	final Handler handler = new Handler(Looper.getMainLooper());

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	static boolean missing(PlanNode from, PlanNode to) {
		return from == null || to == null || from.location == null || to.location == null;
	}

	static int distance(PlanNode from, PlanNode to) {
		return (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
	}

	static List<LatLng> wayPoints(PlanNode from, PlanNode to) {
		return Arrays.asList(from.location, to.location);
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (missing(option.from, option.to)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int d = distance(option.from, option.to);
			List<DrivingRouteLine.DrivingStep> steps = new ArrayList<>();
			steps.add(new DrivingRouteLine.DrivingStep(new RouteNode(option.from.location), "从起点出发，驾车行驶" + d + "米到达终点",
					wayPoints(option.from, option.to), d));
			result.routeLines = Collections.singletonList(new DrivingRouteLine(new RouteNode(option.from.location),
					new RouteNode(option.to.location), steps, d));
		}
		post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		if (missing(option.from, option.to)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int d = distance(option.from, option.to);
			List<WalkingRouteLine.WalkingStep> steps = new ArrayList<>();
			steps.add(new WalkingRouteLine.WalkingStep(new RouteNode(option.from.location), "从起点出发，步行" + d + "米到达终点",
					wayPoints(option.from, option.to), d));
			result.routeLines = Collections.singletonList(new WalkingRouteLine(new RouteNode(option.from.location),
					new RouteNode(option.to.location), steps, d));
		}
		post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		if (missing(option.from, option.to)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int d = distance(option.from, option.to);
			List<TransitRouteLine.TransitStep> steps = new ArrayList<>();
			steps.add(new TransitRouteLine.TransitStep(new RouteNode(option.from.location), "从起点出发，乘公交" + d + "米到达终点",
					wayPoints(option.from, option.to), d));
			result.routeLines = Collections.singletonList(new TransitRouteLine(new RouteNode(option.from.location),
					new RouteNode(option.to.location), steps, d));
		}
		post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(result);
			}
		});
		return true;
	}

	void post(Runnable r) {
		if (listener != null) {
			handler.post(r);
		}
	}
}
