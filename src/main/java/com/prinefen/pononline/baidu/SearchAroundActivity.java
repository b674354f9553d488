/*
 * Searches places near the device's last stored position. onCreate reads that position from the
 * defalutImei preferences, builds category headings with keyword buttons from three parallel
 * resource tables, and wires those buttons and the search box to search. search starts a nearby
 * search through PoiSearch, whose result arrives later in onGetPoiResult on this activity. A
 * successful result replaces the list, giving each place its distance from the centre, and hides
 * the keyword panel; a failed one empties the list and names the keyword in a message.
 */
package com.prinefen.pononline.baidu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import com.prinefen.pononline.baidu.application.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周边搜索：按分类关键字或输入的关键字，搜索设备最后位置附近的地点
 */
public class SearchAroundActivity extends BaseActivity implements OnGetPoiSearchResultListener {

	// 搜索半径(米)
	static final int RADIUS = 5000;

	// 分类名称、图标和关键字
	static final int[] CATEGORYS = { R.string.food, R.string.hotel, R.string.leisure_entertainment, R.string.life_convenient,
			R.string.public_transport };
	/**
	 * ICONS and KEYWORDS are read with the same index as CATEGORYS, so all three must keep the
	 * same length and order.
	 */
	static final int[] ICONS = { R.drawable.food, R.drawable.hotel, R.drawable.leisure_entertainment, R.drawable.life_convenient,
			R.drawable.public_transport };
	static final int[][] KEYWORDS = {
			{ R.string.food1, R.string.food2, R.string.food3, R.string.food4, R.string.food5, R.string.food6 },
			{ R.string.hotel1, R.string.hotel2, R.string.hotel3, R.string.hotel4, R.string.hotel5 },
			{ R.string.leisure_entertainment1, R.string.leisure_entertainment2, R.string.leisure_entertainment3,
					R.string.leisure_entertainment4, R.string.leisure_entertainment5, R.string.leisure_entertainment6 },
			{ R.string.life_convenient1, R.string.life_convenient2, R.string.life_convenient3, R.string.life_convenient4,
					R.string.life_convenient5, R.string.life_convenient6 },
			{ R.string.public_transport1, R.string.public_transport2, R.string.public_transport3,
					R.string.public_transport4, R.string.public_transport5, R.string.public_transport6 } };

	PoiSearch mPoiSearch;
	/**
	 * Stays null when no position was stored, and search then refuses to run.
	 */
	LatLng center;// 设备最后的位置
	/**
	 * Kept so onGetPoiResult can name the searched word in its not-found message.
	 */
	String keyword;
	EditText edit_search;
	View categoryView;
	ListView listView;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.search_surrounding);

		initHead(findViewById(R.id.search_head), getString(R.string.SearchAround));

		// 所选设备的位置，由设备列表点选时存入；"0" 表示没有
		SharedPreferences s = getSharedPreferences("defalutImei", MODE_PRIVATE);
		String lat = s.getString("Lat", "0");
		String lon = s.getString("Lon", "0");
		// "0" is the stored default for no position; both values must differ from it.
		if (!lat.equals("0") && !lon.equals("0")) {
			center = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
		}

		mPoiSearch = PoiSearch.newInstance();
		// Results come back through this listener, not as a return value of searchNearby.
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		edit_search = (EditText) findViewById(R.id.edit_search);
		Button search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(edit_search.getText().toString().trim());
			}
		});

		categoryView = findViewById(R.id.content);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		for (int i = 0; i < CATEGORYS.length; i++) {
			TextView title = new TextView(this);
			title.setText(CATEGORYS[i]);
			title.setTextSize(16);
			title.setTextColor(getResources().getColor(R.color.text_color1));
			title.setCompoundDrawablesWithIntrinsicBounds(ICONS[i], 0, 0, 0);
			title.setPadding(10, 16, 10, 8);
			layout.addView(title);
			// 每行三个关键字
			LinearLayout row = null;
			for (int j = 0; j < KEYWORDS[i].length; j++) {
				// A new row starts at j = 0, 3, 6 and so on, so six keywords make two rows of
				// three and five make a row of three and a row of two.
				if (j % 3 == 0) {
					row = new LinearLayout(this);
					layout.addView(row);
				}
				// Final so the listener reads the text of its own button.
				final TextView tv = new TextView(this);
				tv.setText(KEYWORDS[i][j]);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 12, 0, 12);
				tv.setTextColor(getResources().getColor(R.color.text_color2));
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search(tv.getText().toString());
					}
				});
				// Zero width with weight 1 shares each row equally among its cells, so a row of
				// two splits in half.
				row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		listView = (ListView) findViewById(R.id.listView);
		// The keys name, address and distance fill the three row text views in that order.
		adapter = new SimpleAdapter(this, list, R.layout.poi_search_activity, new String[] { "name", "address", "distance" },
				new int[] { R.id.tv_poi_name, R.id.tv_address, R.id.tv_poi });
		listView.setAdapter(adapter);
	}

	/**
	 * 在设备位置附近搜索关键字
	 */
	void search(String key) {
		// Typed text and keyword taps both pass through these checks.
		if (key.equals("")) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (center == null) {
			Toast.makeText(this, "没有设备的位置，请先选择设备", Toast.LENGTH_SHORT).show();
			return;
		}
		keyword = key;
		// Asks for up to 20 places within RADIUS metres of center; no later page is requested
		// here.
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(key).location(center).radius(RADIUS).pageCapacity(20));
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Cleared first, so a failed search empties the list.
		list.clear();
		// No result at all, or any error code other than NO_ERROR, takes this path.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			adapter.notifyDataSetChanged();
			Toast.makeText(this, "附近没有找到“" + keyword + "”", Toast.LENGTH_SHORT).show();
			return;
		}
		for (PoiInfo poi : result.getAllPoi()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", poi.name);
			map.put("address", poi.address);
			// Truncated to whole metres; 850.7 shows as "850米", and 2360 shows as "2.4公里" through
			// d / 1000.0 with one decimal.
			int d = (int) DistanceUtil.getDistance(center, poi.location);
			map.put("distance", d < 1000 ? d + "米" : String.format("%.1f公里", d / 1000.0));
			list.add(map);
		}
		adapter.notifyDataSetChanged();
		// Hidden only after a successful search, and nothing here shows it again.
		categoryView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
}
