/*
 * Shows one of eight paged device reports, chosen by the integer "type" extra: total mileage,
 * stays, speed records, fence alarms, and alarms for today, this week, this month or a chosen
 * range. Login credentials, device ids and page size come from shared preferences. initView sets
 * the headings and then either sends requests at once or wires a date-range form whose query
 * button sends them. Each request is a MyAsyncTask that calls a remote method by name and parses
 * the JSON reply on the main thread, either into the shared data list or into a page count. A
 * count reply sets currentTotalCount and dataIsReady, which the row reply needs before it is
 * accepted. Rows reach the screen through handler, which calls initData to bind an adapter and
 * initPageBtn to rebuild first, previous, next and last paging; each paging click resends the row
 * request for currentTable with a new page index.
 */
package com.prinefen.pononline.baidu.device;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.application.MyDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses initToast, webService and timeUtil without declaring them. The only contracts it relies on
 * are a toast taking a String, getRemoteInfo(methodName, params) returning the reply text or null,
 * and the date helpers returning strings that go straight into request parameters.
 */
public class TableActivity extends BaseActivity {

	private LinearLayout btnLayout;
	private TextView failedText;
	private ListView tableList;
	private Button beforePageBtn, nextPageBtn;
	private Button firstPageBtn, lastPageBtn;
	private TextView pageContent, columnFirst, columnSecond, columnThird, columnForth,columnFive;
	private TextView tableName;
	/**
	 * Codes for handler's messages. READY binds data to the list and rebuilds paging; EMPTY hides
	 * the spinner and shows the failure text with the refresh button.
	 */
	private static final int TABLE_INFO_READY = 0;
	private static final int TABLE_INFO_EMPTY = 1;
	private ProgressBar loadData;
	private RelativeLayout headLayout;
	/**
	 * Report kind, 1 to 8, copied from type in initView. Both onPostExecute's parser and every
	 * paging click branch on it, so it must be set before any reply can arrive.
	 */
	private int currentTable = 0;
	/**
	 * Zero-based page index sent as "page". The paging listeners change it before their request
	 * goes out, and initPageBtn prints it one higher in the page label.
	 */
	private int currentPage = 0;
	/**
	 * Number of pages, not rows. A count reply sets it to the row count divided by columnNum,
	 * rounded up; the single-row mileage table sets it to 1.
	 */
	private int currentTotalCount = 0;
	/**
	 * onCreate overwrites this from preferences. It is both the "pageSize" sent with every row
	 * request and the divisor for the page count, so it must not be 0 when a count reply is
	 * parsed.
	 */
	private int columnNum = 10;// 默认一页10行
	private String address = "";
	/**
	 * Rows of the current page, each mapping a JSON key to its text. onPostExecute replaces the
	 * whole list before filling it, and initData hands it to the adapter, so the adapter sees only
	 * the latest reply.
	 */
	List<Map<String, String>> data;
	/**
	 * Each report type replaces this with a new four-element array in column order. DataAdapter
	 * indexes head[0] to head[3], so any replacement needs at least four entries. The mileage
	 * table uses SimpleAdapter and never reads it.
	 */
	private String[] headStr = new String[4];//存入每一行的head话，便于dialog显示数据
	private String timeStr = "";
	EditText startTime;
	EditText endTime;
	/**
	 * Stays null until a start or end field is clicked. Datelistener writes the picked date into
	 * whichever field it names at that moment.
	 */
	private EditText currentText;//用来判断当前点击哪个edittext

	/**
	 * Built only for the mileage report, in initView. Datelistener dismisses it after writing the
	 * date.
	 */
	DatePickerDialog dpd;
	private LinearLayout timeLayout;
	private Button queryBtn;
	boolean isNext = true;
	Button clickFreshBtn;

	GeoCoder mSearch = null;
	private String username = "";
	private String pwd = "";
	private String imei = "";
	private String terid = "";

	/**
	 * Report kind parsed from the intent. It stays 0 when the extra is missing, and then
	 * initView's switch matches no case and sends no request.
	 */
	int type = 0;

	/**
	 * onPostExecute accepts a row reply only while this is true. A count reply of at least one
	 * page sets it, and the mileage report sets it in initView because it has no count request.
	 * Nothing here sets it back to false.
	 */
	private boolean dataIsReady = false;// 判断当前是否有数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext

		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_table);
		
		Intent intent = getIntent();
		//获取登录的用户名、密码
		SharedPreferences loginInfo = getSharedPreferences("loginInfo",
				MODE_PRIVATE);
		SharedPreferences defalutInfo = getSharedPreferences("defalutImei",
				MODE_PRIVATE);
		SharedPreferences defaultListInfo = getSharedPreferences(
				"defaultStatus", MODE_PRIVATE);
		// The page size comes from the "defaultStatus" file and falls back to 10 rows when the key
		// is absent.
		columnNum = defaultListInfo.getInt("setDefaultListLine", 10);
		username = loginInfo.getString("username", "");
		pwd = loginInfo.getString("password", "");
		
		imei = defalutInfo.getString("imeiNo", "");
		// terId is stored as an int and sent as text. A missing key gives the default -1, which is
		// sent as the string "-1".
		terid = defalutInfo.getInt("terId", -1) + "";
		Log.i("ynx", "username = " + username
				+ "imei = " + imei + "terid = " + terid);

		loadData = (ProgressBar) findViewById(R.id.loading_table);
		failedText = (TextView) findViewById(R.id.data_failed);
		tableList = (ListView) findViewById(R.id.row_list);
		clickFreshBtn = (Button) findViewById(R.id.click_fresh);
		
		failedText.setVisibility(View.GONE);
		clickFreshBtn.setVisibility(View.GONE);

		loadData.setVisibility(View.VISIBLE);

		// Integer.parseInt throws on an extra that is present but not a decimal number, which
		// would stop onCreate here.
		if (intent.getStringExtra("type") != null) {
			type = Integer.parseInt(intent.getStringExtra("type"));
		}
		// The spinner is already visible at this point. The form-based types 1, 2 and 8 hide it
		// again inside initView, because they only load after the query button is pressed.
		initView();
	}

	/**
	 * Sets the header bar and the column headings for the current type, then starts loading. Types
	 * 3 to 7 send a count request and a first-page request at once. Types 1, 2 and 8 show a
	 * date-range form, and only its query button sends requests. clickFresh calls this again, so
	 * every step must tolerate running a second time.
	 */
	public void initView() {
		// A restart through clickFresh also begins again at the first page.
		currentPage = 0;

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		timeStr = formatter.format(date);

		btnLayout = (LinearLayout) findViewById(R.id.table_page_info);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		queryBtn = (Button) findViewById(R.id.query_tabinfo);

		RelativeLayout head = (RelativeLayout) findViewById(R.id.table_head);
		ImageButton right = (ImageButton) head.findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);

		ImageButton leftBtn = (ImageButton) head.findViewById(R.id.left_btn);
		leftBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.back_btn));
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView middleText = (TextView) head.findViewById(R.id.middle_txt);
		middleText.setText(getResources().getString(R.string.sta_info));

		tableName = (TextView) findViewById(R.id.table_name_txt);

		columnFirst = (TextView) findViewById(R.id.column_first);
		columnSecond = (TextView) findViewById(R.id.column_second);
		columnThird = (TextView) findViewById(R.id.column_third);
		columnForth = (TextView) findViewById(R.id.column_fourth);
		columnFive = (TextView) findViewById(R.id.column_five);

		firstPageBtn = (Button) findViewById(R.id.table_first_page);
		lastPageBtn = (Button) findViewById(R.id.table_last_page);
		pageContent = (TextView) findViewById(R.id.table_page_content);
		// Any type outside 1 to 8 falls through with no headings and no request, leaving the
		// spinner that onCreate showed.
		switch (type) {
		// The mileage report has no count request, so dataIsReady is set here; otherwise its reply
		// would be rejected by onPostExecute's gate.
		case 1:// 里程查询
			currentTable = 1;
			dataIsReady = true;
			columnFive.setVisibility(View.GONE);

			tableName.setText(getResources().getString(R.string.mile_table));

			// mYear, mMonth and mDay are still 0 here, so the dialog opens on that date unless
			// Datelistener has already run.
			dpd = new DatePickerDialog(this, Datelistener, mYear, mMonth, mDay);

			btnLayout.setVisibility(View.GONE);
			timeLayout = (LinearLayout) findViewById(R.id.date_layout);
			timeLayout.setVisibility(View.VISIBLE);

			startTime = (EditText) findViewById(R.id.start_time);
			endTime = (EditText) findViewById(R.id.end_time);
			// TYPE_NULL keeps the soft keyboard away, so these fields change only through
			// MyDatePicker or Datelistener.
			startTime.setInputType(InputType.TYPE_NULL);
			endTime.setInputType(InputType.TYPE_NULL);

			loadData.setVisibility(View.GONE);
			startTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyDatePicker dateTimePicKDialog = new MyDatePicker(
							TableActivity.this);
					dateTimePicKDialog.dateTimePicKDialog(startTime, 0);
					currentText = startTime;
				}

			});

			endTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyDatePicker dateTimePicKDialog = new MyDatePicker(
							TableActivity.this);
					dateTimePicKDialog.dateTimePicKDialog(endTime, 0);
					currentText = endTime;
				}

			});				
			// The form starts with the same week range that the weekly alarm report uses, so a
			// query can be run without picking dates.
			startTime.setText(timeUtil.getAWeekStartTime());
			endTime.setText(timeUtil.getAWeekEndTime());
			
			
			columnFirst.setText("设备类型ID");
			columnFirst.setPadding(0, 0, 60, 0);
			
			columnSecond.setText("IMEI号");
			columnSecond.setPadding(0, 0, 60, 0);
			
			columnThird.setText("总里程(Km)");
			
			columnForth.setVisibility(View.GONE);

			queryBtn.setVisibility(View.VISIBLE);
			queryBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both fields must be non-empty. The text is not checked for format, and start
					// after end is not rejected here.
					if (startTime.getText() == null
							|| !(startTime.getText().length() > 0)
							|| endTime.getText() == null
							|| !(endTime.getText().length() > 0)) {
						initToast("请选择时间!");
					} else {
						tableList.setVisibility(View.GONE);
						loadData.setVisibility(View.VISIBLE);
						failedText.setVisibility(View.GONE);
						clickFreshBtn.setVisibility(View.GONE);

						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", username);
						map.put("passWord", pwd);
						map.put("terid", terid);
						map.put("startTime", startTime.getText() + "");
						map.put("endTime", endTime.getText() + "");
						// The six-argument constructor passes imei and terid into the task itself.
						// Only that form lets the nested mileage reply fill its row with the
						// device id and terminal id.
						new MyAsyncTask(type, "GetTotalMileage",
								"http://tempuri.org/GetTotalMileage", map,
								imei, terid).execute("");
					}
				}
			});
			break;
		// Stay report. Like history, it reads its range from the form, and the paging listeners
		// read the form again on every page change.
		case 2:// 停靠站报警
			currentTable = 2;

			timeLayout = (LinearLayout) findViewById(R.id.date_layout);
			timeLayout.setVisibility(View.VISIBLE);

			startTime = (EditText) findViewById(R.id.start_time);
			endTime = (EditText) findViewById(R.id.end_time);
			startTime.setInputType(InputType.TYPE_NULL);
			endTime.setInputType(InputType.TYPE_NULL);

			loadData.setVisibility(View.GONE);
			startTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyDatePicker dateTimePicKDialog = new MyDatePicker(
							TableActivity.this);
					dateTimePicKDialog.dateTimePicKDialog(startTime, 0);
					currentText = startTime;
				}

			});

			endTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyDatePicker dateTimePicKDialog = new MyDatePicker(
							TableActivity.this);
					dateTimePicKDialog.dateTimePicKDialog(endTime, 0);
					currentText = endTime;
				}

			});
			startTime.setText(timeUtil.getAWeekStartTime());
			endTime.setText(timeUtil.getAWeekEndTime());

			tableName
					.setText(getResources().getString(R.string.stop_table));

			columnFirst.setText("设备名称");
			columnSecond.setText("停靠时间");
			columnThird.setText("停靠时长");
			columnForth.setText("停靠地点");

			headStr = new String[] { "设备名称", "停靠时间", "停靠时长", "停靠地点" };
			queryBtn.setVisibility(View.VISIBLE);
			queryBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (startTime.getText() == null
							|| !(startTime.getText().length() > 0)
							|| endTime.getText() == null
							|| !(endTime.getText().length() > 0)) {
						initToast("请选择时间!");
					} else {
						tableList.setVisibility(View.GONE);
						loadData.setVisibility(View.VISIBLE);
						failedText.setVisibility(View.GONE);
						clickFreshBtn.setVisibility(View.GONE);

						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", username);
						map.put("passWord", pwd);
						// This method takes "terId", with a capital I, and "startTime"/"endTime".
						// The mileage call uses "terid", and the alarm calls use
						// "startDate"/"endDate". These keys are passed to getRemoteInfo as given,
						// so they must stay exactly as each remote method names them.
						map.put("terId", terid);
						map.put("startTime", startTime.getText() + "");
						map.put("endTime", endTime.getText() + "");
						
						

						// The count task is started before the row task. AsyncTask's default
						// executor runs tasks one at a time in start order, so the count reply is
						// normally handled first and can set dataIsReady before the rows are
						// checked.
						new MyAsyncTask(type, "GetStayStationsCount",
								"http://tempuri.org/GetStayStationsCount", map)
								.execute("");
						// 新的查询从第一页开始
						currentPage = 0;

						// The first-page request repeats the filters of the count request and adds
						// "page" 0 and the page size, so both replies describe the same query.
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("userName", username);
						map2.put("passWord", pwd);
						map2.put("terId", terid);
						map2.put("startTime", startTime.getText() + "");
						map2.put("endTime", endTime.getText() + "");
						map2.put("page", "0");
						map2.put("pageSize", columnNum + "");
						
						
						new MyAsyncTask(type, "GetStayStations",
								"http://tempuri.org/GetStayStations", map2)
								.execute("");

					}
				}
			});

			break;
		// Speed records have no date filter. The count and first page are requested as soon as the
		// screen opens.
		case 3:// 超速
			currentTable = 3;

			tableName.setText(getResources().getString(
					R.string.overspeed_table));

			columnFirst.setText("设备名称");
			columnSecond.setText("平均速度");
			columnThird.setText("报警时间");
			columnForth.setText("报警地点");

			headStr = new String[] { "设备名称", "平均速度", "报警时间", "报警地点" };

			Map<String, String> map = new HashMap<String, String>();
			map.put("userName", username);
			map.put("passWord", pwd);
			map.put("terId", terid);

			// Count first, then rows, in the order the gate in onPostExecute depends on.
			new MyAsyncTask(type, "GetTerStatisSpeedsCount",
					"http://tempuri.org/GetTerStatisSpeedsCount", map)
					.execute("");

			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("userName", username);
			map2.put("passWord", pwd);
			map2.put("terId", terid);
			map2.put("page", 0 + "");
			map2.put("pageSize", columnNum + "");
			new MyAsyncTask(type, "GetTerStatisSpeeds",
					"http://tempuri.org/GetTerStatisSpeeds", map2)
					.execute("");
			break;

		// Fence alarms are selected by IMEI rather than terminal id. Their rows carry "ImeiNo"
		// rather than "TerName", and initData maps the first column to that key.
		case 4:// 围栏报警
			currentTable = 4;
			tableName.setText(getResources().getString(R.string.rail_table));

			columnFirst.setText("设备名称");
			columnSecond.setText("报警名称");
			columnThird.setText("报警时间");
			columnForth.setText("报警地点");
			headStr = new String[] { "设备名称", "报警名称", "报警时间", "警报地点" };

			Map<String, String> mapFence = new HashMap<String, String>();
			mapFence.put("userName", username);
			mapFence.put("passWord", pwd);
			mapFence.put("imeiNo", imei);
			new MyAsyncTask(type, "GetFenceAlarmsCount",
					"http://tempuri.org/GetFenceAlarmsCount", mapFence)
					.execute("");

			Map<String, String> mapFence1 = new HashMap<String, String>();
			mapFence1.put("userName", username);
			mapFence1.put("passWord", pwd);
			mapFence1.put("imeiNo", imei);
			mapFence1.put("page", 0 + "");
			mapFence1.put("pageSize", columnNum + "");
			new MyAsyncTask(type, "GetFenceAlarms",
					"http://tempuri.org/GetFenceAlarms", mapFence1)
					.execute("");
			break;
		// Today's alarms cover midnight to 23:59:59 of the date string timeUtil gives at the
		// moment of the call.
		case 5:// 当日报警信息

			currentTable = 5;
			tableName.setText(getResources().getString(
					R.string.today_warn_msg_table));

			columnFirst.setText("设备名称");
			columnSecond.setText("报警名称");
			columnThird.setText("报警时间");
			columnForth.setText("报警地点");

			headStr = new String[] { "设备名称", "报警名称", "警报时间", "警报地点" };

			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("userName", username);
			map3.put("passWord", pwd);
			map3.put("imeiNo", imei);
			// The same day bounds are rebuilt for the row request below and again in each paging
			// listener. If the day changes while the screen is open, later pages are requested for
			// the new day.
			map3.put("startDate", timeUtil.getStringDateShort() + " 00:00:00");
			map3.put("endDate", timeUtil.getStringDateShort() + " 23:59:59");
			new MyAsyncTask(type, "GetAlarmsCount",
					"http://tempuri.org/GetAlarmsCount", map3).execute("");
			Map<String, String> map5 = new HashMap<String, String>();
			map5.put("userName", username);
			map5.put("passWord", pwd);
			map5.put("imeiNo", imei);
			map5.put("page", 0 + "");
			map5.put("pageSize", columnNum + "");
			map5.put("startDate", timeUtil.getStringDateShort() + " 00:00:00");
			map5.put("endDate", timeUtil.getStringDateShort() + " 23:59:59");

			Log.i("yuan", "startDate = " + timeUtil.getStringDateShort()
					+ " 00:00:00");
			Log.i("yuan", "endDate  = " + timeUtil.getStringDateShort()
					+ " 23:59:59");
			
			
			new MyAsyncTask(type, "GetAlarms",
					"http://tempuri.org/GetAlarms", map5)
					.execute("");
			break;
		// The week range is read from timeUtil again for each request, so the count and each page
		// use whatever range it reports at that moment.
		case 6:// 本周报警信息
			currentTable = 6;

			Log.i("ynx", "s = 6666666666666");
			tableName.setText(getResources().getString(
					R.string.week_warn_msg_table));

			columnFirst.setText("设备名称");
			columnSecond.setText("报警名称");
			columnThird.setText("报警时间");
			columnForth.setText("报警地点");

			headStr = new String[] { "设备名称", "报警名称", "警报时间", "警报地点" };
			Map<String, String> map33 = new HashMap<String, String>();
			map33.put("userName", username);
			map33.put("passWord", pwd);
			map33.put("imeiNo", imei);
			map33.put("startDate", timeUtil.getAWeekStartTime());
			map33.put("endDate", timeUtil.getAWeekEndTime());
			Log.i("yuan", "start = "
					+ timeUtil.getAWeekStartTime()
					+ " end = "
					+ timeUtil.getAWeekEndTime());
			new MyAsyncTask(type, "GetAlarmsCount",
					"http://tempuri.org/GetAlarmsCount", map33).execute("");

			Map<String, String> map55 = new HashMap<String, String>();
			map55.put("userName", username);
			map55.put("passWord", pwd);
			map55.put("imeiNo", imei);
			map55.put("page", 0 + "");
			map55.put("pageSize", columnNum + "");
			map55.put("startDate", timeUtil.getAWeekStartTime());
			map55.put("endDate", timeUtil.getAWeekEndTime());
			new MyAsyncTask(type, "GetAlarms",
					"http://tempuri.org/GetAlarms", map55).execute("");
			break;
		// Month range, read from timeUtil in the same way for the count and for every page.
		case 7:// 本月报警信息
			currentTable = 7;

			Log.i("ynx", "s = 77777777777777777777");
			tableName.setText(getResources().getString(
					R.string.month_warn_msg_table));

			columnFirst.setText("设备名称");
			columnSecond.setText("报警名称");
			columnThird.setText("报警时间");
			columnForth.setText("报警地点");
			headStr = new String[] { "设备名称", "报警名称", "报警时间", "报警地点" };

			Map<String, String> map34 = new HashMap<String, String>();
			map34.put("userName", username);
			map34.put("passWord", pwd);
			map34.put("imeiNo", imei);
			map34.put("startDate", timeUtil.getAMonthStartTime());
			map34.put("endDate", timeUtil.getAMonthEndTime());
			new MyAsyncTask(type, "GetAlarmsCount",
					"http://tempuri.org/GetAlarmsCount", map34).execute("");

			Map<String, String> map56 = new HashMap<String, String>();
			map56.put("userName", username);
			map56.put("passWord", pwd);
			map56.put("imeiNo", imei);
			map56.put("page", 0 + "");
			map56.put("pageSize", columnNum + "");
			map56.put("startDate", timeUtil.getAMonthStartTime());
			map56.put("endDate", timeUtil.getAMonthEndTime());

			new MyAsyncTask(type, "GetAlarms",
					"http://tempuri.org/GetAlarms", map56).execute("");

			break;
		// History alarms use the form's range. The request methods and keys are the same as those
		// of the fixed-range alarm reports.
		case 8:// 历史查询
			currentTable = 8;
			Log.i("ynx", "s = 888888888888888");

			timeLayout = (LinearLayout) findViewById(R.id.date_layout);
			timeLayout.setVisibility(View.VISIBLE);

			startTime = (EditText) findViewById(R.id.start_time);
			endTime = (EditText) findViewById(R.id.end_time);
			startTime.setInputType(InputType.TYPE_NULL);
			endTime.setInputType(InputType.TYPE_NULL);

			loadData.setVisibility(View.GONE);
			startTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyDatePicker dateTimePicKDialog = new MyDatePicker(
							TableActivity.this);
					dateTimePicKDialog.dateTimePicKDialog(startTime, 0);
					currentText = startTime;
				}

			});

			endTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyDatePicker dateTimePicKDialog = new MyDatePicker(
							TableActivity.this);
					dateTimePicKDialog.dateTimePicKDialog(endTime, 0);
					currentText = endTime;
				}

			});
			startTime.setText(timeUtil.getAWeekStartTime());
			endTime.setText(timeUtil.getAWeekEndTime());

			tableName
					.setText(getResources().getString(R.string.his_warn_msg_table));

			columnFirst.setText("设备名称");
			columnSecond.setText("报警名称");
			columnThird.setText("报警时间");
			columnForth.setText("报警地点");

			headStr = new String[] { "设备名称", "报警名称", "报警时间", "报警地点" };

			// A new query resets currentPage to 0 before the row request is built. The row
			// request's "page" therefore comes from the field, which is now 0.
			queryBtn.setVisibility(View.VISIBLE);
			queryBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (startTime.getText() == null
							|| !(startTime.getText().length() > 0)
							|| endTime.getText() == null
							|| !(endTime.getText().length() > 0)) {
						initToast("请选择时间!");
					} else {
						tableList.setVisibility(View.GONE);
						loadData.setVisibility(View.VISIBLE);
						failedText.setVisibility(View.GONE);
						clickFreshBtn.setVisibility(View.GONE);

						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", username);
						map.put("passWord", pwd);
						map.put("imeiNo", imei);
						map.put("startDate", startTime.getText() + "");
						map.put("endDate", endTime.getText() + "");

						// The count reply resizes paging for the new range. A range with no rows
						// gives 0 pages, and dataIsReady keeps whatever value an earlier query
						// left.
						new MyAsyncTask(type, "GetAlarmsCount",
								"http://tempuri.org/GetAlarmsCount", map)
								.execute("");

						// 新的查询从第一页开始
						currentPage = 0;
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("userName", username);
						map2.put("passWord", pwd);
						map2.put("imeiNo", imei);
						map2.put("page", currentPage + "");
						map2.put("pageSize", columnNum + "");
						map2.put("startDate", startTime.getText() + "");
						map2.put("endDate", endTime.getText() + "");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map2)
								.execute("");
					}
				}
			});
			break;
		}
	}

	/**
	 * Runs only from handler's READY message. It hides the failure views, shows the list, binds a
	 * new adapter over data, and refreshes paging from currentPage and currentTotalCount.
	 */
	public void initData() {

		failedText.setVisibility(View.GONE);
		clickFreshBtn.setVisibility(View.GONE);
		tableList.setVisibility(View.VISIBLE);

		// Each "from" array lists the keys that onPostExecute stored for the same table, in column
		// order. A key that is missing in a row shows as the text "null".
		switch (currentTable) {
		case 1:
			String from[] = { "TerName", "ImeiNo", "TotalMileage" };

			// The mileage table is a single plain row with three columns, so it uses SimpleAdapter
			// and has no details dialog.
			tableList.setAdapter(new SimpleAdapter(TableActivity.this,
					data, R.layout.list_table_row_style2, from, new int[] {
							R.id.row_first2, R.id.row_second2,
							R.id.row_third2 }));

			break;
		case 2: // 停靠站报警
			// TerName StayTime CreateDt CnAddress
			String from2[] = { "TerName", "CreateDt", "StayTime", "CnAddress" };
			// DataAdapter builds the row text and the dialog from the same from and headStr
			// arrays. Keeping them aligned gives each value its heading.
			tableList.setAdapter(new DataAdapter(data, from2, headStr));
			break;
		case 3: // 超速
			String from3[] = { "TerName", "AverageRate", "SpeedStratDt",
					"CnAddress" };
			tableList.setAdapter(new DataAdapter(data, from3, headStr));
			break;
		case 4: // 围栏报警
			String from4[] = { "ImeiNo", "TerAlarmContent", "CreateDt",
					"CnAddress" };
			tableList.setAdapter(new DataAdapter(data, from4, headStr));
			break;
		case 5:// 当日报警
			String from5[] = { "TerName", "TerAlarmContent", "CreateDt",
					"CnAddress" };
			tableList.setAdapter(new DataAdapter(data, from5, headStr));
			break;
		case 6:// 本周报警
			String from6[] = { "TerName", "TerAlarmContent", "CreateDt",
					"CnAddress" };
			tableList.setAdapter(new DataAdapter(data, from6, headStr));
			break;
		case 7:// 本月报警

			String from7[] = { "TerName", "TerAlarmContent", "CreateDt",
					"CnAddress" };

			tableList.setAdapter(new DataAdapter(data, from7, headStr));
			break;
		case 8:// 历史查询
			String from8[] = { "TerName", "TerAlarmContent", "CreateDt",
					"CnAddress" };

			tableList.setAdapter(new DataAdapter(data, from8, headStr));
			break;
		}
		// Paging listeners are set again on every successful load. Each time they capture the
		// current fields and replace the listeners set before.
		initPageBtn();

		beforePageBtn.setVisibility(View.VISIBLE);
		nextPageBtn.setVisibility(View.VISIBLE);
		
		// With one page or none, previous and next are hidden, for example in the mileage table,
		// whose page count is 1. First, last and the page label stay visible.
		if (currentTotalCount <= 1) {
			beforePageBtn.setVisibility(View.GONE);
			nextPageBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the previous and next buttons and attaches the four paging listeners, then updates the
	 * page label. Each listener changes currentPage and sends a row request for the current table,
	 * repeating the filters that the first request of that type used.
	 */
	public void initPageBtn() {
		nextPageBtn = (Button) findViewById(R.id.table_next_page);
		beforePageBtn = (Button) findViewById(R.id.table_before_page);
		// Moves forward one page if there is one. Otherwise it shows a toast and leaves
		// currentPage as it was.
		nextPageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ynx", "currentPage = " + currentPage);
				// The page index is raised before the bound check. With 3 pages on index 2 it
				// becomes 3, fails 3 < 3, and is lowered back to 2 in the else branch.
				currentPage++;
				if (currentPage < currentTotalCount) {
					isNext = true;
					loadData.setVisibility(View.VISIBLE);
					tableList.setVisibility(View.GONE);

					// There is no mileage case here. That table reports one page, so the bound
					// check above never lets it reach this switch.
					switch (currentTable) {
					case 2: // 停靠站报警
						Map<String, String> map10 = new HashMap<String, String>();
						map10.put("userName", username);
						map10.put("passWord", pwd);
						map10.put("terId", terid);
						// The range is read from the form at click time. A date changed in the
						// form without pressing query therefore applies to this page request too.
						map10.put("startTime", startTime.getText() + "");
						map10.put("endTime", endTime.getText() + "");
						map10.put("page", currentPage + "");
						map10.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetStayStations",
								"http://tempuri.org/GetStayStations", map10)
								.execute("");
						break;
					case 3: // 超速
						Map<String, String> map15 = new HashMap<String, String>();
						map15.put("userName", username);
						map15.put("passWord", pwd);
						map15.put("terId", terid);
						map15.put("page", currentPage + "");
						map15.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetTerStatisSpeeds",
								"http://tempuri.org/GetTerStatisSpeeds", map15)
								.execute("");
						break;
					case 4:// 围栏报警
						Map<String, String> map18 = new HashMap<String, String>();
						map18.put("userName", username);
						map18.put("passWord", pwd);
						map18.put("imeiNo", imei);
						map18.put("page", currentPage + "");
						map18.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetFenceAlarms",
								"http://tempuri.org/GetFenceAlarms", map18)
								.execute("");
						break;
					case 5:// 当日报警信息
						Map<String, String> map22 = new HashMap<String, String>();
						map22.put("userName", username);
						map22.put("passWord", pwd);
						map22.put("imeiNo", imei);
						map22.put("page", currentPage + "");
						map22.put("pageSize", columnNum + "");
						// The day bounds are recomputed here rather than saved from the first
						// request.
						map22.put("startDate", timeUtil.getStringDateShort()
								+ " 00:00:00");
						map22.put("endDate", timeUtil.getStringDateShort()
								+ " 23:59:59");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map22)
								.execute("");
						break;
					case 6:// 本周报警
						Map<String, String> map33 = new HashMap<String, String>();
						map33.put("userName", username);
						map33.put("passWord", pwd);
						map33.put("imeiNo", imei);
						map33.put("page", currentPage + "");
						map33.put("pageSize", columnNum + "");
						map33
								.put("startDate", timeUtil.getAWeekStartTime()
										);
						map33.put("endDate", timeUtil.getAWeekEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map33)
								.execute("");
						break;
					case 7:// 本月报警
						Map<String, String> map34 = new HashMap<String, String>();
						map34.put("userName", username);
						map34.put("passWord", pwd);
						map34.put("imeiNo", imei);
						map34.put("page", currentPage + "");
						map34.put("pageSize", columnNum + "");
						map34.put("startDate",
								timeUtil.getAMonthStartTime());
						map34.put("endDate", timeUtil.getAMonthEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map34)
								.execute("");
						break;
					case 8:// 历史查询
						Map<String, String> map36 = new HashMap<String, String>();
						map36.put("userName", username);
						map36.put("passWord", pwd);
						map36.put("imeiNo", imei);
						map36.put("page", currentPage + "");
						map36.put("pageSize", columnNum + "");
						map36.put("startDate", startTime.getText() + "");
						map36.put("endDate", endTime.getText() + "");
						Log.i("yuan", "start time = " + startTime.getText()
								+ " eendtime = " + endTime.getText());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map36)
								.execute("");
						break;
					}
				} else {
					// The toast text says the current page is the last one.
					initToast("当前页码是最后一页！");
					currentPage--;
				}
			}
		});
		// Moves back one page if there is one. The check and undo mirror the next button, with 0
		// as the lower bound.
		beforePageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("ynx", "currentPage = " + currentPage);
				// The page index is lowered before the check. From index 0 it becomes -1, fails
				// the >= 0 test, and is raised back to 0 below.
				currentPage--;
				if (currentPage >= 0) {
					isNext = false;
					loadData.setVisibility(View.VISIBLE);
					tableList.setVisibility(View.GONE);

					switch (currentTable) {
					case 2: // 停靠站报警
						Map<String, String> map11 = new HashMap<String, String>();
						map11.put("userName", username);
						map11.put("passWord", pwd);
						map11.put("terId", terid);
						map11.put("startTime", startTime.getText() + "");
						map11.put("endTime", endTime.getText() + "");
						map11.put("page", currentPage + "");
						map11.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetStayStations",
								"http://tempuri.org/GetStayStations", map11)
								.execute("");
						break;
					case 3: // 超速
						Map<String, String> map16 = new HashMap<String, String>();
						map16.put("userName", username);
						map16.put("passWord", pwd);
						map16.put("terId", terid);
						map16.put("page", currentPage + "");
						map16.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetTerStatisSpeeds",
								"http://tempuri.org/GetTerStatisSpeeds", map16)
								.execute("");
						break;
					case 4:// 围栏报警
						Map<String, String> map17 = new HashMap<String, String>();
						map17.put("userName", username);
						map17.put("passWord", pwd);
						map17.put("imeiNo", imei);
						map17.put("page", currentPage + "");
						map17.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetFenceAlarms",
								"http://tempuri.org/GetFenceAlarms", map17)
								.execute("");
						break;
					case 5:// 当日报警信息
						Map<String, String> map23 = new HashMap<String, String>();
						map23.put("userName", username);
						map23.put("passWord", pwd);
						map23.put("imeiNo", imei);
						map23.put("page", currentPage + "");
						map23.put("pageSize", columnNum + "");
						map23.put("startDate", timeUtil.getStringDateShort()
								+ " 00:00:00");
						map23.put("endDate", timeUtil.getStringDateShort()
								+ " 23:59:59");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map23)
								.execute("");
						break;
					case 6:// 本周报警
						Map<String, String> map32 = new HashMap<String, String>();
						map32.put("userName", username);
						map32.put("passWord", pwd);
						map32.put("imeiNo", imei);
						map32.put("page", currentPage + "");
						map32.put("pageSize", columnNum + "");
						map32.put("startDate", timeUtil.getAWeekStartTime());
						map32.put("endDate", timeUtil.getAWeekEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map32)
								.execute("");
						break;
					case 7:// 本月报警
						Map<String, String> map35 = new HashMap<String, String>();
						map35.put("userName", username);
						map35.put("passWord", pwd);
						map35.put("imeiNo", imei);
						map35.put("page", currentPage + "");
						map35.put("pageSize", columnNum + "");
						map35.put("startDate",
								timeUtil.getAMonthStartTime());
						map35.put("endDate", timeUtil.getAMonthEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map35)
								.execute("");
						break;
					case 8:// 历史查询
						Map<String, String> map37 = new HashMap<String, String>();
						map37.put("userName", username);
						map37.put("passWord", pwd);
						map37.put("imeiNo", imei);
						map37.put("page", currentPage + "");
						map37.put("pageSize", columnNum + "");
						map37.put("startDate", startTime.getText() + "");
						map37.put("endDate", endTime.getText() + "");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map37)
								.execute("");
						break;
					}
				} else {
					// The toast text says the current page is the first one.
					initToast("当前页码是第一页！");
					currentPage++;
				}
			}
		});

		// First, last and the label are shown each time. Previous and next are also shown here,
		// but initData may hide them again right after this method returns.
		firstPageBtn.setVisibility(View.VISIBLE);
		lastPageBtn.setVisibility(View.VISIBLE);
		pageContent.setVisibility(View.VISIBLE);

		beforePageBtn.setVisibility(View.VISIBLE);
		firstPageBtn.setVisibility(View.VISIBLE);
		// Applied here because nextPageBtn and beforePageBtn are looked up only at the top of this
		// method.
		setButtonAlaph();
		// currentPage is zero-based and shown one higher, so page index 1 of 3 reads "2/3".
		if (currentPage < currentTotalCount) {
			pageContent.setText((currentPage + 1) + "/" + currentTotalCount);
		} else {
			// Reached when currentPage is not below the page count, for example "0/0" when a count
			// reply reported no rows.
			pageContent.setText(currentPage + "/" + currentTotalCount);
		}
		// Jumps to index 0 unless already there. The request is built with a literal 0, matching
		// the new currentPage.
		firstPageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentPage == 0) {
					initToast("当前位置即为首页！");
				} else {
					currentPage = 0;
					loadData.setVisibility(View.VISIBLE);
					tableList.setVisibility(View.GONE);

					switch (currentTable) {
					case 2: // 停靠站报警
						Map<String, String> map12 = new HashMap<String, String>();
						map12.put("userName", username);
						map12.put("passWord", pwd);
						map12.put("terId", terid);
						map12.put("startTime", startTime.getText() + "");
						map12.put("endTime", endTime.getText() + "");
						map12.put("page", 0 + "");
						map12.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetStayStations",
								"http://tempuri.org/GetStayStations", map12)
								.execute("");
						break;
					case 3: // 超速
						Map<String, String> map13 = new HashMap<String, String>();
						map13.put("userName", username);
						map13.put("passWord", pwd);
						map13.put("terId", terid);
						map13.put("page", 0 + "");
						map13.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetTerStatisSpeeds",
								"http://tempuri.org/GetTerStatisSpeeds", map13)
								.execute("");
						break;
					case 4:// 围栏报警
						Map<String, String> map14 = new HashMap<String, String>();
						map14.put("userName", username);
						map14.put("passWord", pwd);
						map14.put("imeiNo", imei);
						map14.put("page", 0 + "");
						map14.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetFenceAlarms",
								"http://tempuri.org/GetFenceAlarms", map14)
								.execute("");
						break;
					case 5:// 当日报警信息
						Map<String, String> map20 = new HashMap<String, String>();
						map20.put("userName", username);
						map20.put("passWord", pwd);
						map20.put("imeiNo", imei);
						map20.put("page", 0 + "");
						map20.put("pageSize", columnNum + "");
						map20.put("startDate", timeUtil.getStringDateShort()
								+ " 00:00:00");
						map20.put("endDate", timeUtil.getStringDateShort()
								+ " 23:59:59");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map20)
								.execute("");
						break;
					case 6:// 本周报警
						Map<String, String> map30 = new HashMap<String, String>();
						map30.put("userName", username);
						map30.put("passWord", pwd);
						map30.put("imeiNo", imei);
						map30.put("page", 0 + "");
						map30.put("pageSize", columnNum + "");
						map30.put("startDate", timeUtil.getAWeekStartTime());
						map30.put("endDate", timeUtil.getAWeekEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map30)
								.execute("");
						break;
					case 7:// 本月报警
						Map<String, String> map31 = new HashMap<String, String>();
						map31.put("userName", username);
						map31.put("passWord", pwd);
						map31.put("imeiNo", imei);
						map31.put("page", 0 + "");
						map31.put("pageSize", columnNum + "");
						map31.put("startDate", timeUtil.getAMonthStartTime());
						map31.put("endDate", timeUtil.getAMonthEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map31)
								.execute("");
						break;
					case 8:// 历史查询
						Map<String, String> map38 = new HashMap<String, String>();
						map38.put("userName", username);
						map38.put("passWord", pwd);
						map38.put("imeiNo", imei);
						map38.put("page", 0 + "");
						map38.put("pageSize", columnNum + "");
						map38.put("startDate", startTime.getText() + "");
						map38.put("endDate", endTime.getText() + "");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map38)
								.execute("");
						break;
					}
				}
			}
		});
		// Jumps to the last index, currentTotalCount - 1. It shows a toast instead of loading when
		// already there.
		lastPageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 3 pages this compares the index against 2.
				if (currentPage == currentTotalCount - 1) {
					initToast("当前位置为最末的位置！");
				} else {
					// currentPage becomes the last zero-based page, the one the request asks for:
					// with 3 pages, page 2 is fetched and the label reads "3/3".
					currentPage = currentTotalCount - 1;
					loadData.setVisibility(View.VISIBLE);
					tableList.setVisibility(View.GONE);

					switch (currentTable) {
					case 2: // 停靠站报警
						Map<String, String> map13 = new HashMap<String, String>();
						map13.put("userName", username);
						map13.put("passWord", pwd);
						map13.put("terId", terid);
						map13.put("startTime", startTime.getText() + "");
						map13.put("endTime", endTime.getText() + "");
						// The page is computed from currentTotalCount rather than read from
						// currentPage, but both hold the same value after the assignment above.
						map13.put("page", currentTotalCount - 1 + "");
						map13.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetStayStations",
								"http://tempuri.org/GetStayStations", map13)
								.execute("");
						break;
					case 3: // 超速
						Map<String, String> map14 = new HashMap<String, String>();
						map14.put("userName", username);
						map14.put("passWord", pwd);
						map14.put("terId", terid);
						map14.put("page", currentTotalCount - 1 + "");
						map14.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetTerStatisSpeeds",
								"http://tempuri.org/GetTerStatisSpeeds", map14)
								.execute("");
						break;
					case 4:// 围栏报警
						Map<String, String> map15 = new HashMap<String, String>();
						map15.put("userName", username);
						map15.put("passWord", pwd);
						map15.put("imeiNo", imei);
						map15.put("page", currentTotalCount - 1 + "");
						map15.put("pageSize", columnNum + "");
						new MyAsyncTask(type, "GetFenceAlarms",
								"http://tempuri.org/GetFenceAlarms", map15)
								.execute("");
						break;
					case 5:// 当日报警信息
						Map<String, String> map21 = new HashMap<String, String>();
						map21.put("userName", username);
						map21.put("passWord", pwd);
						map21.put("imeiNo", imei);
						map21.put("page", currentTotalCount - 1 + "");
						map21.put("pageSize", columnNum + "");

						map21.put("startDate", timeUtil.getStringDateShort()
								+ " 00:00:00");
						map21.put("endDate", timeUtil.getStringDateShort()
								+ " 23:59:59");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map21)
								.execute("");
						break;
					case 6:// 本周报警
						Map<String, String> map24 = new HashMap<String, String>();
						map24.put("userName", username);
						map24.put("passWord", pwd);
						map24.put("imeiNo", imei);
						map24.put("page", currentTotalCount - 1 + "");
						map24.put("pageSize", columnNum + "");
						map24.put("startDate", timeUtil.getAWeekStartTime());
						map24.put("endDate", timeUtil.getAWeekEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map24)
								.execute("");
						break;
					case 7:// 本月报警
						Map<String, String> map25 = new HashMap<String, String>();
						map25.put("userName", username);
						map25.put("passWord", pwd);
						map25.put("imeiNo", imei);
						map25.put("page", currentTotalCount - 1 + "");
						map25.put("pageSize", columnNum + "");
						map25.put("startDate", timeUtil.getAMonthStartTime());
						map25.put("endDate", timeUtil.getAMonthEndTime());
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map25)
								.execute("");
						break;
					case 8:// 历史查询
						Map<String, String> map27 = new HashMap<String, String>();
						map27.put("userName", username);
						map27.put("passWord", pwd);
						map27.put("imeiNo", imei);
						map27.put("page", currentTotalCount - 1 + "");
						map27.put("pageSize", columnNum + "");
						map27.put("startDate", startTime.getText() + "");
						map27.put("endDate", endTime.getText() + "");
						new MyAsyncTask(type, "GetAlarms",
								"http://tempuri.org/GetAlarms", map27)
								.execute("");
						break;
					}
				}
			}
		});
	}

	/**
	 * Called with the refresh button as its argument. It hides the failure views, shows the
	 * spinner, and reruns initView, which resends the type's first requests, or for form types
	 * just rebuilds the form and hides the spinner again.
	 */
	public void clickFresh(View v) {
		failedText.setVisibility(View.GONE);
		clickFreshBtn.setVisibility(View.GONE);
		loadData.setVisibility(View.VISIBLE);
		initView();
	}

	/**
	 * Makes the paging controls' backgrounds partly transparent. Each null check skips a control
	 * whose field has not been assigned yet: the first and last buttons and the label are set in
	 * initView, previous and next only in initPageBtn.
	 */
	public void setButtonAlaph() {
		if (firstPageBtn != null) {
			// 120 on Drawable's 0 to 255 alpha scale is a little under half opaque.
			firstPageBtn.getBackground().setAlpha(120);
		}
		if (lastPageBtn != null) {
			lastPageBtn.getBackground().setAlpha(120);
		}
		if (pageContent != null) {
			pageContent.getBackground().setAlpha(120);
		}
		if (nextPageBtn != null) {
			nextPageBtn.getBackground().setAlpha(120);
		}
		if (beforePageBtn != null) {
			beforePageBtn.getBackground().setAlpha(120);
		}
	}

	/**
	 * List adapter for the four-column tables. Each row shows three values and a shortened
	 * address, and its button opens one shared dialog filled with the row's full values under
	 * head's labels.
	 */
	class DataAdapter extends BaseAdapter {

		/**
		 * The raw List is cast to Map in getView. Each element must be a map keyed by the names in
		 * from.
		 */
		List data;
		String[] from;
		String[] head;

		TextView row1, row2, row3, row4;
		Button btn1;
		MyDialog dialog;

		/**
		 * The dialog and its layout are created once per adapter and reused for every row. A new
		 * adapter from initData therefore brings a new dialog.
		 */
		public DataAdapter(List dt, String[] f, String[] s) {
			data = dt;
			from = f;
			head = s;
			dialog = new MyDialog(TableActivity.this, R.style.dialog);
			dialog.setContentView(R.layout.show_tab_layout);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The map is captured as final so that the button listener below shows this row even
			// after the row view is recycled for another position.
			final Map map = (Map) data.get(position);
			// A recycled convertView is reused as is. Every field set below is written again, so
			// no value from an earlier row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(TableActivity.this).inflate(
						R.layout.list_table_row_style1, null);
			}

			// The row background gets the same alpha of 120 as the paging controls.
			convertView.getBackground().setAlpha(120);

			row1 = (TextView) convertView.findViewById(R.id.row_first);
			row2 = (TextView) convertView.findViewById(R.id.row_second);
			row3 = (TextView) convertView.findViewById(R.id.row_third);
			row4 = (TextView) convertView.findViewById(R.id.row_forth);

			btn1 = (Button) convertView.findViewById(R.id.show_more_btn);

			// Concatenating with "" turns a missing key or a null value into the text "null"
			// instead of throwing.
			row1.setText(map.get(from[0]) + "");
			row2.setText(map.get(from[1]) + "");
			row3.setText(map.get(from[2]) + "");

			// 地址只显示前三个字符
			String addressText = map.get(from[3]) + "";
			// Only the first three characters of the address are shown, followed by "...".
			// "ABCDEF" shows as "ABC...", and the two-character "AB" shows as "AB...". Math.min
			// keeps substring in range for short values.
			row4.setText((addressText.substring(0,
					Math.min(3, addressText.length()))) + "...");

			// A new listener is set on every bind. The button of a recycled view therefore opens
			// the dialog for the row now shown, not for the row it was created for.
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					TextView lineTxt1 = (TextView) dialog
							.findViewById(R.id.tab_line1_text);
					TextView lineContent1 = (TextView) dialog
							.findViewById(R.id.tab_line1_content);
					lineTxt1.setText(head[0] + ":  ");
					lineContent1.setText(map.get(from[0]) + "");

					TextView lineTxt2 = (TextView) dialog
							.findViewById(R.id.tab_line2_text);
					TextView lineContent2 = (TextView) dialog
							.findViewById(R.id.tab_line2_content);
					lineTxt2.setText(head[1] + ":  ");
					lineContent2.setText(map.get(from[1]) + "");

					TextView lineTxt3 = (TextView) dialog
							.findViewById(R.id.tab_line3_text);
					TextView lineContent3 = (TextView) dialog
							.findViewById(R.id.tab_line3_content);
					lineTxt3.setText(head[2] + ":  ");
					lineContent3.setText(map.get(from[2]) + "");

					TextView lineTxt4 = (TextView) dialog
							.findViewById(R.id.tab_line4_text);
					TextView lineContent4 = (TextView) dialog
							.findViewById(R.id.tab_line4_content);
					lineTxt4.setText(head[3] + ":  ");
					lineContent4.setText(map.get(from[3]) + "");

					// The dialog's line fields are overwritten before each show, so it never keeps
					// text from the last row opened.
					dialog.show();
				}
			});

			return convertView;
		}
	}

	/**
	 * One remote call. The work runs off the main thread, and the reply is parsed in onPostExecute
	 * on the main thread, where it writes the activity's data, currentTotalCount and dataIsReady
	 * and posts to handler. Parsing branches on the activity's currentTable and on which key names
	 * appear in the reply text.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Stored but not read by this class's methods, which branch on the activity's currentTable
		 * instead.
		 */
		int type = 0;
		/**
		 * These shadow the activity's fields of the same names and stay "" unless the six-argument
		 * constructor is used. The nested mileage reply reads them.
		 */
		String imei = "";
		String terid = "";

		String methodname;
		String soapaction;
		Map<String, String> map;

		/**
		 * Used for count and row requests. imei and terid keep their "" defaults.
		 */
		public MyAsyncTask(int t, String mn, String sa, Map<String, String> m) {
			type = t;
			methodname = mn;
			soapaction = sa;
			map = m;
		}

		/**
		 * Used only by the mileage query, so that the nested mileage row can name the device it
		 * was asked about.
		 */
		public MyAsyncTask(int t, String mn, String sa, Map<String, String> m,
				String im, String ter) {
			type = t;
			methodname = mn;
			soapaction = sa;
			map = m;
			imei = im;
			terid = ter;
		}

		/**
		 * The execute argument is ignored. The method name and parameter map passed to the
		 * constructor are the whole request.
		 */
		@Override
		protected String doInBackground(String... args) {
			return webService.getRemoteInfo(methodname, map);
		}

		/**
		 * A reply is classified by searching its text for key names, not by which method was
		 * called. A reply containing "ImeiNo" or "TerName" is a row reply, one containing "count"
		 * is a count reply, and one containing "Mileage" is a nested mileage reply. The first
		 * match in that order wins.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply goes to the final else and shows the failure text.
			if (result != null) {
				try {
					Log.i("yuan", "dataIsReady = " + dataIsReady);
					// Rows are accepted only once a count of at least one page has been seen. A
					// row reply that comes earlier falls through to the later branches, and unless
					// it also contains "count" or "Mileage" it ends as an EMPTY message.
					if ((result.contains("ImeiNo") || (result
							.contains("TerName")))
							&& dataIsReady) {

						// A new list is built rather than clearing the old one. The adapter bound
						// earlier keeps its own list until initData binds the new one.
						data = new ArrayList<Map<String, String>>();
						switch (currentTable) {
						case 1:
							// The flat mileage reply is a single JSON object rather than an array,
							// so it becomes a one-row table.
							JSONObject oj = new JSONObject(result);

							String TerName = oj.getString("TerName");
							String ImeiNo = oj.getString("ImeiNo");
							String TotalMileage = oj.getString("TotalMileage");

							Map<String, String> map1 = new HashMap<String, String>();
							// An empty name or the literal text "null" falls back to the IMEI. A
							// row from a device without a name therefore still shows an identifier
							// in the first column.
							if (TerName != null && TerName.length() > 0
									&& !"null".equals(TerName)) {
								map1.put("TerName", TerName);
							} else {
								map1.put("TerName", ImeiNo);
							}
							map1.put("ImeiNo", ImeiNo);
							map1.put("TotalMileage", TotalMileage);
							// One page, so initData hides previous and next.
							currentTotalCount = 1;
							data.add(map1);

							break;
						case 2://停靠站
							// Each array element becomes one row. An empty array gives an empty
							// list, which still sends READY and binds an empty list.
							JSONArray array1 = new JSONArray(result);
							for (int i = 0; i < array1.length(); i++) {
								JSONObject obj = array1.getJSONObject(i);
								TerName = obj.getString("TerName");
								String StayTime = obj.getString("StayTime");
								String CreateDt = obj.getString("CreateDt");
								String CnAddress = obj.getString("CnAddress");
								ImeiNo = obj.getString("ImeiNo");
								// 存入map

								Map<String, String> map2 = new HashMap<String, String>();
								if (TerName != null && TerName.length() > 0
										&& !"null".equals(TerName)) {
									map2.put("TerName", TerName);
								} else {
									map2.put("TerName", ImeiNo);
								}
								map2.put("StayTime", StayTime);
								map2.put("CreateDt", CreateDt);
								map2.put("CnAddress", CnAddress);

								// 将map存入list

								data.add(map2);
							}
							break;
						case 3://超速
							JSONArray array2 = new JSONArray(result);
							for (int i = 0; i < array2.length(); i++) {
								JSONObject obj = array2.getJSONObject(i);
								TerName = obj.getString("TerName");
								String AverageRate = obj.getString("AverageRate");
								String CnAddress = obj.getString("CnAddress");
								String SpeedStratDt = obj
										.getString("SpeedStratDt");

								// 存入map
								Map<String, String> map3 = new HashMap<String, String>();
								// Speed rows keep TerName as received, with no IMEI fallback.
								// getString still requires the key.
								map3.put("TerName", TerName);
								map3.put("AverageRate", AverageRate);
								Log.i("yuan", "SpeedStratDt = " + SpeedStratDt);
								map3.put("SpeedStratDt", SpeedStratDt);
								map3.put("CnAddress", CnAddress);
								// 将map存入list
								data.add(map3);
							}
							break;
						case 4://围栏报警
							JSONArray array = new JSONArray(result);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// Fence rows are keyed by ImeiNo, matching from4 in initData.
								ImeiNo = obj.getString("ImeiNo");
								String TerAlarmContent = obj
										.getString("TerAlarmContent");
								String CreateDt = obj.getString("CreateDt");
								String CnAddress = obj.getString("CnAddress");

								// 存入map
								Map<String, String> map4 = new HashMap<String, String>();
								map4.put("ImeiNo", ImeiNo);
								map4.put("TerAlarmContent", TerAlarmContent);
								map4.put("CreateDt", CreateDt);
								map4.put("CnAddress", CnAddress);
								// 将map存入list
								data.add(map4);

							}
							break;
						case 5://当日报警数据
							JSONArray array5 = new JSONArray(result);
							for (int i = 0; i < array5.length(); i++) {
								JSONObject obj = array5.getJSONObject(i);
								ImeiNo = obj.getString("ImeiNo");
								String TerAlarmContent = obj
										.getString("TerAlarmContent");
								String CreateDt = obj.getString("CreateDt");
								String CnAddress = obj.getString("CnAddress");
								TerName = obj.getString("TerName");
								// StayTime is read but not put into the row. getString still
								// throws JSONException when a row lacks it, which sends the whole
								// reply to the EMPTY message.
								String StayTime = obj.getString("StayTime");

								// 存入map
								Map<String, String> map5 = new HashMap<String, String>();
								map5.put("TerAlarmContent", TerAlarmContent);
								map5.put("CreateDt", CreateDt);
								map5.put("CnAddress", CnAddress);
								if (TerName != null && TerName.length() > 0
										&& !"null".equals(TerName)) {
									map5.put("TerName", TerName);
								} else {
									map5.put("TerName", ImeiNo);
								}
								// 将map存入list
								data.add(map5);

							}
							break;
						case 6://本周报警数据
							JSONArray array6 = new JSONArray(result);
							for (int i = 0; i < array6.length(); i++) {
								JSONObject obj = array6.getJSONObject(i);
								ImeiNo = obj.getString("ImeiNo");
								String TerAlarmContent = obj
										.getString("TerAlarmContent");
								String CreateDt = obj.getString("CreateDt");
								String CnAddress = obj.getString("CnAddress");
								TerName = obj.getString("TerName");
								String StayTime = obj.getString("StayTime");

								// 存入map
								Map<String, String> map6 = new HashMap<String, String>();
								if (TerName != null && TerName.length() > 0
										&& !"null".equals(TerName)) {
									map6.put("TerName", TerName);
								} else {
									map6.put("TerName", ImeiNo);
								}
								map6.put("TerAlarmContent", TerAlarmContent);
								map6.put("CreateDt", CreateDt);
								map6.put("CnAddress", CnAddress);
								// 将map存入list
								data.add(map6);

							}
							break;
						case 7:// 本月报警
							JSONArray array7 = new JSONArray(result);
							for (int i = 0; i < array7.length(); i++) {
								JSONObject obj = array7.getJSONObject(i);
								ImeiNo = obj.getString("ImeiNo");
								String TerAlarmContent = obj
										.getString("TerAlarmContent");
								String CreateDt = obj.getString("CreateDt");
								String CnAddress = obj.getString("CnAddress");
								TerName = obj.getString("TerName");
								String StayTime = obj.getString("StayTime");

								// 存入map
								Map<String, String> map7 = new HashMap<String, String>();
								if (TerName != null && TerName.length() > 0
										&& !"null".equals(TerName)) {
									map7.put("TerName", TerName);
								} else {
									map7.put("TerName", ImeiNo);
								}

								map7.put("TerAlarmContent", TerAlarmContent);
								map7.put("CreateDt", CreateDt);
								map7.put("CnAddress", CnAddress);
								// 将map存入list
								data.add(map7);

							}
							break;
						case 8:// 历史查询
							JSONArray array8 = new JSONArray(result);
							for (int i = 0; i < array8.length(); i++) {
								JSONObject obj = array8.getJSONObject(i);
								ImeiNo = obj.getString("ImeiNo");
								String TerAlarmContent = obj
										.getString("TerAlarmContent");
								String CreateDt = obj.getString("CreateDt");
								String CnAddress = obj.getString("CnAddress");
								TerName = obj.getString("TerName");
								String StayTime = obj.getString("StayTime");

								// 存入map
								Map<String, String> map8 = new HashMap<String, String>();
								if (TerName != null && TerName.length() > 0
										&& !"null".equals(TerName)) {
									map8.put("TerName", TerName);
								} else {
									map8.put("TerName", ImeiNo);
								}
								map8.put("TerAlarmContent", TerAlarmContent);
								map8.put("CreateDt", CreateDt);
								map8.put("CnAddress", CnAddress);
								// 将map存入list
								data.add(map8);

							}
							break;
						}

						Log.i("yuan", "dataIsReady === " + dataIsReady);
						// The outer test already required dataIsReady, so this branch sends READY.
						if (dataIsReady) {
							handler.sendEmptyMessage(TABLE_INFO_READY);
						} else {
							handler.sendEmptyMessage(TABLE_INFO_EMPTY);
						}

					} else {
						// Count replies are nested: data[0].info[0] holds "status" and "count".
						// Only count is used, and status is read without being checked.
						if (result.contains("count")) {
							try {
								// Any missing level throws JSONException. This inner catch only
								// prints it, so no message is sent and the spinner keeps showing
								// until the row reply is handled.
								JSONObject jsonObject = new JSONObject(result);
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								JSONObject jsonInfo = jsonArray.getJSONObject(0);
								JSONArray jsonArray2 = jsonInfo.getJSONArray("info");
								JSONObject oj = jsonArray2.getJSONObject(0);
								String status = oj.getString("status");
								String count = oj.getString("count");

								if (count != null && count.length() > 0) {
									Log.i("yuan", "count = "
											+ Integer.parseInt(count)
											+ " columnNum = " + columnNum);
									// Integer division followed by a round-up on the remainder: 23
									// rows at 10 per page gives 2, then the remainder 3 raises it
									// to 3 pages, and 20 rows give exactly 2.
									currentTotalCount = Integer.parseInt(count)
											/ columnNum;
									if (Integer.parseInt(count) % columnNum != 0) {
										currentTotalCount++;
									}
									// A count of 0 gives 0 pages and leaves dataIsReady as it was.
									// The row reply that follows then shows the failure text,
									// unless an earlier query had already set the flag.
									if (currentTotalCount > 0) {
										dataIsReady = true;
									}
								} else {
									// An empty count string is treated as no data at once.
									handler.sendEmptyMessage(TABLE_INFO_EMPTY);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// This nested mileage reply has the same data[0].info[0] shape as a
							// count reply. Its single value becomes a one-row table that uses the
							// task's own imei and terid.
							if (result.contains("Mileage")) {// 里程返回的是总里程
								data = new ArrayList<Map<String, String>>();
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");
									JSONObject jsonInfo = jsonArray
											.getJSONObject(0);
									JSONArray jsonArray2 = jsonInfo
											.getJSONArray("info");
									JSONObject oj = jsonArray2.getJSONObject(0);
									String status = oj.getString("status");
									String Mileage = oj.getString("Mileage");

									if (Mileage != null && Mileage.length() > 0) {
										Map<String, String> map900 = new HashMap<String, String>();
										// The terminal id goes under "TerName", so the first
										// column of this row shows the id rather than a name.
										map900.put("ImeiNo", imei);
										map900.put("TerName", terid);
										map900.put("TotalMileage", Mileage);

										currentTotalCount = 1;
										data.add(map900);

										handler.sendEmptyMessage(TABLE_INFO_READY);
									} else {
										handler.sendEmptyMessage(TABLE_INFO_EMPTY);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(TABLE_INFO_EMPTY);
								}

							} else {
								// A reply that matches none of the key names is shown as empty.
								handler.sendEmptyMessage(TABLE_INFO_EMPTY);
							}

						}

					}
				} catch (JSONException e) {
					// This is reached when a reply lacks a key that getString asks for or is not
					// the expected JSON shape. It is shown like an empty reply.
					e.printStackTrace();
					handler.sendEmptyMessage(TABLE_INFO_EMPTY);
				}
			} else {
				// A null reply from getRemoteInfo is handled like an empty one.
				handler.sendEmptyMessage(TABLE_INFO_EMPTY);
			}
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so the no-argument
	 * Handler delivers messages on that thread and may touch views directly.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TABLE_INFO_READY:// 表格信息获取到
				Log.i("yuan", "count === " + currentTotalCount);

				// The spinner is hidden in both outcomes, so a finished load never leaves it
				// visible.
				loadData.setVisibility(View.GONE);

				if (tableList != null) {
					tableList.setVisibility(View.VISIBLE);
				}

				if (failedText != null) {
					failedText.setVisibility(View.GONE);
				}

				// initData runs before setButtonAlaph. initData assigns the previous and next
				// buttons through initPageBtn, so this second pass can reach every paging control.
				initData();
				setButtonAlaph();
				break;
			// The failure text and the refresh button are shown together, and the refresh button
			// leads to clickFresh.
			case TABLE_INFO_EMPTY:// 数据为null
				loadData.setVisibility(View.GONE);
				failedText.setText("没有获取到数据！");
				clickFreshBtn.setVisibility(View.VISIBLE);
				failedText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	// 报警页面相关
	private int mYear;
	/**
	 * mYear, mMonth and mDay start at 0 and change only in Datelistener. mMonth is zero-based, as
	 * DatePicker reports it.
	 */
	private int mMonth;
	private int mDay;

	/**
	 * Receives a date from dpd, stores it in the three fields above, writes it into the field last
	 * clicked, and dismisses dpd.
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {

			// The last picked date is kept here, so the next read of these fields returns it
			// instead of zeros.
			mYear = myyear;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate() {

			// The text has no zero padding, and the month is shifted by one: month index 0 and day
			// 5 give "-1-5" after the year. currentText must already be set by a field click, or
			// this call fails on null.
			currentText.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1)).append("-").append(mDay));

			// dpd must already exist. It is created only in the mileage branch of initView.
			dpd.dismiss();
		}
	};

}
