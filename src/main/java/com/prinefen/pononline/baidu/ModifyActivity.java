/*
 * Reuses the add-fence screen to edit a fence: it swaps the service method and texts, seeds name
 * and centre from the intent, and sends oldFenceName in place of the device ID.
 */
package com.prinefen.pononline.baidu;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;

/**
 * 修改电子围栏：名称、中心点（原中心或地图上选的点）、半径,界面与添加围栏相同
 */
public class ModifyActivity extends AddActivity {
	String oldFenceName;//原围栏名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because the parent passes title to initHead and reads method
		// and failText later.
		method = "UpdateFence";
		title = "修改围栏";
		failText = "修改失败";
		super.onCreate(savedInstanceState);
	}

	/**
	 * 原围栏名称和中心点,中心点格式为 纬度,经度
	 */
	@Override
	void initFence() {
		oldFenceName = getIntent().getStringExtra("FenceName");
		String[] loction = getIntent().getStringExtra("Loction").split(",");
		lat = loction[0].trim();
		lon = loction[1].trim();
		ed_fence.setText(oldFenceName);
		setCenter(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
	}

	@Override
	void putFenceArgs(HashMap<String, String> map) {
		map.put("oldFenceName", oldFenceName);
	}
}
