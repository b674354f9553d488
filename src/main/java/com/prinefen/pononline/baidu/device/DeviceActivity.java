/*
 * Shows one device's details and its server-side tags in four collapsible panels: info, orders,
 * switches and arguments. Opening a panel through its button hides the other three. onCreate opens
 * the SQLite tag helpers, fills the info panel from the launching intent's extras, then runs
 * MyAsyncTask type 0. That task's reply is parsed into Tag objects and sorted into three lists by
 * checkTagAdding; initLayoutView turns the lists into list views once the handler receives
 * DEVICE_INFO_READY. Switch toggles are recorded in the SwitchAdapter and sent as one batch by
 * MyAsyncTask type 1, and resetSwitch reverts toggles that were not confirmed.
 */
package com.prinefen.pononline.baidu.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.application.MyWebService;
import com.prinefen.pononline.baidu.utils.SqliteUtils;
import com.prinefen.pononline.baidu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivity extends BaseActivity{
	private LinearLayout deviceLayout,deviceInfoLayout,deviceOrderLayout,deviceSwitchLayout,deviceArgsLayout;
	private Button deviceInfoBtn,deviceOrderBtn,deviceSwitchBtn,deviceArgsBtn,batchCancelBtn,batchConfirmBtn;
	/**
	 * Each flag records which panel was last opened by its own button. Opening a panel sets its
	 * flag and clears the other three, so a second click on the same button takes the close
	 * branch.
	 */
	private boolean isInfoOpen = false,isOrderOpen = false,isSwitchOpen = false,isArgsOpen=false;

	/**
	 * Device identity and login, read from the intent extras in initButtonView and sent with every
	 * web-service request.
	 */
	private String terTypeID = "",imeiNo = "",username = "",pwd = "";
	private Bundle deviceData;
	private List<Tag> tagList;
	/**
	 * Filled by checkTagAdding. switchList feeds the switch panel and the confirm batch, setList
	 * feeds the argument panel, and orderList feeds the order panel. The confirm handler looks
	 * tags up here by the same row positions that serve as statusMap keys.
	 */
	private List<Tag> switchList = new ArrayList<Tag>();
	private List<Tag> setList = new ArrayList<Tag>();
	private List<Tag> orderList = new ArrayList<Tag>();

	private TagSqlOperat tagSql;
	private DetailSqlOperat detailSql;
	private SqliteUtils sqlUtil;

	/**
	 * Kept as a field because checkTagAdding overwrites its text when tag 1001 arrives.
	 */
	TextView contactPhone;

	private ProgressBar progressBar;

	private boolean hasFence = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);

		Intent intent = getIntent();
		deviceData = intent.getExtras();

		// The tag and detail tables are created only when the database opened. tagSql is used
		// again for the last refresh time and, after a successful batch, to store confirmed switch
		// values.
		sqlUtil = new SqliteUtils(this);
		sqlUtil.createDB();
		if(sqlUtil.db != null) {
			detailSql = new DetailSqlOperat(sqlUtil.db);
			detailSql.onCreate();

			tagSql = new TagSqlOperat(sqlUtil.db);
			tagSql.onCreate();
		}
		tagList = new ArrayList<Tag>();

		deviceLayout = (LinearLayout) findViewById(R.id.device_layout);
		progressBar = (ProgressBar) findViewById(R.id.load_deviceinfo_bar);

		// Must run before the tag lists are built, because it reads the extras into the identity
		// fields that MyAsyncTask sends. It also binds the panel views that initLayoutView and the
		// handler rely on.
		initButtonView();

		// Without a connection nothing is fetched and the progress bar stays up; the dialog from
		// showWifiSeetingDialog is shown instead.
		if(checkInternet()) {
			if(tagList.size() > 0){
				progressBar.setVisibility(View.GONE);
				deviceLayout.setVisibility(View.VISIBLE);
				deviceInfoLayout.setVisibility(View.VISIBLE);

				for(Tag t : tagList){
					checkTagAdding(t);
				}
				initLayoutView();
				Log.e("lgs", "0");
			}else{
				// Type 0 requests the tag list. Its onPostExecute posts DEVICE_INFO_READY, and the
				// handler then builds the panels on the UI thread.
				MyAsyncTask myAsyncTask = new MyAsyncTask(0);
				myAsyncTask.execute();
			}
		}else{
			showWifiSeetingDialog();
		}
	}


	/**
	 * Binds the four panel buttons and their layouts. Each info text is filled by appending the
	 * extra's value after the label already in the layout. The switch or argument panel is opened
	 * at start when the intent asks for it.
	 */
	public void initButtonView(){
		/**按钮上面显示的最后刷新的时间**/

		Log.e("lgs", "1");
		TextView lastFresh = (TextView) findViewById(R.id.last_fresh_time);
		// The time shown is the last refresh time stored by tagSql, formatted by TimeUtil.
		lastFresh.setText(this.getResources().getString(R.string.last_fresh_time) + TimeUtil.getStringFromLong(tagSql.getLastFreshTime()));

		/**按钮右边的刷新键**/
		ImageButton btn = (ImageButton) findViewById(R.id.fresh_btn);
		// Refresh goes back to DeviceInfoActivity with isFresh set and closes this screen, rather
		// than refetching here.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceActivity.this,DeviceInfoActivity.class);
				intent.putExtra("isFresh", true);
				startActivity(intent);
				finish();
			}
		});

		terTypeID = deviceData.getString("TerTypeID");
		imeiNo = deviceData.getString("ImeiNo");
		username = deviceData.getString("userName");
		pwd = deviceData.getString("passWord");

		deviceInfoBtn = (Button) findViewById(R.id.device_info);
		deviceInfoLayout = (LinearLayout) findViewById(R.id.device_info_layout);

		deviceOrderBtn = (Button) findViewById(R.id.device_order);
		deviceOrderLayout = (LinearLayout) findViewById(R.id.device_order_layout);

		deviceSwitchBtn = (Button) findViewById(R.id.device_switch);
		deviceSwitchLayout = (LinearLayout) findViewById(R.id.device_switch_layout);

		deviceSwitchFootView = (LinearLayout)findViewById(R.id.switch_foot_layout);

		deviceArgsBtn=(Button)findViewById(R.id.device_argument);
		deviceArgsLayout=(LinearLayout)findViewById(R.id.device_argument_layout);

		// An alpha of 120 out of 255 makes the button backgrounds about 47% opaque.
		deviceInfoBtn.getBackground().setAlpha(120);
		deviceOrderBtn.getBackground().setAlpha(120);
		deviceSwitchBtn.getBackground().setAlpha(120);
		deviceArgsBtn.getBackground().setAlpha(120);

		// setBackgroundResource installs a different drawable, so each handler reapplies the alpha
		// to all four buttons after swapping backgrounds. The alpha set earlier belonged to the
		// previous drawable.
		deviceInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isInfoOpen) {
					deviceInfoBtn.setBackgroundResource(R.drawable.device_top_down);
					deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_up);
					deviceArgsBtn.setBackgroundResource(R.drawable.device_bottom_up);
					deviceOrderBtn.setBackgroundResource(R.drawable.device_center_up);

					deviceInfoLayout.setVisibility(View.VISIBLE);
					deviceOrderLayout.setVisibility(View.GONE);
					deviceSwitchLayout.setVisibility(View.GONE);
					deviceArgsLayout.setVisibility(View.GONE);

					isInfoOpen = true;isOrderOpen = false;isSwitchOpen = false;isArgsOpen=false;
					// Opening any other panel discards switch toggles that were not confirmed.
					resetSwitch();
				}else{
					deviceInfoBtn.setBackgroundResource(R.drawable.device_top_up);

					deviceInfoLayout.setVisibility(View.GONE);

					isInfoOpen = false;
				}
				deviceInfoBtn.getBackground().setAlpha(120);
				deviceOrderBtn.getBackground().setAlpha(120);
				deviceSwitchBtn.getBackground().setAlpha(120);
				deviceArgsBtn.getBackground().setAlpha(120);
			}
		});
		deviceArgsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isArgsOpen) {
					deviceInfoBtn.setBackgroundResource(R.drawable.device_top_up);
					deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_up);
					deviceArgsBtn.setBackgroundResource(R.drawable.device_center_down);
					deviceOrderBtn.setBackgroundResource(R.drawable.device_center_up);

					deviceArgsLayout.setVisibility(View.VISIBLE);
					deviceOrderLayout.setVisibility(View.GONE);
					deviceSwitchLayout.setVisibility(View.GONE);
					deviceInfoLayout.setVisibility(View.GONE);

					isArgsOpen = true;isInfoOpen=false;isOrderOpen=false;isSwitchOpen=false;
					resetSwitch();
				}else{
					deviceArgsBtn.setBackgroundResource(R.drawable.device_bottom_up);
					deviceArgsLayout.setVisibility(View.GONE);

					isArgsOpen = false;
				}
				deviceInfoBtn.getBackground().setAlpha(120);
				deviceOrderBtn.getBackground().setAlpha(120);
				deviceSwitchBtn.getBackground().setAlpha(120);
				deviceArgsBtn.getBackground().setAlpha(120);
			}
		});
		deviceOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("deviceOrderBtn","deviceOrderBtn");
				if(!isOrderOpen) {
					deviceInfoBtn.setBackgroundResource(R.drawable.device_top_up);
					deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_up);
					deviceArgsBtn.setBackgroundResource(R.drawable.device_bottom_up);
					deviceOrderBtn.setBackgroundResource(R.drawable.device_center_down);

					deviceOrderLayout.setVisibility(View.VISIBLE);
					deviceInfoLayout.setVisibility(View.GONE);
					deviceSwitchLayout.setVisibility(View.GONE);
					deviceArgsLayout.setVisibility(View.GONE);

					isOrderOpen = true;isArgsOpen = false;isInfoOpen = false;isSwitchOpen = false;
					resetSwitch();
				}else{
					deviceOrderBtn.setBackgroundResource(R.drawable.device_center_up);

					deviceOrderLayout.setVisibility(View.GONE);

					isOrderOpen = false;
				}
				deviceInfoBtn.getBackground().setAlpha(120);
				deviceOrderBtn.getBackground().setAlpha(120);
				deviceSwitchBtn.getBackground().setAlpha(120);
				deviceArgsBtn.getBackground().setAlpha(120);

				}
		});
		deviceSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isSwitchOpen) {
					deviceInfoBtn.setBackgroundResource(R.drawable.device_top_up);
					deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_down);
					deviceArgsBtn.setBackgroundResource(R.drawable.device_bottom_up);
					deviceOrderBtn.setBackgroundResource(R.drawable.device_center_up);

					deviceSwitchLayout.setVisibility(View.VISIBLE);
					deviceOrderLayout.setVisibility(View.GONE);
					deviceInfoLayout.setVisibility(View.GONE);
					deviceArgsLayout.setVisibility(View.GONE);

					// Opening the switch panel keeps any toggles that are still pending.
					isSwitchOpen = true;isArgsOpen = false;isInfoOpen = false;isOrderOpen = false;

				}else{
					deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_up);

					deviceSwitchLayout.setVisibility(View.GONE);

					isSwitchOpen = false;
					// For the switch panel, the revert happens when the panel closes instead of
					// when another panel opens.
					resetSwitch();
				}
				deviceInfoBtn.getBackground().setAlpha(120);
				deviceOrderBtn.getBackground().setAlpha(120);
				deviceSwitchBtn.getBackground().setAlpha(120);
				deviceArgsBtn.getBackground().setAlpha(120);

			}
		});

		/*透明处理*/
		TextView deviceImeiNo = (TextView) findViewById(R.id.device_imei_txt);
		// Each info line keeps its layout label and appends the value after two spaces. A missing
		// extra is concatenated as the text null.
		String temp = (String)deviceImeiNo.getText();
		deviceImeiNo.getBackground().setAlpha(120);
		deviceImeiNo.setText(temp + "  " + deviceData.getString("ImeiNo"));

		TextView deviceName = (TextView) findViewById(R.id.device_name_txt);
		String temp1 = (String)deviceName.getText();
		deviceName.getBackground().setAlpha(120);
		deviceName.setText(temp1 + "  " + deviceData.getString("terName"));

		TextView deviceType = (TextView) findViewById(R.id.device_type_txt);
		deviceType.getBackground().setAlpha(120);
		String temp2 = (String)deviceType.getText();
		deviceType.setText(temp2 + "  " + deviceData.getString("TerType"));

		TextView startTime = (TextView) findViewById(R.id.device_starttime_txt);
		startTime.getBackground().setAlpha(120);
		String temp3 = (String)startTime.getText();
		String timeStr = deviceData.getString("RegDt");
		// RegDt is parsed as a long and formatted by TimeUtil. A null value, or one of at most one
		// character, shows the label alone. ExpirationDt below follows the same rule.
		if(timeStr != null && timeStr.length() > 1){
			startTime.setText(temp3 + "  " + TimeUtil.getStringFromLong(Long.parseLong(timeStr)));
		}else{
			startTime.setText(temp3);
		}
		TextView serviceTime = (TextView) findViewById(R.id.device_servicetime_txt);
		serviceTime.getBackground().setAlpha(120);
		temp3 = (String)serviceTime.getText();
		timeStr = deviceData.getString("ExpirationDt");
		if(timeStr != null && timeStr.length() > 1){
			serviceTime.setText(temp3 + "  " + TimeUtil.getStringFromLong(Long.parseLong(timeStr)));
		}else{
			serviceTime.setText(temp3);
		}
		contactPhone= (TextView) findViewById(R.id.device_guardian_txt);
		contactPhone.getBackground().setAlpha(120);
		String temp4 = (String)contactPhone.getText();
		// A missing GuardianNo shows the placeholder 空. checkTagAdding later replaces this whole
		// line if tag 1001 arrives.
		contactPhone.setText(temp4 + "  " + (deviceData.getString("GuardianNo") != null ? deviceData.getString("GuardianNo") : "空"));
		Log.e("lgs--contactPhone",temp4 + "  " + deviceData.getString("GuardianNo"));
		Log.e("lgs--contactPhone",temp4 + "  " + (deviceData.getString("GuardianNo") != null ? deviceData.getString("GuardianNo") : "空"));

		TextView devicellPhone = (TextView) findViewById(R.id.device_llphone_txt);
		devicellPhone.getBackground().setAlpha(120);
		temp3 = (String)devicellPhone.getText();
		String SimNo = deviceData.getString("SimNo");
			// A SIM number that is absent, or whose text contains null (for example "null"), shows
			// the placeholder 空.
			if (SimNo != null && SimNo.trim().contains("null")) {
				SimNo = "空";
			}
		if (SimNo == null){
			SimNo = "空";
		}
		devicellPhone.setText(temp3 + "  " + SimNo);
		Log.e("lgs--devicellPhone",temp3 + "  " + deviceData.getString("SimNo"));


		String ContactTel = deviceData.getString("ContactTel");
		if (ContactTel.trim().contains("null")) {
			ContactTel = "空";
		}
		Log.e("lgs--devicePhone",temp3 + "  " + deviceData.getString("ContactTel") + "   " + (deviceData.getString("ContactTel") != null) + "   " + (deviceData.getString("ContactTel").trim() != "null"));

		Intent extraIntent = getIntent();
		// The kaiguan extra picks a starting panel: lanya opens the switch panel and jianhu opens
		// the argument panel, using the same backgrounds and flags as the button handlers. Any
		// other value leaves every flag false.
		String kaiguan = extraIntent.getStringExtra("kaiguan");
		if(kaiguan != null && kaiguan.equals("lanya")){
			Log.e("lanya",("--"+kaiguan));
			deviceInfoBtn.setBackgroundResource(R.drawable.device_top_up);
			deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_down);
			deviceArgsBtn.setBackgroundResource(R.drawable.device_bottom_up);
			deviceOrderBtn.setBackgroundResource(R.drawable.device_center_up);

			deviceSwitchLayout.setVisibility(View.VISIBLE);
			deviceOrderLayout.setVisibility(View.GONE);
			deviceInfoLayout.setVisibility(View.GONE);
			deviceArgsLayout.setVisibility(View.GONE);

			isSwitchOpen = true;isArgsOpen = false;isInfoOpen = false;isOrderOpen = false;
		}else if (kaiguan != null && kaiguan.equals("jianhu")){
			Log.e("jianhu",("--"+kaiguan));
			deviceInfoBtn.setBackgroundResource(R.drawable.device_top_up);
			deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_up);
			deviceArgsBtn.setBackgroundResource(R.drawable.device_center_down);
			deviceOrderBtn.setBackgroundResource(R.drawable.device_center_up);

			deviceArgsLayout.setVisibility(View.VISIBLE);
			deviceOrderLayout.setVisibility(View.GONE);
			deviceSwitchLayout.setVisibility(View.GONE);
			deviceInfoLayout.setVisibility(View.GONE);

			isArgsOpen = true;isInfoOpen=false;isOrderOpen=false;isSwitchOpen=false;
		}else {
			Log.e("else进入", ("else进入"));
		}
	}
	/**
	 * Runs once the tag lists are filled. It attaches adapters to the ListView that is the first
	 * child of each panel, wires switch-row toggling and the confirm and cancel buttons, then
	 * sizes each list to its full content.
	 */
	public void initLayoutView(){
		Log.e("initLayoutView", "initLayoutView");

		// With no switch tags, the footer holding the confirm and cancel buttons is hidden.
		if(switchList.size() <= 0){
			deviceSwitchFootView.setVisibility(View.GONE);
		}

		ListView orderListView = (ListView) deviceOrderLayout.getChildAt(0);
		orderListView.setDivider(null);

		ListView switchListView = (ListView) deviceSwitchLayout.getChildAt(0);

		ListView argsListView = (ListView)deviceArgsLayout.getChildAt(0);
		argsListView.setDivider(null);

		orderListView.setAdapter(new TagAdapter(this,orderList,false,1));

		switchAdapter = new SwitchAdapter(this,switchList);
		switchListView.setDivider(null);
		switchListView.setAdapter(switchAdapter);
		// A row click flips that row's checkbox and records the change in three places the adapter
		// shares: the new state in statusMap under the row position, the position in changedRows,
		// and the tag's value as "1" or "0".
		switchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				HashMap<Integer, Boolean> statusMap = switchAdapter.getStatusMap();
				List<Integer> changedRows = switchAdapter.getChangedRows();
				List<Tag> datas = switchAdapter.getDatas();

				// getChildAt counts laid-out rows. position works as a child index here only
				// because the list was sized to show every row from the top.
				LinearLayout rowView = (LinearLayout)parent.getChildAt(position);
				LinearLayout contentView = (LinearLayout) rowView.getChildAt(1);
				CheckBox box = (CheckBox) contentView.getChildAt(0);
				box.setChecked(!box.isChecked());

				// 根据box.isChecked()来判断开和关
				statusMap.put(position,box.isChecked());
				// Clicking the same row twice adds its position twice. resetSwitch flips once per
				// entry, so the two flips cancel and the row ends in its current state. Example: a
				// row goes off, then on, then off; changedRows is [3,3]; reset flips it to on,
				// then back to off, which matches the original.
				changedRows.add(position);
				datas.get(position).setTagValue(box.isChecked() ? "1" : "0");

				switchAdapter.setStatusMap(statusMap);
				switchAdapter.setChangedRows(changedRows);
				switchAdapter.setDatas(datas);

			}
		});

		batchConfirmBtn = (Button) findViewById(R.id.switch_confirm_btn);
		// Maps every switch tag to its current state, so the batch includes each switch, not only
		// the changed rows. Only the map's keys are read later. A dialog asks for confirmation
		// before anything is sent.
		batchConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<Tag,String> map = new HashMap<Tag,String>();
				List<Integer> changedRows = switchAdapter.changedRows;

				//测试
				Log.e("batchConfirmBtn","batchConfirmBtn");


				// statusMap keys are taken as row positions 0 to size-1, and each one indexes
				// switchList.
				for(int i=0;i<switchAdapter.statusMap.size();i++){
					if(switchAdapter.statusMap.get(i)){
						map.put(switchList.get(i), "1");
					}else{
						map.put(switchList.get(i), "0");
					}
				}
				Log.e("lgs---switchList",""+switchList.toString());
				Log.e("lgs---map",""+map.toString());

				// dialog is a field so the handler can report the batch result in this same
				// dialog.
				dialog = new MyDialog(DeviceActivity.this, R.style.dialog);
				dialog.initView();
				dialog.setText("开关对话框", "确认对开关进行操作？");

				dialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("-lgs--------","batchCo-------------------------------");

						dialog.showProgress();

						Set<Tag> set = map.keySet();

						String info = "[";
						List<Tag> changedList = new ArrayList<Tag>();
						for(Tag tag : set){
							// A tag with no code, or whose code has no case in getSwitchOrder (it
							// returns an empty string), is left out of info. It is still added to
							// changedList.
							if(null != tag.getTagCode() && getSwitchOrder(tag, Integer.parseInt(tag.getTagCode())).trim().length() > 1){
								info += getSwitchOrder(tag, Integer.parseInt(tag.getTagCode())) + ",";
							}

							changedList.add(tag);
						}

						// info starts as "[" with length 1, so a longer string means at least one
						// command was appended. Example: two commands give "[{...},{...}," and,
						// after the trailing comma is dropped and the bracket added,
						// "[{...},{...}]".
						if(info.length() > 1){
							if(info.endsWith(",")){
								info = info.substring(0, info.length() - 1);
							}
							info += "]";

							// Type 1 sends the array with SetTerTag. changedList is written to the
							// local tag table only if the server reports success.
							MyAsyncTask myAsyncTask = new MyAsyncTask(1,info,changedList);
							myAsyncTask.execute();

							Log.e("yuan", " info =============== "+info);

						}else{
							// Nothing to send, so the dialog closes and a toast says no
							// information changed.
							dialog.dismiss();
							Toast.makeText(DeviceActivity.this, "当前信息没有变化", Toast.LENGTH_SHORT).show();
						}
					}
				});
				dialog.show();
				switchAdapter.clearList();

			}
		});

		batchCancelBtn = (Button) findViewById(R.id.switch_cancel_btn);
		// Cancel first reverts pending toggles, then opens or closes the switch panel exactly as
		// the switch button does.
		batchCancelBtn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				resetSwitch();

				if(!isSwitchOpen) {
					deviceInfoBtn.setBackgroundResource(R.drawable.device_top_up);
					deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_down);
					deviceArgsBtn.setBackgroundResource(R.drawable.device_bottom_up);
					deviceOrderBtn.setBackgroundResource(R.drawable.device_center_up);

					deviceSwitchLayout.setVisibility(View.VISIBLE);
					deviceOrderLayout.setVisibility(View.GONE);
					deviceInfoLayout.setVisibility(View.GONE);
					deviceArgsLayout.setVisibility(View.GONE);

					isSwitchOpen = true;isArgsOpen = false;isInfoOpen = false;isOrderOpen = false;

				}else{
					deviceSwitchBtn.setBackgroundResource(R.drawable.device_center_up);

					deviceSwitchLayout.setVisibility(View.GONE);

					isSwitchOpen = false;
					resetSwitch();
				}
				deviceInfoBtn.getBackground().setAlpha(120);
				deviceOrderBtn.getBackground().setAlpha(120);
				deviceSwitchBtn.getBackground().setAlpha(120);
				deviceArgsBtn.getBackground().setAlpha(120);
			}
		});
		argsListView.setAdapter(new TagAdapter(this,setList,true,3));

		//动态设置ListView的高度
		setListViewHeightBasedOnChildren(orderListView);
		setListViewHeightBasedOnChildren(switchListView);
		setListViewHeightBasedOnChildren(argsListView);
	}

	/**
	 * Gives a ListView the height of all its rows so it never scrolls by itself. Each row is built
	 * from the adapter, measured with an unspecified spec (0), and the heights are summed; divider
	 * gaps between rows are added. Example: three 40 px rows with 2 px dividers give 120 + 2 × 2 =
	 * 124 px. Lists whose divider was set to null have a divider height of 0, so only the rows
	 * count. A null adapter leaves the height unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView){
		View item;
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if( null == listAdapter ){
			return;
		}
		int totalHeight = 0;
		for( int i = 0, len = listAdapter.getCount(); i < len; i++ ){
			item = listAdapter.getView(i, null, listView);
			if(item != null){
				item.measure(0, 0);
				totalHeight += item.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * ( listAdapter.getCount() - 1 );
		listView.setLayoutParams(params);
	}



	/**重设开关状态**/
	public void resetSwitch(){
		// Undoes toggles not yet confirmed. Each position in changedRows has its state flipped
		// back in statusMap and its tag value restored to "1" or "0"; then the list redraws and
		// the change list is cleared. Does nothing before initLayoutView has created the adapter.
		if(switchAdapter != null){
			Map<Integer,Boolean> statusMap = switchAdapter.statusMap;
			List<Integer> changedRows = switchAdapter.changedRows;
			if(statusMap != null && changedRows != null){
				for(int i=0;i<changedRows.size();i++){
					Boolean value = statusMap.get(changedRows.get(i)) ;
					value = !value;

					switchAdapter.statusMap.put(changedRows.get(i), value);
					switchAdapter.getDatas().get(changedRows.get(i)).setTagValue(value ? "1" : "0");
				}
				switchAdapter.notifyDataSetChanged();
				switchAdapter.clearList();
			}
		}
	}

	/**
	 * Builds one JSON object as text for the SetTerTag batch, holding the tag's IMEI, value and
	 * code plus a CmdValue command picked by tcode. Most codes embed the tag value in the command:
	 * code 1020 with value "1" gives CmdValue "*MG2011AI(B1)#". Codes 1071, 1043 and 1046 use
	 * fixed commands. Codes without a case return an empty string, which the confirm handler
	 * drops.
	 */
	public String getSwitchOrder(Tag tag,int tcode){
		String info = "";
		/**
		 * info 的格式:
		 * {
		 * "ImeiNo":"" ,
		 * "TagValue":"",
		 * "TagCode":"",
		 * "CmdValue":""
		 * }
		 */
		switch(tcode){
			case 1019:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(8"+tag.getTagValue()+")#\""+"}";
				break;
			case 1020:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(B"+tag.getTagValue()+")#\""+"}";
				break;
			case 1021:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(C"+tag.getTagValue()+")#\""+"}";
				break;
			case 1022:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(E"+tag.getTagValue()+")#\""+"}";
				break;
			case 1023:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(F"+tag.getTagValue()+")#\""+"}";
				break;
			case 1024:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(G"+tag.getTagValue()+")#\""+"}";
				break;
			case 1025:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(H"+tag.getTagValue()+")#\""+"}";
				break;
			case 1026:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(I"+tag.getTagValue()+")#\""+"}";
				break;
			case 1027:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(J"+tag.getTagValue()+")#\""+"}";
				break;
			case 1028:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(K"+tag.getTagValue()+")#\""+"}";
				break;
			case 1029:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(L"+tag.getTagValue()+")#\""+"}";
				break;
			case 1030:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(M"+tag.getTagValue()+")#\""+"}";
				break;
			case 1031:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011AI(N"+tag.getTagValue()+")#\""+"}";
				break;
			case 1078:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011BD(8,"+tag.getTagValue()+")#\""+"}";
				break;
			case 1080:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011BD(9,"+tag.getTagValue()+")#\""+"}";
				break;
			case 1089:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2011BD(H,"+tag.getTagValue()+")#\""+"}";
				break;
			case 1058:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2001BD(1,"+tag.getTagValue()+")#\""+"}";
				break;
			case 1071:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2001BA1#\""+"}";
				// For 1071 with a value, a type 2 task is also started with fixed numbers. In
				// doInBackground, type 2 takes the GetTerTags path, as type 0 does.
				if(tag.getTagValue() != null){
					MyAsyncTask myAsyncTask = new MyAsyncTask(2,117678,1071,Integer.parseInt(tag.getTagValue()));
					myAsyncTask.execute();
				}
				break;
			case 1043:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2001BA1#\""+"}";
				break;
			case 1046:
				info = "{"+"\"ImeiNo\":"+"\""+tag.getImeiNo()+"\""+","+"\"TagValue\":"+"\""+tag.getTagValue()+"\""+","+"\"TagCode\":"+"\""+tag.getTagCode()+"\""+","+"\"CmdValue\":"+"\"*MG2001BA4#\""+"}";
				break;


		}
		return info;
	}

	/**
	 * Leaving the screen discards switch toggles that were not confirmed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resetSwitch();
	}

	/**
	 * Routes one tag to a panel list by its code first and its name second. Codes 1078, 1061 and
	 * 1054 are dropped, 1001 only updates the guardian line, and 1051 goes to setList. Otherwise a
	 * name containing 开关 makes the tag a switch. A name containing 设置 sends it to setList, except
	 * 1043, which goes to orderList, and 1002, which is dropped. Any other named tag goes to
	 * orderList, except 1066, which goes to setList. Tags with a null name are dropped.
	 */
	public void checkTagAdding(Tag tag){
		// The tag code must not be null, because this first test calls equals on it.
		if(tag.getTagCode().equals("1078")
				|| tag.getTagCode().equals("1061")){
			// 不添加这两个标签
		}else if(tag.getTagCode().equals("1001")){
			// Replaces the whole guardian line, label included, with this label and the tag value.
			contactPhone.setText("监护人号码:  " + tag.getTagValue());
		}else if("1054".equals(tag.getTagCode())){
			// 不添加1054标签
		}else if("1051".equals(tag.getTagCode())){
			setList.add(tag);
		}else{

			if(tag.getTagName() != null &&  tag.getTagName().contains("开关")){
				// Keeps the text before the first full-width comma. Example: the name "A开关，B"
				// becomes "A开关".
				tag.setTagName(tag.getTagName().split("，")[0]);
				switchList.add(tag);
			}else if(tag.getTagName() != null && tag.getTagName().contains("设置")){
				if("1043".equals(tag.getTagCode())){ //1043的开关要放到设备操作中
					orderList.add(tag);
				}else if("1002".equals(tag.getTagCode())){
					// 不添加1002标签
				}else{
					setList.add(tag);
				}
			}else if(tag.getTagName() != null){
				if("1066".equals(tag.getTagCode())){
					setList.add(tag);
				}else {
					orderList.add(tag);
				}
			}
		}
	}

	private DeviceDetails device;
	private MyDialog dialog;

	private SwitchAdapter switchAdapter;

	private LinearLayout deviceSwitchFootView;

	/**
	 * Message codes passed from MyAsyncTask.onPostExecute to the handler.
	 */
	protected static final int DEVICE_INFO_READY = 109;

	protected static final int OPERATE_SWITCH_SUCCESS = 110;
	protected static final int OPERATE_SWITCH_FAILED = 111;

	protected static final int FENCE_SWITCH_SUCCESS = 112;
	protected static final int FENCE_SWITCH_FAILED = 113;

	/**
	 * Created with the activity on the main thread, so messages posted from onPostExecute are
	 * handled there. DEVICE_INFO_READY reveals the panels and builds the lists. The switch results
	 * reuse the open confirm dialog, and a failure also reverts the toggles.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case DEVICE_INFO_READY:
					progressBar.setVisibility(View.GONE);
					deviceLayout.setVisibility(View.VISIBLE);
					deviceInfoLayout.setVisibility(View.VISIBLE);

					initLayoutView();
					break;
				case OPERATE_SWITCH_SUCCESS:
					dialog.showStates();
					dialog.setText("开关对话框", "开关操作成功！");
					dialog.showResult();
					break;
				case OPERATE_SWITCH_FAILED:
					dialog.showStates();
					dialog.setText("开关对话框", "开关操作失败，请检查网络！");
					dialog.showResult();
					resetSwitch();
					break;

			}
		}
	};

	/**
	 * Runs one web-service call off the UI thread, with type choosing the request. Type 1 sends a
	 * switch batch with SetTerTag; any other type fetches tags with GetTerTags. Each constructor
	 * fills a different set of fields.
	 */
	public class MyAsyncTask extends AsyncTask<String,String,String>{

		int type = 0;
		String info = "";

		List<Tag> list;
		int terId = 0;
		int tagCode = 0;
		int tagValue = 0;

		/**
		 * Used by getSwitchOrder for tag 1071, with type 2.
		 */
		public MyAsyncTask(int type,int terId,int tagCode,int tagValue){
			this.type = type;
			this.terId = terId;
			this.tagCode = tagCode;
			this.tagValue = tagValue;
		}

		/**
		 * Used for the initial tag fetch, with type 0.
		 */
		public MyAsyncTask(int type){
			this.type = type;
		}

		/**
		 * Used by the confirm dialog with type 1. info is the JSON array text, and list holds the
		 * tags to store on success.
		 */
		public MyAsyncTask(int type,String info,List<Tag> list){
			this.type = type;
			this.info = info;
			this.list = list;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String,String> args = new HashMap<String,String>();
			String result = null;
			String methodName = "";
			// Types 0 and 2 both land here; onPostExecute then parses the reply according to type.
			if(type != 1){
				methodName = "GetTerTags";
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("imeiNo", imeiNo);
				args.put("terTypeId", terTypeID);
				// 日志中不输出密码
				Map<String,String> logArgs = new HashMap<String,String>(args);
				logArgs.remove("passWord");
				Log.e("lgs--"+methodName, logArgs.toString());
				result = new MyWebService().getRemoteInfo(methodName, args);

			}else{
				// The batch carries the login, the JSON array built by the confirm handler, and
				// flag set to "1".
				methodName = "SetTerTag";
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("tagInfo", info);
				args.put("flag", "1");
				// 日志中不输出密码
				Map<String,String> logArgs = new HashMap<String,String>(args);
				logArgs.remove("passWord");
				Log.e("lgs---flag", logArgs.toString());
				result = webService.getRemoteInfo(methodName, args);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("lgs", "3");

			try {
				// A null or empty reply sends no message, except that a switch batch (type 1) is
				// shown as failed. For type 0 the progress bar stays up.
				if(result != null && result.length() > 0){

					if(type == 0){

						// A reply containing either error phrase is skipped without parsing.
						// DEVICE_INFO_READY is still posted, so the panels open with empty lists.
						if(result.contains("设备失败") || result.contains("没有查到")){

						}else{
							// Otherwise the reply must be a JSON array of objects with TagName,
							// TerTagId, TagValue and TagCode. A missing key throws JSONException,
							// which skips DEVICE_INFO_READY and leaves the progress bar showing;
							// tags parsed before the bad entry stay in the lists.
							JSONArray array = new JSONArray(result);

							for(int i = 0;i < array.length();i++){
								JSONObject obj = array.getJSONObject(i);

								String tagName = obj.getString("TagName");
								String terTagId = obj.getString("TerTagId");
								String tagValue = obj.getString("TagValue");
								String tagCode = obj.getString("TagCode");

								Tag tag = new Tag();

								tag.setImeiNo(imeiNo);
								tag.setTagCode(tagCode);
								tag.setTagName(tagName);
								tag.setTagValue(tagValue);
								tag.setTerTagId(terTagId);

								checkTagAdding(tag);
							}
						}
						handler.sendEmptyMessage(DEVICE_INFO_READY);
					}else{
						Log.i("yuan", "result == "+result);
						// The reply is expected as {"data":[{"info":[{"status":...}]}]}. Any
						// missing key throws a JSONException, which is caught below; a switch
						// batch (type 1) is then shown as failed.
						JSONObject jsonObject = new JSONObject(result);

						JSONArray jsonArray = jsonObject.getJSONArray("data");
						JSONObject jsonInfo = jsonArray.getJSONObject(0);

						JSONArray infoArray = jsonInfo.getJSONArray("info");
						JSONObject statusObj = infoArray.getJSONObject(0);
						String status = statusObj.getString("status");

						//1表示操作成功
						if(status.length() > 0 && "1".equals(status)){
							if(type == 1){
								for(Tag tag : list){
									// Each tag in list already carries the value set by the row
									// click, so the local table ends up with the confirmed states,
									// stored by tag code.
									tagSql.updateTagTable(tag.getTagCode(), tag);
								}
								handler.sendEmptyMessage(OPERATE_SWITCH_SUCCESS);
							}else{
								handler.sendEmptyMessage(FENCE_SWITCH_SUCCESS);
							}
						}else{
							if(type == 1){
								handler.sendEmptyMessage(OPERATE_SWITCH_FAILED);
							}else{
								handler.sendEmptyMessage(FENCE_SWITCH_FAILED);
							}
						}
					}
					Log.e("lgs", "4");

				}else if(type == 1){
					handler.sendEmptyMessage(OPERATE_SWITCH_FAILED);
				}
			} catch (JSONException e) {
				Log.e("lgs", "5");
				e.printStackTrace();
				if(type == 1){
					handler.sendEmptyMessage(OPERATE_SWITCH_FAILED);
				}
			}
		}
	}

}
