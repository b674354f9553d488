// 替身：百度地图 SDK 的 OnGetRoutePlanResultListener（接收步行、公交、驾车路线规划结果）。
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
