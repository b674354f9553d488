/*
 * Shows a paged, sortable and filterable list of the user's tracked devices. The rows come from a
 * remote web service, and in one case from the local database. Buttons, the sliding drawer and
 * Back post TURNTO* messages to the handler, which sets currentOrder and calls resetList; that
 * empties the list and starts MyAsyncTask to fetch the device count. When the count arrives, the
 * handler starts a second task for the page held in currentPages. That task's result fills data or
 * searchData and calls init to rebind the adapter, with these steps sharing the paging fields and
 * both lists.
 */
package com.prinefen.pononline.baidu.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.prinefen.pononline.baidu.MenueActivity;
import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.list.view.XListView;
import com.prinefen.pononline.baidu.login.LoginActivity;
import com.prinefen.pononline.baidu.utils.SqliteUtils;
import com.prinefen.pononline.baidu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself on mListView in init as the item-click listener and the XListView
 * listener, so mListView calls onItemClick, onRefresh and onLoadMore below.
 */
public class DeviceListActivity3 extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener ,
AdapterView.OnItemClickListener, XListView.IXListViewListener{

	/**
	 * Handler message codes, compared only in handleMessage; the order each one puts in
	 * currentOrder is a separate number, e.g. TURNTONAMEORDER (116) sets order 2.
	 */
	public static final int LISTDATA_INSERT_SUCCESS = 111;
	public static final int TURNTODEFAULTORDER = 113;//默认排序
	public static final int TURNTONAMEORDER = 116;//设备名称排序
	public static final int TURNTOTIMEORDER = 115;//收集时间排序
	public static final int REFRESHDATA_SUCCESS = 114;//刷新加载数据成功
	public static final int LISTDATA_INSERT_FAILED = 117;
	public static final int TURNTOSTOPORDER = 118;//静止设备
	public static final int TURNTOOFFLINEORDER = 119;//离线设备
	public static final int TURNTOMYLOVE = 120;//我的关注
	public static final int TURNTOOUT = 121;//过期设备
	public static final int TURNTOMOVEORDER = 122;//行驶设备
	public static final int LISTDATA_COUNT_SUCCESS = 123;//获取的数据总数
	
 
	
	private XListView mListView;
	private ItemAdapter adapter;
	/**
	 * Rows of the current non-search page; the adapter is built on this list, and each array
	 * result clears and refills it.
	 */
	private List<Device> data ;
	
	ImageButton leftBtn;
	private ImageButton searchBtn;
	private ImageButton rightBtn;
	private TextView middleText;
	private EditText searchInput;
	private ProgressBar loadListBar;
	private TextView failedText;
	private Button defaultOrderBtn;
	private Button nameOrderBtn;
	private Button timeOrderBtn;
	
	private ImageButton favBtn;
	private ImageButton overTimeBtn;
	
	private SlidingDrawer sDrawer;
	private LinearLayout moveLay;
	private LinearLayout stopLay;
	private LinearLayout offlineLay;
	
	MyDialog dialog;
	private SharedPreferences defaultStatusConfig;
	
	private SqliteUtils sqlUtil;
	private Cursor cursor;
	private int cursorCount = 0;
	private int start = 0; 

	private String userId = "";
	private String username = "";
	private String pwd = "";
	private boolean isImeiLogin = false;
	
	private final int pageType = 1;
	/**
	 * Number of pages, computed as deviceCount / pageSize rounded up in init and onLoadMore;
	 * resetList sets it to 0 before fetching.
	 */
	private int page = 1;
	/**
	 * Zero-based index of the page to request; LISTDATA_COUNT_SUCCESS fetches this page once the
	 * count is in.
	 */
	private int currentPages = 0;
	private int pageSize = 10;
	/**
	 * Total devices, from the count request or the loginInfo prefs; paging and the info button
	 * both read it.
	 */
	private int deviceCount = 0;
	private int onlineCount = 0;
	private boolean isRemoveFootView = false;
	
	private Button infoBtn;
	/**
	 * Order value sent to the service: -1 until onCreate sets 0, after which the handler's TURNTO*
	 * cases set 0 to 7.
	 */
	private int currentOrder = -1;
	
	/**
	 * When set, init binds data; when isSearch is set instead, init binds searchData.
	 * onPostExecute always sets the two opposite each other.
	 */
	private boolean hasUpdate = false;
	private DeviceSqlOperat deviceSql;
	private List<Device> searchData;
	private boolean isSearch = false;//标记输入搜索条件
	private boolean addFoot = true;
	/**
	 * True while a sub-list from the drawer or the two icon buttons is shown, so Back returns to
	 * the default list instead of leaving.
	 */
	private boolean isChildList = false;
	/**
	 * True while the search box replaces the title; Back closes it before doing anything else.
	 */
	private boolean isClickSearch = false;
	int listType = 0;
	InputMethodManager inputMethodManager;
	
	/**
	 * Built with no looper argument on the main thread, so every case runs there, and click
	 * listeners and task results change views by posting a message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LISTDATA_INSERT_SUCCESS:
				loadListBar.setVisibility(View.GONE);
				// init rebinds the adapter to whichever list onPostExecute just filled.
				init();
				mListView.setListVisibility(View.VISIBLE);
				break;
			// The list type and the order differ per entry, e.g. name order is list type 7 with
			// order 2. Keep both columns in step when adding a filter.
			case TURNTODEFAULTORDER:
				currentOrder = 0;
				resetList("设备列表",0,0);
				break;
			case TURNTOTIMEORDER:
				currentOrder = 1;
				resetList("设备列表",1,1);
				break;
			case TURNTONAMEORDER:
				currentOrder = 2;
				resetList("设备列表",7,2);
				break;
			case LISTDATA_INSERT_FAILED:
				// This case is also reached before any list exists, on the nodata path, hence the
				// null check on mListView.
				loadListBar.setVisibility(View.GONE);
				if(mListView != null)
					mListView.setListVisibility(View.GONE);
				failedText.setVisibility(View.VISIBLE);
				failedText.setText("没有获取到相关数据！");
				break;
			case TURNTOSTOPORDER:
				currentOrder = 4;
				resetList("静止设备",5,4);
				break;
			case TURNTOOFFLINEORDER:
				currentOrder = 5;
				resetList("离线设备",6,5);
				break;
			case TURNTOMYLOVE:
				currentOrder = 6;
				resetList("我的关注",2,6);
				break;
			case TURNTOOUT:
				currentOrder = 7;
				resetList("过期设备",3,7);
				break;
			case TURNTOMOVEORDER:
				currentOrder = 3;
				resetList("行驶设备",4,3);
				break;
			case LISTDATA_COUNT_SUCCESS:
				// Only the default list shows the total on the info button; sub-lists leave its
				// text alone. The page request that follows uses currentOrder and currentPages as
				// they stand when the count arrives.
				if(currentOrder == 0 && infoBtn != null)
					infoBtn.setText("   "+deviceCount+"条记录         在线："+onlineCount);
				//获取到总数后再加载当前页数据
				new MyAsyncTask(1,currentOrder,currentPages).execute();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
 
 @Override
 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_list1);
	 
	 // initHead and initLayout must run first, because the branches below use loadListBar,
	 // failedText and the buttons they look up.
	 initHead();
	 initLayout();
	 
	 Intent intent = getIntent();
	// With the nodata extra nothing is loaded: data, sqlUtil and infoBtn stay null, which is why
	// clearData and the count handler check for null.
	boolean noData = intent.getBooleanExtra("nodata",false);
	if(noData){
		handler.sendEmptyMessage(LISTDATA_INSERT_FAILED);
	}else{
	 SharedPreferences loginInfoConfig = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
	// A non-empty userId from the intent wins; otherwise the stored login's id is used.
	userId = intent.getStringExtra("userId");
	if(userId == null || userId.length() <= 0){
		userId = loginInfoConfig.getString("userId","");
	}
	username = loginInfoConfig.getString("username", "");
	isImeiLogin = loginInfoConfig.getBoolean("isImeiLogin", false);
	pwd = loginInfoConfig.getString("password", "");
	defaultStatusConfig  = getSharedPreferences("defaultStatus",Context.MODE_PRIVATE);
	pageSize = defaultStatusConfig.getInt("setDefaultListLine",10);
	deviceCount = loginInfoConfig.getInt("deviceCount", 0);
	onlineCount = loginInfoConfig.getInt("onlineCount", 0);
	// With no stored count, a count request starts now. Its result reaches the main thread only
	// after onCreate returns, by which time data and currentPages are set below.
	if(deviceCount == 0){
		getCount(0);
	}
	currentOrder = 0;
	data = new ArrayList<Device>();
	sqlUtil = new SqliteUtils(this);//创建db对象
	sqlUtil.createDB();
	
	boolean istourist = intent.getBooleanExtra("istourist",false);
	boolean getData = intent.getBooleanExtra("getData",false);
	if(sqlUtil.db != null){
		deviceSql = new DeviceSqlOperat(sqlUtil.db);
		deviceSql.onCreate();
	}
	if(cursorCount > 0){
		getData = true;
	}
	if(checkInternet()){
		// This path reads page "page", still 1 here, from the local table instead of the network,
		// and sets hasUpdate so init binds data.
		if(getData){//在数据库中抽取相对应的数据进行显示
			hasUpdate = true;
			loadListBar.setVisibility(View.GONE);
			data = deviceSql.selectDeviceTableByPage(page,pageSize);
			init();
			mListView.setListVisibility(View.VISIBLE);
		}else if(istourist){
			// Tourists start with a count request in order 0; its LISTDATA_COUNT_SUCCESS then
			// fetches the page.
			new MyAsyncTask(3,0).execute();
		}else{
			// Task type 1 calls GetTerInfos for page 0 in the default order, without waiting for a
			// count.
			initData(1,0,0);
		}
	}else{
		failedText.setVisibility(View.VISIBLE);
		failedText.setText("网络出错-_-");
		showWifiSeetingDialog();
		loadListBar.setVisibility(View.GONE);
	}

	
	 // infoBtn is looked up only on this branch, so it stays null after the nodata path.
	 infoBtn = (Button) findViewById(R.id.info_btn);
	 infoBtn.setText("   "+deviceCount+"条记录         在线："+onlineCount);
	 infoBtn.getBackground().setAlpha(120);
	 }
	 
	// IMEI logins keep the default list only: the sort and filter buttons stop responding, the
	// drawer is removed and the right-hand menu button is hidden.
	if(isImeiLogin){
		defaultOrderBtn.setClickable(false);
		nameOrderBtn.setClickable(false);
		timeOrderBtn.setClickable(false);
		favBtn.setClickable(false);
		overTimeBtn.setClickable(false);
		sDrawer.setVisibility(View.GONE);
		rightBtn.setVisibility(View.INVISIBLE);
	}
 
	 
 }
 
 /**
  * Can be called repeatedly: the list view and adapter are created on the first call and reused
  * after that.
  */
 private void init() {
	 
	 // The page count rounds up, e.g. 23 devices at 10 per page gives 2 with remainder 3, so page
	 // becomes 3.
	 page = deviceCount/pageSize;
	 if(deviceCount % pageSize > 0)
		 page ++;
	 
		if(mListView == null){
		mListView = (XListView) findViewById(R.id.device_list);		
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.getBackground().setAlpha(40);
		}
		mListView.setListVisibility(View.VISIBLE);
		failedText.setVisibility(View.GONE);

		if (adapter == null)
		{
			// A new adapter starts on data; later calls swap its list through setData below.
			adapter = new ItemAdapter(this, data);
		}else{
			adapter.notifyDataSetChanged();
		}
		// hasUpdate and isSearch are set by onPostExecute, and they pick which list the adapter
		// shows. Pull-to-load is on only while the list's count is more than a page.
		if(hasUpdate){//更新数据
			mListView.requestLayout();
			adapter.setData((ArrayList<Device>) data);
			mListView.setPullLoadEnable(deviceCount > pageSize);
		}else if(isSearch){
			mListView.requestLayout();
			adapter.setData((ArrayList<Device>) searchData);
			if(isSearch && searchData.size() <= pageSize)
				mListView.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
		mListView.setAdapter(adapter);
			
 }
 
	public void initHead(){
		
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.list_head);
		middleText = (TextView) headLayout.findViewById(R.id.middle_txt);
		middleText.setText("设备列表");
		leftBtn = (ImageButton) headLayout.findViewById(R.id.left_btn);
		leftBtn.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		searchBtn = (ImageButton) headLayout.findViewById(R.id.search_btn);
		searchBtn.setImageDrawable(getResources().getDrawable(R.drawable.search_btn));
		searchBtn.setVisibility(View.VISIBLE);
		rightBtn = (ImageButton) headLayout.findViewById(R.id.right_btn);
		rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.user_list_btn));
		// The left button logs out but starts hidden; onPostExecute shows it when the service
		// reports that nothing was found.
		leftBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				closeAccount();//账号注销
			}			
		});
		leftBtn.setVisibility(View.INVISIBLE);
		
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//滑动到右侧二级菜单   
				solidLayout();
			}
		});
		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		searchInput = (EditText) headLayout.findViewById(R.id.search_input);
		searchInput.setOnKeyListener(onKeyListener);
		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// 失去焦点  
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);  
				}
			}
		});
		searchBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// isClickSearch lets Back close the search box first.
				isClickSearch = true;
				middleText.setVisibility(View.GONE);
				searchBtn.setVisibility(View.GONE);
				searchInput.setVisibility(View.VISIBLE);
				searchInput.setFocusable(true);
				searchInput.setFocusableInTouchMode(true);
				searchInput.requestFocus();
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			
		});
	
		loadListBar = (ProgressBar) findViewById(R.id.load_listdata_bar);
		loadListBar.setVisibility(View.VISIBLE);
		//显示方式选择按钮
		defaultOrderBtn = (Button)findViewById(R.id.default_sort_btn);
		defaultOrderBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
 
				rebackToDefault();
				isChildList = false;
				handler.sendEmptyMessage(TURNTODEFAULTORDER);
			}
			
		});
		nameOrderBtn = (Button)findViewById(R.id.name_sort_btn);
		nameOrderBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
 
				// Only the pressed button gets text_color1; the other two return to text_color2.
				timeOrderBtn.setTextColor(getResources().getColor(R.color.text_color2));
				nameOrderBtn.setTextColor(getResources().getColor(R.color.text_color1));
				defaultOrderBtn.setTextColor(getResources().getColor(R.color.text_color2));
				isChildList = false;
				handler.sendEmptyMessage(TURNTONAMEORDER);
			}
			
		});
		timeOrderBtn = (Button)findViewById(R.id.time_sort_btn);
		timeOrderBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
 
				timeOrderBtn.setTextColor(getResources().getColor(R.color.text_color1));
				nameOrderBtn.setTextColor(getResources().getColor(R.color.text_color2));
				defaultOrderBtn.setTextColor(getResources().getColor(R.color.text_color2));
				isChildList = false;
				handler.sendEmptyMessage(TURNTOTIMEORDER);
			}
			
		});
		
		favBtn = (ImageButton) findViewById(R.id.favorite_btn);
		favBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These two icon buttons open sub-lists, so isChildList makes Back return to the
				// default list.
				isChildList = true;
				handler.sendEmptyMessage(TURNTOMYLOVE);
			}
		});
		
		overTimeBtn = (ImageButton) findViewById(R.id.overdue_btn);
		overTimeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isChildList = true;
				handler.sendEmptyMessage(TURNTOOUT);
				
			}
		});
		
		failedText = (TextView) findViewById(R.id.load_fali_text);
		failedText.setVisibility(View.GONE);
		
		// This exit confirmation is shown by Back on the last activity; confirming passes sqlUtil
		// to application.exit.
		dialog = new MyDialog(this, R.style.dialog);
		dialog.initView();
		dialog.setText("标题", "确认退出程序？");
		dialog.setPositiveListener(new View.OnClickListener(){
			public void onClick(View v){
				application.exit(sqlUtil);
			}
		});
		
	}
	/**
	 * 主动关闭账号操作
	 */
	public void closeAccount(){
		//清除存储在SharePreferences 中的登陆数据
		SharedPreferences loginInfoConfig = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// Clearing loginInfo drops the user id, password and cached counts that onCreate reads.
		Editor logineditor = loginInfoConfig.edit();
		logineditor.clear();
		logineditor.commit();
		//重新回到登陆界面
		Intent intent = new Intent(this,LoginActivity.class);
		// CLEAR_TASK with NEW_TASK removes this activity's task, so Back from the login screen
		// cannot return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	/**
	 * 二级菜单可见
	 */
	public void solidLayout(){  
			
		View view = getWindow().findViewById(android.R.id.content);  
		 int viewHeight = view.getHeight();
		// The menu is 150 narrower than the screen and as tall as the content view, e.g. a screen
		// width of 720 gives 570.
		int menuWidth = screenUtil.getScreenWidth() - 150;//设置右侧二级菜单长度
		RightLayoutDialog accountDialog = new RightLayoutDialog(this, userId); //个人布局
		accountDialog.show(menuWidth,viewHeight);
	}  
	//要重新进行初始化
	/**
	 * 
	 * @param title  重新设置的title text
	 * @param type   重新获取数据的类型
	 * @param order  排序方式
	 */
	public void resetList(String title,int type,int order){
		
		// Any open search box is closed, since the new list replaces the search results.
		middleText.setVisibility(View.VISIBLE);
		searchBtn.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.GONE);
		
		if(mListView != null){
			mListView.setListVisibility(View.GONE);
			loadListBar.setVisibility(View.VISIBLE);
			failedText.setVisibility(View.GONE);
		}
		if(title != null)
			middleText.setText(title);
		// Clearing first leaves the adapter with an empty list while the new request runs.
		clearData();//替换adapter中的数据，先清空再set进去
		// A null adapter means init has never bound a list, so the failure text is shown instead.
		if(adapter != null){
			listType = type;
			page = 0;//重新获取数据
			// Every list but a search (type 2) first fetches its own count, which it pages by. The
			// page follows through LISTDATA_COUNT_SUCCESS.
			initData(type == 2 ? type : 3,order,page);
			// init runs now on the emptied data, so the list is rebound before any results come
			// back.
			init();
		}else{
			handler.sendEmptyMessage(LISTDATA_INSERT_FAILED);
		}
	}
	/**
	 * 获取列表数据
	 */
	public void initData(int type,int order,int page){
		// currentOrder and currentPages are saved here because the count handler reuses them to
		// request the page.
		currentOrder = order;
		currentPages = page;
		// A negative page picks the two-argument task, whose page field stays 0, while
		// currentPages keeps the negative value.
		if(page >= 0){
			new MyAsyncTask(type,order,page).execute();
		}else
			new MyAsyncTask(type,order).execute();
	}

 
 @Override
 public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	 
	 SharedPreferences defaultImeiNoConfig = getSharedPreferences("defalutImei",
				Context.MODE_PRIVATE);
	 Editor editor = defaultImeiNoConfig.edit();
		editor.putString("username", username);
		editor.putString("pwd", pwd);
		// Row p reads element p - 1 of the list selected by isSearch, e.g. position 1 reads index
		// 0; this matches the list init bound.
		if(isSearch){
			editor.putString("imeiNo", searchData.get(position - 1).getImeiNo());
			editor.putInt("terId", searchData.get(position - 1).getTerId());
			editor.putString("Lon", ""+searchData.get(position - 1).getLon());
			editor.putString("Lat", ""+searchData.get(position - 1).getLat());
			editor.putString("TerName", searchData.get(position - 1).getTerName());
		}else{
			editor.putString("imeiNo", data.get(position - 1).getImeiNo());
			editor.putInt("terId", data.get(position - 1).getTerId());
			editor.putString("Lon", ""+data.get(position - 1).getLon());
			editor.putString("Lat", ""+data.get(position - 1).getLat());
			editor.putString("TerName", data.get(position - 1).getTerName());
		}
		editor.commit();
	 Intent intent = new Intent(getApplicationContext(),MenueActivity.class);
	 if(isSearch)
		 intent.putExtra("imeiNo", searchData.get(position - 1).getImeiNo());
	 else
		 intent.putExtra("imeiNo", data.get(position -1).getImeiNo());
	 
	 // eleSwitchConfig is wiped each time a device is opened.
	 SharedPreferences eleSwitchConfig = getSharedPreferences("eleSwitchConfig",Context.MODE_PRIVATE);
	 Editor eeditor = eleSwitchConfig.edit();
	 eeditor.clear();
	 eeditor.commit();
	 
	 startActivity(intent);
 }
 

 @Override
 protected void onDestroy() {
 
	 super.onDestroy();
 }
 
 @Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  // Back is always consumed here; other keys get the default handling.
	  boolean result =true;  
	  if(keyCode==KeyEvent.KEYCODE_BACK) {  
		  // Back first closes the search box, then the drawer, then leaves a sub-list. Only after
		  // that does it finish, or ask to exit when this is the last screen.
		  if(isClickSearch){
			  isClickSearch = false;
			  middleText.setVisibility(View.VISIBLE);
				searchBtn.setVisibility(View.VISIBLE);
				searchInput.setVisibility(View.GONE);
		  }else if(sDrawer.isOpened()){
			  sDrawer.animateClose();
		  }else{
			  if(!isChildList){
			   // When this is the only tracked activity, Back asks before exiting the app;
			   // otherwise it just finishes.
			   if(application.getActivityListSize() <= 1){
				   dialog.show();
			   }else{
				   finish();
			   }
			  }else{//界面处于子列表，则直接返回列表。不需要结束activity
				rebackToDefault();
				isChildList = false;
				handler.sendEmptyMessage(TURNTODEFAULTORDER);
			  }
		  }
	   
	  } else {  
	   result =super.onKeyDown(keyCode, event);  
	  }  
	  return result;  
	 }
 /**
  * Enter on the search box hides the keyboard and starts task type 2 with the typed text as
  * condition and order -1.
  */
 private View.OnKeyListener onKeyListener = new View.OnKeyListener(){

		  @Override
		  public boolean onKey(View v, int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() ==
		  KeyEvent.ACTION_DOWN){
			    //隐藏软键盘
				if (inputMethodManager.isActive( )){
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// A search starts only once a list has been shown; otherwise the method returns
				// false and the key is not consumed.
				if(mListView != null){
					mListView.setListVisibility(View.GONE);
					loadListBar.setVisibility(View.VISIBLE);
					failedText.setVisibility(View.GONE);
					// onPostExecute keeps isSearch true for type-2 results, and onItemClick then
					// reads searchData.
					isSearch = true;
					if(checkInternet())
						new MyAsyncTask(2,""+searchInput.getText(),-1).execute();
					else{
						failedText.setVisibility(View.VISIBLE);
						failedText.setText("网络出错-_-");
						showWifiSeetingDialog();
						loadListBar.setVisibility(View.GONE);
					}
					return true;
			    }
			  }
		  return false;
		 }
		 };
		 
  @Override
  public void onRefresh() {
	Log.i("listlog","onRefresh()!!!!!!!!!!!!!!!!!!!!!!");
	
	// A pull refresh always goes back to the default list: the title is reset and a count request
	// starts for order 0, page 0.
	clearData();
	middleText.setText("设备列表");
	listType = 0;
	if(checkInternet())
		initData(3,0,0);
	else{
		failedText.setVisibility(View.VISIBLE);
		failedText.setText("网络出错-_-");
		showWifiSeetingDialog();
		loadListBar.setVisibility(View.GONE);
	}

    // The adapter is rebound to the emptied data and the indicators are stopped at once; the rows
    // arrive later through LISTDATA_INSERT_SUCCESS.
    adapter.setData((ArrayList<Device>) data);
    adapter.notifyDataSetChanged();
    
    Log.i("listlog","onRefresh()() ");
    onLoad();
  }
  @Override
  public void onLoad() {
    mListView.stopRefresh();
    mListView.stopLoadMore();
    mListView.setRefreshTime(TimeUtil.getStringDate());
  }
  
  
  public void initLayout(){
	
		sDrawer = (SlidingDrawer)findViewById(R.id.slidingdrawer);  //滑动按钮
		moveLay = (LinearLayout) findViewById(R.id.moving_btn);
		stopLay = (LinearLayout) findViewById(R.id.stopping_btn);
		offlineLay = (LinearLayout) findViewById(R.id.offline_btn);
		
		moveLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each drawer item resets the sort highlight, marks a sub-list and closes the
				// drawer before posting its filter.
				rebackToDefault();
				isChildList = true;
				sDrawer.animateClose();
				handler.sendEmptyMessage(TURNTOMOVEORDER);
				
			}
		});
		
		stopLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rebackToDefault();
				isChildList = true;
				sDrawer.animateClose();
				handler.sendEmptyMessage(TURNTOSTOPORDER);
				
			}
		});
		
		offlineLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rebackToDefault();
				isChildList = true;
				sDrawer.animateClose();
				handler.sendEmptyMessage(TURNTOOFFLINEORDER);
				
			}
		});
  }
 
  /**
   * 列表分类按钮颜色还原一级分类按钮颜色
   */
  public void rebackToDefault() {
	timeOrderBtn.setTextColor(getResources().getColor(R.color.text_color2));
	nameOrderBtn.setTextColor(getResources().getColor(R.color.text_color2));
	defaultOrderBtn.setTextColor(getResources().getColor(R.color.text_color1));
  }
  
 public void clearData(){
	 // data is never created when onCreate took the "nodata" path.
	 if(data != null)
		 data.clear();
	 // Notifying stops the adapter from showing rows that are no longer in data.
	 if(adapter!=null)
		 adapter.notifyDataSetChanged();
 }
 
 /**
  * type 2 为搜索，type 3 为获取设备总数，其余获取列表数据
  */
 public class MyAsyncTask extends AsyncTask<String,String,String>{
		/**
		 * type picks the request (3 for the count, anything else for a page); order, page and
		 * condition become its arguments. value and terid are set only by the four-argument
		 * constructor.
		 */
		int type = 0;
		int value = -1;
		int terid = -1;
		int order = -1;
		int page = 0;
		String condition = "";
		/**
		 * This form leaves page at 0 and condition empty.
		 */
		public MyAsyncTask(int type,int order){
			this.type = type;
			this.order = order;
		}
		
		public MyAsyncTask(int type,int order, int page){
			this.type = type;
			this.order = order;
			this.page = page;
		}

		public MyAsyncTask(int type,int terid,int value,int order){
			this.type = type;
			this.value = value;
			this.order = order;
			this.terid = terid;
		}
		
		/**
		 * Search form: condition holds the typed text and page stays 0.
		 */
		public MyAsyncTask(int type,String condition,int order){
			this.type = type;
			this.order = order;
			this.condition = condition;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// The count request sends the id under "userId" with no paging; the page request sends
			// it under "userid" with page and pageSize.
			if(type == 3 ){
				Map<String, String> args = new HashMap<String, String>();
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("userId", userId);
				args.put("order", ""+order);
				if(condition != null)
					args.put("condition", condition);
				result = webService.getRemoteInfo("GetTerInfosCount", args);
			}else{
				Map<String, String> args = new HashMap<String, String>();
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("userid", userId);
				if(condition != null)
					args.put("condition", condition);
				args.put("order", ""+order);
				args.put("page", ""+page);//默认page=0
				args.put("pageSize", ""+pageSize);
				result = webService.getRemoteInfo("GetTerInfos", args);
			}
			return result;
		}
		 @Override  
	     protected void onPostExecute(String result) {  
	         super.onPostExecute(result);  
 
				// A null or empty result sends no message, so the views stay as they are.
				if(result != null && result.length() > 0){
					// Any exception, such as a missing key or a bad number, lands in the empty
					// catch, and no handler message is sent for that result.
					try{
						// A JSON array is a page of devices; any other text is read as the count
						// object or a message.
						if(result.startsWith("[")){
							JSONArray array = new JSONArray(result);
							
							searchData = new ArrayList<Device>();
							// Each array result replaces data rather than appending to it, so
							// load-more shows one page at a time.
							if(data != null)//在获取数据之前，首先要先清空掉list记录
								data.clear();
								
								for(int i = 0;i < array.length();i ++){
									 JSONObject obj = array.getJSONObject(i);
									 Device device = new Device();
									 device.setAddress(obj.getString("Address"));
									 device.setAlarmContent(obj.getString("AlarmContent"));
									 // Date fields are converted only when non-empty; empty ones
									 // are left unset.
									 if(obj.getString("AlarmDt") != null && obj.getString("AlarmDt").length() >0)
										device.setAlarmDt(timeUtil.convertTimeToLong(obj.getString("AlarmDt")));
									 if(obj.getString("CreateDt") != null && obj.getString("CreateDt").length() >0)
										device.setCreateDt(timeUtil.convertTimeToLong(obj.getString("CreateDt")));
									 if(obj.getString("ExpirationDT") != null && obj.getString("ExpirationDT").length() >0)
										device.setExpirationDT(timeUtil.convertTimeToLong(obj.getString("ExpirationDT")));
									 if(obj.getString("LastCmdDt") != null && obj.getString("LastCmdDt").length() >0)
										device.setLastCmdDt(timeUtil.convertTimeToLong(obj.getString("LastCmdDt")));
									 int follow = -1;
									 if(obj.getString("Follow") != null && obj.getString("Follow").length() > 0){
										 // "未关注" gives 0 and "已关注" gives 1; endsWith is called on
										 // the label, so the value must match its ending. Other
										 // values leave follow unset.
										 if("未关注".endsWith(obj.getString("Follow"))){
											 follow = 0;
										 }else if("已关注".endsWith(obj.getString("Follow"))){
											 follow = 1;
										 }
										 if(follow != -1)
											device.setFollow(follow);
									 }
									 device.setImeiNo(obj.getString("ImeiNo"));
									 if(obj.getString("Lat") != null && obj.getString("Lat").length() >0)
										device.setLat(Double.parseDouble(obj.getString("Lat")));
									 if(obj.getString("LocateType") != null && obj.getString("LocateType").length() >0){
										 String str = "";
										 // LocateType "1" becomes GPS and "2" the base-station
										 // label; anything else becomes an empty string.
										 if("1".endsWith(obj.getString("LocateType")))
											 str = "GPS";
										 else if("2".endsWith(obj.getString("LocateType")))
											 str = "基站";
										 device.setLocateType(str);
									 }
									 if(obj.getString("Lon") != null && obj.getString("Lon").length() >0)
										device.setLon(Double.parseDouble(obj.getString("Lon")));
									 if(obj.getString("PowerRate") != null && obj.getString("PowerRate").length() >0)
									    device.setPowerRate(Integer.parseInt(obj.getString("PowerRate")));
									 if(obj.getString("Rate") != null && obj.getString("Rate").length() >0)
										device.setRate(Float.parseFloat(obj.getString("Rate")));
									 device.setStopDt(obj.getString("StopDt"));
									 if(obj.getString("TerId") != null && obj.getString("TerId").length() >0)
										device.setTerId(Integer.parseInt(obj.getString("TerId")));
									 device.setTerName(obj.getString("TerName"));
									 if(obj.getString("TerType") != null && obj.getString("TerType").length() >0)
										device.setTerTypeID(Integer.parseInt(obj.getString("TerType")));
									 device.setTerTypeName(obj.getString("TerTypeName"));
									 // A device is added to a list only inside this branch, so a
									 // record with an empty TerUseStatuse is parsed but never
									 // shown.
									 if(obj.getString("TerUseStatuse") != null && obj.getString("TerUseStatuse").length() >0){
										 int status = -1;
										// Labels map to three codes: moving 0, still and online 2,
										// offline and unused 4; an unknown label gives -1.
										if("行驶".equals(obj.getString("TerUseStatuse"))){
											 status = 0;//行驶
										 }else if("静止".equals(obj.getString("TerUseStatuse"))){
											 status = 2;//静止
										 }else if("在线".equals(obj.getString("TerUseStatuse"))){
											 status = 2;//在线   
										 }else if("离线".equals(obj.getString("TerUseStatuse"))){
											 status = 4;//离线
										 }else if("未使用".equals(obj.getString("TerUseStatuse"))){
											 status = 4;//未启用
										 }
										
										device.setTerUseStatuse(status);
										
										// Type-2 results go to searchData and switch init to it;
										// every other type fills data and sets hasUpdate.
										if(type == 2){
											searchData.add(device);
											isSearch = true;
											hasUpdate = false;
										}else{
											isSearch = false;
											hasUpdate = true;
											data.add(device);
										}
									 }
								}
						//更新列表显示
							handler.sendEmptyMessage(LISTDATA_INSERT_SUCCESS);
						}else{
							// A "没有查询到" reply makes the logout button visible.
							if(result.contains("没有查询到"))
			   					leftBtn.setVisibility(View.VISIBLE);
							// The count reply is nested as data[0].info[0], and count and
							// onlineCount are read from there.
							if(type == 3 && result.contains("count")){//获取设备总数
								JSONObject jsonObject=new JSONObject(result);//最外部{...}
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								JSONObject jsonInfo = jsonArray.getJSONObject(0);
								JSONArray infoArray = jsonInfo.getJSONArray("info");
								JSONObject countInfo = infoArray.getJSONObject(0);
								String count = countInfo.getString("count");
								String ocount = countInfo.getString("onlineCount");//在线设备数
								// An empty count counts as a failure; an empty onlineCount keeps
								// the previous value.
								if(count != null && count.length() > 0){
									deviceCount = Integer.parseInt(count);
									if(ocount != null && ocount.length() > 0)
										onlineCount = Integer.parseInt(ocount);
									handler.sendEmptyMessage(LISTDATA_COUNT_SUCCESS);//界面显示设备总数
								}else
									handler.sendEmptyMessage(LISTDATA_INSERT_FAILED);
							}else
								handler.sendEmptyMessage(LISTDATA_INSERT_FAILED);
						}
					}catch (Exception e) {}
				}
	     }
	}
	@Override
	public void onLoadMore() {
		Log.i("listlog","onLoadMore() !!!!!!!!!!!!!!!!!!!!!! +currentOrder = "+currentOrder);
		// The page count is recomputed, e.g. 23 devices at 10 per page gives 3 pages, so
		// currentPages goes from 0 to 1 to 2, and the next pull at 2 calls loadComplete.
		page = deviceCount / pageSize;
		if(deviceCount % pageSize > 0)
			page ++;
		
		if(currentPages < page - 1){//未到最后一页
			currentPages ++;
			// The next page comes through a count request; LISTDATA_COUNT_SUCCESS then fetches
			// currentPages with task type 1.
			initData(3,currentOrder,currentPages);
			// The adapter is notified and the indicator stopped now; the new rows arrive later
			// through LISTDATA_INSERT_SUCCESS.
			adapter.setData((ArrayList<Device>) data);
			adapter.notifyDataSetChanged();
			onLoad();
		}
		else{
			mListView.loadComplete();
		}
	}
	
	public void getCount(int order){
		// IMEI logins and a known count skip the request; page -1 selects the task form without a
		// page.
		if(!isImeiLogin){
			if(deviceCount <= 0 )//若成功则不用执行
			initData(3,order,-1);
		}
	}
}
