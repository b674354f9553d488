// 替身：百度地图 SDK 的 DrivingRoutePlanOption（驾车路线规划的起点和终点）。
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
