/*
 * Runs the login screen. It restores saved credentials and remembered settings, and it forwards
 * straight to DeviceListActivity3 when a remembered login already exists. Otherwise it shows a
 * form that works in account mode (1) or IMEI mode (2). The mode comes from the type dropdown,
 * from a saved user row, or from the rule that a 15-digit numeric entry is an IMEI. Login runs as
 * a chain of MyAsyncTask requests: login (type 1), then device count (3), then device list (2).
 * The handler links each step to the next through message codes. The task and the handler share
 * the userName, passWord, userId, terId, isChooseAccount, loginSuccess and count fields.
 */
package com.prinefen.pononline.baidu.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.list.Device;
import com.prinefen.pononline.baidu.list.DeviceListActivity3;
import com.prinefen.pononline.baidu.list.DeviceSqlOperat;
import com.prinefen.pononline.baidu.login.scanning.CaptureActivity;
import com.prinefen.pononline.baidu.utils.SqliteUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * manager, timeUtil, webService, application, checkInternet, initToast and showWifiSeetingDialog
 * are not declared here and come from BaseActivity's hierarchy.
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = "ynx"; 

	/**
	 * Built in initview with isList false, so its content is the two mode buttons rather than the
	 * user list.
	 */
	private LoginChooseDialog chooseDialog; // 选登录方式的对话框

	private LoginChooseDialog userDialog; // 选账户的对话框

	private PopupWindow popView; // 弹出已记录账户和密码的ListView
	private PopupWindow loginTypePop; // 弹出登录方式的选择按钮

	private SharedPreferences defaultImeiNoConfig;
	private SharedPreferences loginInfoConfig;
	/**
	 * ueditor writes loginInfo, deditor writes defalutImei and eeditor writes eleSwitchConfig;
	 * clear() on one wipes every key of that store.
	 */
	private Editor ueditor, deditor, eeditor;

	private ImageButton account_choose, account_name;// 登录方式选择和用户名选择
	private EditText account_input, pwd_input;// 用户名和密码编辑区
	private Button loginBtn, tourist, loginScan;// 登录 游客 扫描
	private CheckBox remberPwd;// 记住密码
	private WaitingBar waitBar;// 登录等待

	private TextView account;

	/**
	 * Decides loginStatus (1 or 2) in the login response handling, which is stored as loginState
	 * and as the type of the saved user row.
	 */
	private boolean isChooseAccount = true; // 是否选择的是账户 (false的时候是IMEI登陆)
	/**
	 * Set only by manualChooseAccout; it stops initview from resetting the label to account after
	 * a prefill has already chosen a mode.
	 */
	private boolean isSetStatus = false; // 是否已设置过登录方式
	/**
	 * Flipped on every checkbox change instead of being read from isChecked, so it tracks the box
	 * only if both start out in the same state.
	 */
	private boolean isRemeberPwd = false;
	private String imei = "";
	private String userName = "", passWord = "";

	private SqliteUtils sqlUtil;// 数据库帮助类
	private UserSqlOperat userSql;// 登录账户
	/**
	 * Cursor over the saved-user table; opened only on the form path of onCreate, shared by the
	 * dropdown adapter and userDialog, and closed in onDestroy.
	 */
	private Cursor cursor;// 用户数据cursor
	private DeviceSqlOperat deviceSql;
	private SharedPreferences eleSwitchConfig;
	/**
	 * Filled by checkAutoLogin or by the login response, then sent with the count and list
	 * requests and read by the handler.
	 */
	String userId = "", terId = "";
	/**
	 * Value of the stored "tourist" key, -1 when absent; a successful login writes 0.
	 */
	int tour = 0;

	private boolean loginSuccess = false; // 登陆成功标识符
	private int deviceCount = 0; // 设备数量
	private int onlineCount = 0; // 在线数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Intent intent = getIntent();
		SharedPreferences updateConfig = getSharedPreferences("updateInfo",
				MODE_PRIVATE);
		defaultImeiNoConfig = getSharedPreferences("defalutImei", MODE_PRIVATE);
		loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		eleSwitchConfig = getSharedPreferences("eleSwitchConfig", MODE_PRIVATE);

		ueditor = loginInfoConfig.edit();
		deditor = defaultImeiNoConfig.edit();

		eeditor = eleSwitchConfig.edit();

		tour = loginInfoConfig.getInt("tourist", -1);

		// For a tourist or first run, defalutImei is wiped, so its imeiNo is empty and auto-login
		// below takes the branch that passes credentials as extras.
		if (tour == 1 || tour == -1) {
			deditor.clear();
			deditor.commit();
		}
		// checkAutoLogin also copies the stored userId, username and password into the fields used
		// by the else branch.
		if (checkAutoLogin()) {// 判断有没有自动登录数据
			Log.e("lgs", "1");
			String sharedImei = defaultImeiNoConfig.getString("imeiNo", "");
			if (sharedImei != null && sharedImei.length() > 0) {
				Log.e("lgs", "2");
				Intent intent1 = new Intent(LoginActivity.this,
						DeviceListActivity3.class);
				startActivity(intent1);
			} else {
				Log.e("lgs", "3");
				intent = new Intent(LoginActivity.this,
						DeviceListActivity3.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userName);
				intent.putExtra("pwd", passWord);
				startActivity(intent);
			}
			if (manager.dialog != null) {
				manager.dialog.dismiss();
			}
			// initview never runs on this path, so sqlUtil, userSql and cursor stay null;
			// onDestroy's null check on cursor depends on that.
			finish();
		} else {
			/***************************** 升级操作部分 *********************************/
			if (intent.getBooleanExtra("hasUpdate", false)) {
				// When the updateInfo store's hasUpdate is not 1, manager.setHidden(true) is
				// called before the version file is fetched.
				if (checkInternet()) {
					if (updateConfig.getInt("hasUpdate", 0) != 1) {
						manager.setHidden(true);
					}
					manager.getVersionFile();
				} else {
					showWifiSeetingDialog();
				}
			}
			// 登陆操作
			Bundle extra = getIntent().getExtras();// 获取扫描页面传过来的数据
			if (extra != null) {
				String str = extra.getString("RESULT");
				if (str != null) {
					imei = str;
				}
			}
			sqlUtil = new SqliteUtils(LoginActivity.this);// 初始化数据库
			sqlUtil.createDB();
			// Tables are created and the user cursor opened only when the database handle exists.
			if (sqlUtil.db != null) {
				userSql = new UserSqlOperat(sqlUtil.db);
				userSql.onCreate();
				cursor = userSql.selectUserTable();
				deviceSql = new DeviceSqlOperat(sqlUtil.db);
				deviceSql.onCreate();
			}
			initview();
		}

	}

	@SuppressLint("NewApi")
	public void initview() {
		Log.i(TAG, "userId = " + loginInfoConfig.getString("userId", ""));
		TextView versionCode = (TextView) findViewById(R.id.version_code);
		// getVersionName returns null when the package lookup throws; the label then keeps its
		// layout text.
		if (getVersionName() != null) {
			versionCode
					.setText(new StringBuilder(String.valueOf(getString(R.string.version)))
							.append(" ").append(getVersionName())
							.toString());
		}

		chooseDialog = new LoginChooseDialog(LoginActivity.this, R.style.dialog, false);
		userDialog = new LoginChooseDialog(LoginActivity.this, R.style.dialog, true);
		userDialog.setCanceledOnTouchOutside(true);
		
		loginScan = (Button) findViewById(R.id.scanlogin);
		account = (TextView) findViewById(R.id.account_choose);
		account_input = (EditText) findViewById(R.id.account_input);
		// On focus loss, the typed text picks the mode: "123456789012345" (15 digits, numeric)
		// selects IMEI, while "13800001111" (11 digits) selects account.
		account_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String str = ""+account_input.getText();
					if(timeUtil.isNumeric(str)&&str.length()==15){//IMEI状态
						manualChooseAccout(1);
					}else{
						manualChooseAccout(0);
					}
				}
			}
		});
		// Prefill uses the newest saved user, and the box is filled only when the user table has
		// rows.
		String str = userSql.getNewestUser().getUser_account();
		if (cursor.getCount() > 0) {
			account_input.setText(str);
			if(timeUtil.isNumeric(str)&&str.length()==15){//IMEI状态
				manualChooseAccout(1);
			}else{
				manualChooseAccout(0);
			}
		}
		account_input.setHint(getString(R.string.account_name));
		account_input.setHintTextColor(Color.WHITE);
		account_input.setTextColor(Color.WHITE);
		pwd_input = (EditText) findViewById(R.id.pwd_input);
		pwd_input.setHint(getString(R.string.account_pwd));
		pwd_input.setTextColor(Color.WHITE);
		pwd_input.setHintTextColor(Color.WHITE);
		remberPwd = (CheckBox) findViewById(R.id.remember_pwd);
		if (remberPwd.getBackground() != null) {
			// Alpha 180 of 255 makes the box partly transparent.
			remberPwd.getBackground().setAlpha(180);// 设置透明度
		}else {
			remberPwd.setAlpha(180);//设置透明度3.0以上
 		}
		remberPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Once this listener is attached, any programmatic setChecked that changes the
				// state runs it too, including checkRemeberPwd's setChecked(true) and the
				// setChecked(false) in handler cases 102 and 103.
				if (isRemeberPwd) {
					isRemeberPwd = false;
				} else {
					isRemeberPwd = true;
					// 选中记住密码时清除已保存的登录信息
					Log.i(TAG, "clear!!!!!!!!!!!!!!");
					// Clearing wipes every loginInfo key, including userId, rememberPwd,
					// loginState and tourist.
					ueditor.clear();
					ueditor.commit();
				}
			}
		});
		// A scan result longer than one character overrides any prefill and forces IMEI mode.
		if (imei != null && imei.length() > 1) {
			account.setText(getString(R.string.imei));
			account_input.setText(imei);
			manualChooseAccout(1);
		} else if(!isSetStatus){
			account.setText(getString(R.string.account));
		}
		// Must run after the checkbox listener is attached. Its setChecked(true) therefore fires
		// the listener, which clears loginInfo, but the values it restores were already read into
		// locals.
		checkRemeberPwd();
		loginBtn = (Button) findViewById(R.id.login_btn);
		waitBar = (WaitingBar) findViewById(R.id.waitingBar1);
		loginBtn.setText("登     录");
		loginBtn.setClickable(true);
		loginBtn.setTypeface(Typeface.DEFAULT_BOLD);
		account_choose = (ImageButton) findViewById(R.id.choose_spinner);
		// Each tap inflates a new popup of the two mode buttons; loginTypePop is reassigned so the
		// button listeners can dismiss the current one.
		account_choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(
						R.layout.login_dialog_style, null);
				Button chooseAccount = (Button) view
						.findViewById(R.id.choose_account);
				Button chooseIMEI = (Button) view.findViewById(R.id.choose_imei);
				chooseAccount.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loginTypePop.dismiss();
						isChooseAccount = true;
						account.setText(getString(R.string.account));
					}
				});
				chooseIMEI.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loginTypePop.dismiss();
						isChooseAccount = false;
						account.setText(getString(R.string.imei));
					}
				});
				loginTypePop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, true);
				loginTypePop.setFocusable(true);
				loginTypePop.setOutsideTouchable(true);
				loginTypePop.setTouchable(true);
				loginTypePop.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.remember_username_list_center));
				loginTypePop.showAsDropDown(account_choose);
			}
		});
		account_name = (ImageButton) findViewById(R.id.input_spinner);
		account_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only opens when saved users exist; the soft keyboard is hidden first, and the
				// list is a popup sized by the adapter's text width.
				if (cursor.getCount() > 0) {
					View view = LoginActivity.this.getWindow().peekDecorView();  
					if (view != null) {  
					    InputMethodManager inputmanger = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
					    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
					}  
					ListView listView = new ListView(LoginActivity.this);
					listView.setDivider(null);
					UserAdapter userdapter = new UserAdapter(LoginActivity.this, cursor);
					listView.setAdapter(userdapter);
					popView = new PopupWindow(listView, userdapter.getTextWidth(),
							LayoutParams.WRAP_CONTENT, true);
					popView.setFocusable(true);
					popView.setOutsideTouchable(true);
					popView.setTouchable(true);
					popView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.remember_username_list_center));
					popView.showAsDropDown(account_name);
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							isChooseAccount = true;
							// Each row is expected to be a LinearLayout whose first child holds
							// the account and whose second holds the stored type "1" or "2".
							LinearLayout layout = (LinearLayout) view;
							TextView tv1 = (TextView) layout.getChildAt(0);
							TextView tv2 = (TextView) layout.getChildAt(1);
							String status = (String) tv2.getText();
							String name = (String) tv1.getText();
							// Any status other than "1" or "2" leaves account mode from the line
							// above. Unlike the dialog list, the 15-digit rule is not re-run here;
							// the focus listener applies it later.
							if (status != null) {
								if (status.equals("1")) {// 账号登录

									account.setText(getString(R.string.account));
									isChooseAccount = true;

								} else if (status.equals("2")) {// IMEI登录
									account.setText(getString(R.string.imei));
									isChooseAccount = false;
								}
							}
							if (name != null) {
								popView.dismiss();
								
								account_input.setText(name);
							}
						}

					});
				}
			}
		});
	}

	/************************** 检测是否记住密码并设置登录信息 *****************************/
	public void checkRemeberPwd() {
		// Reads loginInfo again; the userId read below discards its result.
		loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String username = loginInfoConfig.getString("username", "");
		String password = loginInfoConfig.getString("password", "");
		loginInfoConfig.getString("userId", "");
		int isrembered = loginInfoConfig.getInt("rememberPwd", -1);
		String loginType = loginInfoConfig.getString("loginState", "");
		if (tour != 1) {// 非游客时才恢复登录信息
			// getString with a "" default never yields null here, so in practice this restores the
			// checkbox whenever rememberPwd is 1.
			if (username != null && password != null && isrembered == 1) {// 记住密码的情况
				remberPwd.setChecked(true);
				isRemeberPwd = true;
			}
			/*************************************/	
			// 保存的登录方式
			if (loginType != null && loginType.equals("1")) {// 账号登录
				account.setText(getString(R.string.account));
			} else if (loginType != null && loginType.equals("2")) {// IMEI登录
				account.setText(getString(R.string.imei));
			}
			/*************************************/
			if (username != null && isRemeberPwd) {
				account_input.setText(username);
				if(timeUtil.isNumeric(username)&&username.length()==15){//IMEI状态
					manualChooseAccout(1);
				}else{
					manualChooseAccout(0);
				}
			}
			pwd_input = (EditText) findViewById(R.id.pwd_input);
			if (password != null && isRemeberPwd) {
				pwd_input.setText(password);
			}
		}
	}

	/*********************** 检测是否需要自动登录 ********************************/
	public boolean checkAutoLogin() {

		// Example: username "abc", password "x", userId "17" and rememberPwd 1 return true and
		// fill the fields; any empty value or rememberPwd other than 1 returns false and leaves
		// the fields untouched.
		loginInfoConfig = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String uname = loginInfoConfig.getString("username", "");
		String pword = loginInfoConfig.getString("password", "");
		String userid = loginInfoConfig.getString("userId", "");
		int isrembered = loginInfoConfig.getInt("rememberPwd", -1);// 1：记住密码
		if (uname != null && uname.length() > 0 && pword != null
				&& pword.length() > 0 && userid != null && userid.length() > 0
				&& isrembered == 1) {// 已记住密码
			userId = userid;
			userName = uname;
			passWord = pword;
			return true;
		} else {
			return false;
		}

	}

	/******************************* 二维码扫描 ************************************/
	public void scanBtn(View view) {
		// Started with startActivity, not for a result, so onActivityResult's 102 branch is not
		// reached from here.
		Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
		startActivity(intent);
	}

	/********************************** 登陆操作 *****************************************/
	public void onLogin(View view) {
		if (checkInternet()) {// 先检测网络连接

			// The wait bar replaces the button until handler case 102 or 103 restores it, or the
			// activity finishes.
			waitBar.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
			userName = account_input.getText().toString();

			passWord = pwd_input.getText().toString();
			// In IMEI mode, imeiNo is stored before the server answers, so even a failed attempt
			// leaves a non-empty imeiNo in defalutImei.
			if (!isChooseAccount) {
				Editor editor = defaultImeiNoConfig.edit();
				editor.putString("imeiNo", userName);
				editor.putString("username", userName);
				editor.putString("pwd", passWord);
				editor.commit();
			}

			new MyAsyncTask(userName, passWord, 1).execute();
		} else {
			showWifiSeetingDialog();
		}

	}

	// 获取版本号
	public String getVersionName() {
		String mVerName = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			mVerName = info.versionName;
		} catch (Exception e) {

		}
		return mVerName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Puts the scanned text in the account box, switches the label to IMEI and disables the
		// password field.
		if (requestCode == 102) {
			Bundle bundle = data.getExtras();
			String str = bundle.getString("RESULT");
			this.account.setText(getString(R.string.imei));
			this.account_input.setText(str);
			this.pwd_input.setEnabled(false);
		}

	}

	// 当前界面销毁移除activity避免重复
	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.removeActivity(this);
		// The cursor is null when onCreate took the auto-login path.
		if (cursor != null) {
			cursor.close();
		}
	}

	/*********************************** 登录服务器 ************************************/
	public class MyAsyncTask extends AsyncTask<String, String, String> {
		String uname = "", pwd = "";
		int type = 0;

		public MyAsyncTask(String uname, String pwd, int type) {// type用来区别登录还是查询
			super();
			this.uname = uname;
			this.pwd = pwd;
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			String resultStr = "";
			Map<String, String> args = new HashMap<String, String>();
			if (type == 1) {// 登陆
				args.put("userName", uname);
				args.put("userPwd", pwd);
				resultStr = webService.getRemoteInfo("User_Login", args);// 登录
			} else if (type == 2) {// 查询设备详情
				Map<String, String> args1 = new HashMap<String, String>();
				args1.put("userName", uname);
				args1.put("passWord", pwd);
				args1.put("userid", userId);
				args1.put("page", "0");
				// The page size comes from the defaultStatus store and defaults to 10; page and
				// order are always "0".
				int pageSize = getSharedPreferences("defaultStatus",
						MODE_PRIVATE).getInt("setDefaultListLine", 10);
				args1.put("pageSize",
						new StringBuilder(String.valueOf(pageSize)).toString());
				// 排序
				args1.put("order", "0");
				resultStr = webService.getRemoteInfo("GetTerInfos", args1);// 获取列表
			} else {// 查询设备数量
				Map<String, String> args1 = new HashMap<String, String>();
				args1.put("userName", uname);
				args1.put("passWord", pwd);
				args1.put("userId", userId);
				args1.put("order", "0");
				resultStr = webService.getRemoteInfo("GetTerInfosCount", args1);// 获取数量
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply counts as a timeout before login succeeds (103), but after
			// case 101 it still continues to the list screen (106).
			if (result != null && result.length() > 0) {
				try {
					if (type == 1) {// 登陆数据请求
						// Expected shape: {"data":[{"info":[{"status", "msg", "user_id", optional
						// "terID"}]}]}; a missing level throws and reaches the catch below.
						JSONObject jsobj = new JSONObject(result);
						JSONArray data = jsobj.getJSONArray("data");
						JSONObject info = data.getJSONObject(0);
						JSONArray info_data = info.getJSONArray("info");
						JSONObject oj = info_data.getJSONObject(0);
						String status = oj.getString("status");
						oj.getString("msg");
						String user_id = oj.optString("user_id");
						String ter_id = "";
						boolean hasTerId = false;
						// Scans the keys only to find out whether terID is present, so that
						// getString is not called on a missing key.
						for (Iterator<String> i = oj.keys(); i.hasNext();) {
							String key = i.next();
							if (key.equals("terID")) {
								hasTerId = true;
								break;
							}
						}
						if (hasTerId) {
							ter_id = oj.getString("terID");
						}
						/************************************************/
						int loginStatus;// 登录状态，1为账号登录，2为IMEI登录
						if (isChooseAccount) {
							loginStatus = 1;
						} else {
							loginStatus = 2;
						}

						/************************************************/
						if (status != null) {
							if (status.equals("1")) {// 登录成功
								loginInfoConfig = getSharedPreferences(
										"loginInfo", MODE_PRIVATE);
								loginInfoConfig.getString("username", "");
								int rememberPwd = loginInfoConfig.getInt(
										"rememberPwd", -1);
								// Any stored rememberPwd value, not only 1, turns remembering on
								// for this save.
								if (rememberPwd != -1) {
									isRemeberPwd = true;
								}
								String oldUserid = loginInfoConfig.getString(
										"userId", "");
								Log.i("yuan", "user_id = " + user_id
										+ " oldUserid = " + oldUserid);
								// A different non-empty user id wipes loginInfo, eleSwitchConfig
								// and the device table, so the previous user's cached data is
								// gone. An empty user_id keeps them.
								if (user_id.length() > 0
										&& !user_id.equals(oldUserid)) {
									Log.i("yuan", "user_id = " + user_id
											+ " oldUserid = " + oldUserid);
									ueditor.clear();
									ueditor.commit();
									eeditor.clear();
									eeditor.commit();
									deviceSql.onDelete();
								}
								// Username and password are always stored, but rememberPwd and
								// loginState only when remembering, and checkAutoLogin requires
								// rememberPwd 1.
								ueditor.putString("userId", user_id);

								ueditor.putString("username", userName);
								ueditor.putString("password", passWord);
								if (isRemeberPwd)// 记住密码
								{
									ueditor.putInt("rememberPwd", 1);

									ueditor.putString("loginState", ""
											+ loginStatus);
								}

								ueditor.putInt("tourist", 0);// 当前非游客登录
								if (isChooseAccount) {
									ueditor.putBoolean("isImeiLogin", false);
								} else {
									ueditor.putBoolean("isImeiLogin", true);
								}
								ueditor.commit();
								boolean isExist = userSql
										.checkAccountExist(userName);

								// Row fields: mode 1 or 2, name, the scanned imei (empty unless a
								// scan filled it), password, server id, current time and 1.
								User userData = new User(
										isChooseAccount ? 1 : 2,
										userName, imei, passWord, user_id,
										System.currentTimeMillis(), 1);
								if (!isExist && status != null
										&& status.equals("1")) {
									userSql.insertUserTable(userData);
								} else {
									userSql.updateUserTable(userData);// 登录成功才记录；
								}
								userId = user_id;
								// 返回了终端id时直接进入列表界面，否则先查询设备数量
								Log.i("yuan", "ter_id === " + ter_id);
								// Example: terID "356" stores terId and sends 104, skipping the
								// count and list requests; a terID of "0" or none sends 101.
								if (ter_id.length() > 0 && !"0".equals(ter_id)) {
									terId = ter_id;
									handler.sendEmptyMessage(104);
								} else {
									handler.sendEmptyMessage(101);
								}
							} else {// 登录失败
								handler.sendEmptyMessage(102);
							}
						}

					} else if (type == 2) {// 详细列表
						// An object reply carrying either server message means no data (107); any
						// other reply is parsed as an array, and a non-array object throws and
						// then reaches 106 through the catch.
						if (!(result.startsWith("{")
								&& (result.contains("没有查询到数据") | result
										.contains("查询出错")))) {
							JSONArray ja = new JSONArray(result);
							for (int i = 0; i < ja.length(); i++) {
								JSONObject obj = ja.getJSONObject(i);
								Device device = new Device();
								device.setAddress(obj.getString("Address"));
								device.setAlarmContent(obj
										.getString("AlarmContent"));
								// getString throws on a missing key, which aborts the whole loop;
								// devices saved before that record stay in the table.
								if (obj.getString("AlarmDt") != null
										&& obj.getString("AlarmDt").length() > 0) {
									device.setAlarmDt(timeUtil
											.convertTimeToLong(obj
													.getString("AlarmDt")));
								}
								if (obj.getString("CreateDt") != null
										&& obj.getString("CreateDt").length() > 0) {
									device.setCreateDt(timeUtil
											.convertTimeToLong(obj
													.getString("CreateDt")));
								}
								if (obj.getString("ExpirationDT") != null
										&& obj.getString("ExpirationDT")
												.length() > 0) {
									device.setExpirationDT(timeUtil
											.convertTimeToLong(obj
													.getString("ExpirationDT")));
								}
								if (obj.getString("LastCmdDt") != null
										&& obj.getString("LastCmdDt").length() > 0) {
									device.setLastCmdDt(timeUtil
											.convertTimeToLong(obj
													.getString("LastCmdDt")));
								}
								if (obj.getString("Follow") != null
										&& obj.getString("Follow").length() > 0) {
									int follow = -1;
									// endsWith is called on the literal, so it matches any suffix
									// of it: "已关注" fails the first test and gets 1, and an
									// unmatched value leaves follow unset.
									if ("未关注".endsWith(obj.getString("Follow"))) {
										follow = 0;
									} else if ("已关注".endsWith(obj
											.getString("Follow"))) {
										follow = 1;
									}
									if (follow != -1) {
										device.setFollow(follow);
									}
								}
								device.setImeiNo(obj.getString("ImeiNo"));
								if (obj.getString("Lat") != null
										&& obj.getString("Lat").length() > 0) {
									device.setLat(Double.parseDouble(obj
											.getString("Lat")));
								}
								if (obj.getString("LocateType") != null
										&& obj.getString("LocateType").length() > 0) {
									String str = "";
									// "1" maps to GPS, "2" to the base-station label, and any
									// other value stores an empty string.
									if ("1".endsWith(obj
											.getString("LocateType"))) {
										str = "GPS";
									} else if ("2".endsWith(obj
											.getString("LocateType"))) {
										str = "基站";
									}
									device.setLocateType(str);
								}
								if (obj.getString("Lon") != null
										&& obj.getString("Lon").length() > 0) {
									device.setLon(Double.parseDouble(obj
											.getString("Lon")));
								}
								if (obj.getString("PowerRate") != null
										&& obj.getString("PowerRate").length() > 0) {
									device.setPowerRate(Integer.parseInt(obj
											.getString("PowerRate")));
								}
								if (obj.getString("Rate") != null
										&& obj.getString("Rate").length() > 0) {
									device.setRate(Float.parseFloat(obj
											.getString("Rate")));
								}
								device.setStopDt(obj.getString("StopDt"));
								if (obj.getString("TerId") != null
										&& obj.getString("TerId").length() > 0) {
									device.setTerId(Integer.parseInt(obj
											.getString("TerId")));
								}
								device.setTerName(obj.getString("TerName"));
								if (obj.getString("TerType") != null
										&& obj.getString("TerType").length() > 0) {
									device.setTerTypeID(Integer.parseInt(obj
											.getString("TerType")));
								}

								device.setTerTypeName(obj
										.getString("TerTypeName"));
								if (obj.getString("TerUseStatuse") != null
										&& obj.getString("TerUseStatuse")
												.length() > 0) {
									// 行驶 maps to 0, 静止 and 在线 to 2, 离线 and 未使用 to 4, and any other
									// text to -1.
									int status = -1;
									if ("行驶".equals(obj
											.getString("TerUseStatuse"))) {
										status = 0;
									} else if ("静止".equals(obj
											.getString("TerUseStatuse"))) {
										status = 2;
									} else if ("在线".equals(obj
											.getString("TerUseStatuse"))) {
										status = 2;
									} else if ("离线".equals(obj
											.getString("TerUseStatuse"))) {
										status = 4;
									} else if ("未使用".equals(obj
											.getString("TerUseStatuse"))) {
										status = 4;
									}
									device.setTerUseStatuse(status);

									// Saving happens inside the TerUseStatuse check, so a record
									// with an empty status is parsed but not stored. The existence
									// check uses TerId while the update is keyed by ImeiNo.
									if (!deviceSql
											.checkDeviceIdExist(device.getTerId())) {
										deviceSql.insertDeviceTable(device);
									} else {
										deviceSql.updateDeviceTable(
												obj.getString("ImeiNo"), device);
									}
								}
							}
							handler.sendEmptyMessage(105); // 登陆成功并获取到数据，进入详细列表界面
						} else {
							handler.sendEmptyMessage(107);// 登陆成功但是没有返回数据，进入默认状态列表界面
						}

					} else if (type == 3) {
						// onlineCount keeps its previous value, starting at 0, when that field is
						// empty; a missing onlineCount key throws and reaches 106 because
						// loginSuccess is already set.
						if (result.contains("count")) {
							JSONObject jsobj = new JSONObject(result);
							JSONArray data = jsobj.getJSONArray("data");
							JSONObject info = data.getJSONObject(0);
							JSONArray info_data = info.getJSONArray("info");
							JSONObject oj = info_data.getJSONObject(0);
							String count = oj.getString("count");
							String ocount = oj.getString("onlineCount");
							if (count != null && count.length() > 0) {
								deviceCount = Integer.parseInt(count);
								if (ocount != null && ocount.length() > 0) {
									onlineCount = Integer.parseInt(ocount);
								}
								handler.sendEmptyMessage(108);
							} else {//获取数据异常，采用默认数量值
								handler.sendEmptyMessage(106);
							}
						} else {//获取数据异常，采用默认数量值
							handler.sendEmptyMessage(106);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// loginSuccess is set only in case 101, so a parse error in the login reply
					// itself always gives 103.
					if(loginSuccess){//登陆成功后数量或列表数据异常，同样跳转到主界面
						handler.sendEmptyMessage(106);
					}else{
						handler.sendEmptyMessage(103);
					}
				}
			} else {
				if(loginSuccess){//登陆成功的情况下无论如何跳转到主界面
					handler.sendEmptyMessage(106);
				}else{
					handler.sendEmptyMessage(103);
				}
			}
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper. It drives the
	 * chain 101 → count → 108 → list → 105, 106 or 107, with 104 as the shortcut when a terminal
	 * id came back.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 101:// 登录成功，查询设备数量
				// Set before the count request so that any later failure still leads to the list
				// screen.
				loginSuccess = true;
				Log.i("yuan", "case 101 !!!!!!!!!!!!!!");
				new MyAsyncTask(userName, passWord, 3).execute();
				break;
			case 102:// 登陆失败
				initToast("登录失败,请验证用户名密码正确！");
				loginBtn.setVisibility(View.VISIBLE);
				waitBar.setVisibility(View.GONE);
				loginBtn.setClickable(true);
				loginBtn.setText("登     录");
				// Unchecking the box runs its listener, which flips isRemeberPwd back to false
				// when it was true.
				pwd_input.setText("");
				remberPwd.setChecked(false);
				break;
			case 103:// 登陆请求超时，无返回结果
				initToast("登录超时,请检查网络！");
				if (loginBtn != null) {
					loginBtn.setClickable(true);
					loginBtn.setText("登     录");
					loginBtn.setVisibility(View.VISIBLE);
					waitBar.setVisibility(View.GONE);
					remberPwd.setChecked(false);
				}
				break;
			case 104:// 登录返回了终端id，保存后进入列表界面
				Log.i("yuan", "case 104 !!!!!!!!!!!!!!");
				initToast("登录成功");
				defaultImeiNoConfig = getSharedPreferences("defalutImei",
						MODE_PRIVATE);
				Editor imeiEditor = defaultImeiNoConfig.edit();
				imeiEditor.putString("username", userName);
				imeiEditor.putString("pwd", passWord);
				// imeiNo is set to the login name even in account mode. deviceCount is still its
				// earlier value here, because the count request is skipped on this path.
				imeiEditor.putString("imeiNo", userName);
				imeiEditor.putInt("deviceCount", deviceCount);
				if(terId != null && terId.length()>0){
					imeiEditor.putInt("terId", Integer.parseInt(terId));
				}
				imeiEditor.commit();
				Intent intent = new Intent(LoginActivity.this,
						DeviceListActivity3.class);// 登陆认证成功跳转到列表界面
				intent.putExtra("imeiNo", userName);
				Log.i("yuan", "case 104 !!!!!!!!!!!!!!");
				startActivity(intent);
				finish();
				break;
			case 105:// 获取设备列表成功
				Log.i("yuan", "case 105 !!!!!!!!!!!!!!");
				initToast("登录成功");
				loginInfoConfig = getSharedPreferences("loginInfo",
						MODE_PRIVATE);
				defaultImeiNoConfig = getSharedPreferences("defalutImei",
						MODE_PRIVATE);
				// IMEI mode, or account mode with a stored imeiNo, opens the list with no extras;
				// otherwise the credentials are passed with getData true. Case 106 repeats this
				// with getData false.
				if (!isChooseAccount) {// 是IMEI登录，跳转到列表界面
					Intent intent0 = new Intent(LoginActivity.this,
							DeviceListActivity3.class);// 登陆认证成功跳转到列表界面
					startActivity(intent0);
					finish();
					break;
				} else {// 账号登录
					String sharedImei = defaultImeiNoConfig.getString("imeiNo",
							"");
					if (sharedImei != null && sharedImei.length() > 0) {
						Intent intent1 = new Intent(LoginActivity.this,
								DeviceListActivity3.class);
						startActivity(intent1);
					} else {
						Intent intent2 = new Intent(LoginActivity.this,
								DeviceListActivity3.class);
						intent2.putExtra("userId", userId);
						intent2.putExtra("userName", userName);
						intent2.putExtra("pwd", passWord);
						intent2.putExtra("getData", true);
						startActivity(intent2);
					}
				}
				finish();
				break;
			case 106:// 获取设备数据失败
				initToast("登录成功,缓存数据失败！");
				loginInfoConfig = getSharedPreferences("loginInfo",
						MODE_PRIVATE);
				defaultImeiNoConfig = getSharedPreferences("defalutImei",
						MODE_PRIVATE);
				if (!isChooseAccount) {// 是IMEI登录，跳转到列表界面
					Intent intent0 = new Intent(LoginActivity.this,
							DeviceListActivity3.class);// 登陆认证成功跳转到列表界面
					startActivity(intent0);
					finish();
					break;
				} else {// 账号登录
					String sharedImei = defaultImeiNoConfig.getString("imeiNo",
							"");
					if (sharedImei != null && sharedImei.length() > 0) {
						Intent intent1 = new Intent(LoginActivity.this,
								DeviceListActivity3.class);
						startActivity(intent1);
					} else {
						Intent intent2 = new Intent(LoginActivity.this,
								DeviceListActivity3.class);
						intent2.putExtra("userId", userId);
						intent2.putExtra("userName", userName);
						intent2.putExtra("pwd", passWord);
						intent2.putExtra("getData", false);
						startActivity(intent2);
					}
				}
				finish();
				break;
			case 107: {// 设备列表数据为空
				Log.i("yuan", "case 107 !!!!!!!!!!!!!!");
				initToast("登录成功");
				// Assigns the Intent local declared in case 104; all cases of a switch share one
				// scope.
				intent = new Intent(LoginActivity.this,
						DeviceListActivity3.class);// 登陆认证成功跳转到列表界面
				intent.putExtra("nodata", true);
				startActivity(intent);
				finish();
				break;
			}
			case 108://获取了设备数量信息
				SharedPreferences preferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
				Editor editor = preferences.edit();
				// The counts are kept in loginInfo before the list request starts.
				editor.putInt("deviceCount", deviceCount);
				editor.putInt("onlineCount", onlineCount);
				editor.commit();
				new MyAsyncTask(userName, passWord, 2).execute();
				break;
			default:
				break;

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back always finishes this screen and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * With isList true it shows the saved-user list, otherwise the two mode buttons. Both forms
	 * set the outer isChooseAccount and label, and they use the same layout as the dropdown popup.
	 */
	class LoginChooseDialog extends AlertDialog {
		Button chooseAccount, chooseIMEI;// 选账号和选IMEI
		ListView myList;
		boolean isList = false;
		Context context;

		public LoginChooseDialog(Context context, int theme,boolean isList) {
			super(context, theme);
			this.context = context;
			this.isList = isList;
		}

		public LoginChooseDialog(Context context,boolean isList) {
			super(context);
			this.context = context;
			this.isList = isList;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login_dialog_style);
			chooseAccount = (Button) findViewById(R.id.choose_account);
			chooseIMEI = (Button) findViewById(R.id.choose_imei);
			if(isList){
				initListview();
			}else{
				initButton();
			}
		}

		/**
		 * Needs myList to be set first and reuses the activity's shared user cursor.
		 */
		public void initData() {
			UserAdapter userdapter = new UserAdapter(context, cursor);
			myList.setDivider(null);
			myList.setAdapter(userdapter);
		}

		public void initListview() {
			myList = (ListView) findViewById(R.id.mylist);
			myList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dismiss();
					isChooseAccount = true;
					LinearLayout layout = (LinearLayout) view;
					TextView tv1 = (TextView) layout.getChildAt(0);
					TextView tv2 = (TextView) layout.getChildAt(1);
					String status = (String) tv2.getText();
					String name = (String) tv1.getText();
					if (status != null) {
						if (status.equals("1")) {// 账号登录

							account.setText(getString(R.string.account));
							isChooseAccount = true;

						} else if (status.equals("2")) {// IMEI登录
							account.setText(getString(R.string.imei));
							isChooseAccount = false;
						}
					}
					if (name != null) {
						account_input.setText(name);
						// The 15-digit rule runs after the row's stored type, so the name decides
						// the final mode.
						if(timeUtil.isNumeric(name)&&name.length()==15){//IMEI状态
							manualChooseAccout(1);
						}else{
							manualChooseAccout(0);
						}
					}
				}

			});
			chooseAccount.setVisibility(View.GONE);
			chooseIMEI.setVisibility(View.GONE);
			myList.setVisibility(View.VISIBLE);
			initData();
		}

		public void initButton() {
			this.chooseAccount.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					isChooseAccount = true;
					account.setText(getString(R.string.account));
				}
			});
			this.chooseIMEI.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					isChooseAccount = false;
					account.setText(getString(R.string.imei));
				}
			});

		}
	}
	
	/**
	 * 0 selects account and 1 selects IMEI; any other value only marks the mode as set without
	 * changing it.
	 */
	public void manualChooseAccout(int status){
		isSetStatus = true;
		if(status == 0){
			isChooseAccount = true;
			account.setText(getString(R.string.account));
		}else if(status ==1){
			isChooseAccount = false;
			account.setText(getString(R.string.imei));
		}
	}
}
