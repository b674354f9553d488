// 替身：百度地图 SDK 的 TransitRoutePlanOption（公交路线规划的起点、终点（城市不用））。
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	// 直达路线不分城市
	public TransitRoutePlanOption city(String city) {
		return this;
	}
}
