/*
 * Main menu for one selected tracking device: it reads the device and login data from shared
 * preferences, wires every menu image to one click handler, and either opens another screen or
 * shows a small dialog that changes a device setting. Every network call goes through the inner
 * MyAsyncTask2, whose integer type chooses both the remote method in doInBackground and the
 * reaction in onPostExecute. Two tasks start at creation: type 5 fills TagList, which the setting
 * dialogs read to preset their controls, and type 8 fills results, which the map buttons pass on.
 * A successful setting change starts a new type 5 task so TagList stays current. The fields
 * dialog, showRelative and showTitle are shared between the most recently built dialog and the
 * task callbacks.
 */
package com.prinefen.pononline.baidu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.device.DeviceInfoActivity;
import com.prinefen.pononline.baidu.device.Tag;
import com.prinefen.pononline.baidu.flingpage.DefinedScrollView;
import com.prinefen.pononline.baidu.login.LoginActivity;
import com.prinefen.pononline.baidu.setting.SettingActivity;
import com.prinefen.pononline.baidu.setting.WarnMessageActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so a single onClick, switching on the view id, serves every
 * menu image and the back button in the title bar.
 */
public class MenueActivity extends BaseActivity implements OnClickListener {
	private InputStream pageNowStream, pageStream;
	private ImageView page0, page1,car;
	/**
	 * Filled from the defalutImei preferences in initData, each defaulting to an empty string when
	 * its key is missing; the trajectory button passes TerName, Lat and Lon on to
	 * PlaybackActivity.
	 */
	private String imeiNo,TerName = "",Lon = "",Lat = "";
	private LinearLayout Liner1_1, Liner1_2, Liner1_3, Liner1_4, Liner1_5,
	        Liner1_6, Liner1_7, Liner1_8, Liner1_9, Liner1_10, Liner1_11,
	        Liner1_12, Liner1_13, Liner1_14, Liner1_15, Liner1_16, Liner1_17,
	        Liner1_18, Liner1_19, Liner1_20;
	private ImageButton left_btn, right_btn;
	private TextView middle_txt,poptxt;
	/**
	 * Tip area and tip text of whichever dialog was built last; every dialog case reassigns them,
	 * and the task callbacks for types 2, 4 and 6 write into them, so they always refer to the
	 * latest dialog.
	 */
	private RelativeLayout showRelative; 
	private TextView showTitle;// 弹框提示显示
	

	// 配置文件
	private SharedPreferences defaultImeiNoConfig;
	private LinearLayout mLinearLayout;

	/**
	 * Credentials from the loginInfo preferences; most MyAsyncTask2 requests send userName and
	 * passWord, and a successful password change replaces passWord in place.
	 */
	private String userName, passWord,userId;
	// 创建控件的实例
	private ImageView bag_warn, last_location, trajectorys, bus, ele_fences,
	        defined, user_change, device_list, mp_lanya, my_id, change_pwd,
	        change_name, contatc_us, function_introduce,
	        device_detail, walkings, police_content, people_set,
	        base_set, search_ro, reallocation, reset_fac;
	private LayoutInflater inflater;
	/**
	 * Device configuration parsed from the last type 5 reply; the mp_lanya, defined, bag_warn and
	 * people_set dialogs scan it by tag name to preset their controls, and it stays empty until
	 * the first reply arrives.
	 */
	private List<Tag> TagList = new ArrayList<Tag>();
	private DefinedScrollView scrollView;
	private String cityName = "";

	private Map map = new HashMap();

	private LinearLayout.LayoutParams param;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flingpage);
		initData();
		initView();
		initView1();

	}

	/**
	 * Reads both preference files first and only then starts the startup tasks, because those
	 * tasks read imeiNo, userName and passWord from the outer fields when they run.
	 */
	private void initData() {
		defaultImeiNoConfig = getSharedPreferences("defalutImei", MODE_PRIVATE);
		SharedPreferences config;
		config = getSharedPreferences("loginInfo", MODE_PRIVATE);
		imeiNo = defaultImeiNoConfig.getString("imeiNo", "");
		 TerName = defaultImeiNoConfig.getString("TerName", "");
		 Lon=defaultImeiNoConfig.getString("Lon", "");
		 Lat=defaultImeiNoConfig.getString("Lat", "");
		 // terId defaults to 0 when absent and is sent only by the type 1 rename request.
		 terId=defaultImeiNoConfig.getInt("terId", 0);
		passWord = config.getString("password", "");
		userName = config.getString("username", "");
		userId = config.getString("userId", "");
		 // Type 5 loads the tag list and type 8 the last known location; the two run
		 // independently, so either reply can arrive first, and a dialog opened before type 5
		 // returns shows unchecked or empty controls.
		 new MyAsyncTask2(5, "").execute();
		 new MyAsyncTask2(8,"").execute();
	}

	private void initView() {
		middle_txt = (TextView) findViewById(R.id.middle_txt);
		// With no device selected the title keeps the text from the layout.
		if (!imeiNo.equals("")) {
			middle_txt.setText("设备号:" + imeiNo);
		}
		// 指定第一个按钮事件
		user_change = (ImageView) findViewById(R.id.user_change);
		// 第二个
		reallocation = (ImageView) findViewById(R.id.reallocation);
		// 第三个
		mp_lanya = (ImageView) findViewById(R.id.mp_lanya);
		// 第四个
		defined = (ImageView) findViewById(R.id.defined);
		// 第五个
		bag_warn = (ImageView) findViewById(R.id.bag_warn);
		// 第六个
		walkings = (ImageView) findViewById(R.id.walkings);
		// 第七个
		bus = (ImageView) findViewById(R.id.bus);
		// 第八个
		car= (ImageView) findViewById(R.id.car);
		// 第九个
		ele_fences = (ImageView) findViewById(R.id.ele_fences);
		 //第十个
		trajectorys= (ImageView) findViewById(R.id.trajectorys);
		// 第十一个
		last_location = (ImageView) findViewById(R.id.last_location);
		// 第十二个
		police_content = (ImageView) findViewById(R.id.police_content);
		// 第十三个
		base_set = (ImageView) findViewById(R.id.base_set);
		// 第十四个
		device_detail = (ImageView) findViewById(R.id.device_detail);
		// 第十五个
		device_list = (ImageView) findViewById(R.id.device_list);
		// 第十六个
		my_id = (ImageView) findViewById(R.id.my_id);
		// 第十七个
		people_set = (ImageView) findViewById(R.id.people_set);

		//修改密码
		change_pwd = (ImageView) findViewById(R.id.change_pwd);
		//修改名称
		change_name = (ImageView) findViewById(R.id.change_name);
		//恢复出厂
		reset_fac= (ImageView) findViewById(R.id.reset_fac);
		// Same order as the drawable ids in changeImage; every entry must be non-null, so each id
		// looked up above has to exist in activity_flingpage or setOnClickListener throws.
		ImageView[] btn = new ImageView[] { user_change, reallocation, mp_lanya,
		        defined, bag_warn, walkings, bus,car, ele_fences,trajectorys, last_location,
		        police_content, base_set, device_detail, device_list, my_id,
		        people_set, change_pwd, change_name,reset_fac };
		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
		}

		// 标题栏
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		// The left title button becomes a back arrow and is handled by the left_btn case of
		// onClick, which finishes this activity.
		left_btn.setImageDrawable(this.getResources().getDrawable(
		        R.drawable.back_btn));
		left_btn.setOnClickListener(this);
		right_btn = (ImageButton) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
	}

	/**
	 * Registers the three remaining buttons, which only open static screens and need no device
	 * data.
	 */
	private void initView1() {
		function_introduce = (ImageView) findViewById(R.id.function_introduce);
		search_ro = (ImageView) findViewById(R.id.search_ro);
		contatc_us = (ImageView) findViewById(R.id.contatc_us);
		function_introduce.setOnClickListener(this);
		search_ro.setOnClickListener(this);
		contatc_us.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void changeImage() {
		// Lists the drawables in the same order as the btn array in initView, one per menu button.
		int[] imageIds = new int[] { R.drawable.user_change,
		        R.drawable.reallocation, R.drawable.mp_lanya,
		        R.drawable.defined, R.drawable.bag_warn, R.drawable.walkings,
		        R.drawable.bus,R.drawable.car, R.drawable.ele_fence, R.drawable.trajectorys,
		        R.drawable.last_location, R.drawable.police_content,
		        R.drawable.base_set, R.drawable.device_detail,
		        R.drawable.device_list, R.drawable.my_id, R.drawable.people_set,
		        R.drawable.change_pwd, R.drawable.change_name,R.drawable.reset_fac };
	}

	// 设置当前页
	private void setCurPage(int curNum) {
		// Opens both indicator images fresh on every call because decoding consumes a stream;
		// curNum 0 becomes case 1 and marks page0 as current, any other value marks page1.
		pageNowStream = this.getResources().openRawResource(
		        R.drawable.page_now);
		pageStream = this.getResources().openRawResource(R.drawable.page);
		switch (curNum + 1) {
		case 1:
			page0.setImageBitmap(BitmapFactory.decodeStream(pageNowStream));
			page1.setImageBitmap(BitmapFactory.decodeStream(pageStream));

			break;
		default:
			page0.setImageBitmap(BitmapFactory.decodeStream(pageStream));
			page1.setImageBitmap(BitmapFactory.decodeStream(pageNowStream));
			break;
		}
	}

	/**
	 * Raw reply of the type 8 request, null until it arrives; the map buttons forward it as
	 * mapResult, so pressing one before the reply forwards null.
	 */
	private String results = null;// 全局位置信息
	/**
	 * Read from preferences in initData and sent with the rename request.
	 */
	private int terId;

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each case either starts another activity or builds a MyDialog; dialog is a field, so
		// every dialog case overwrites it and the button handlers dismiss whatever it references
		// when they run.
		switch (v.getId()) {
		case R.id.last_location:
			// 获取最后位置,在地图中显示
			Intent intentFollw4 = new Intent(MenueActivity.this,
			        BaiduMapActivity.class);
			// All five map buttons open BaiduMapActivity with the same mapResult and differ only
			// in the GoOrder extra.
			intentFollw4.putExtra("mapResult", results);
			intentFollw4.putExtra("GoOrder", "LastLocation");// 传递按钮的指令
			startActivity(intentFollw4);
			break;
		case R.id.user_change:// 账号切换
			// Confirming here only dismisses and calls closeAccount; nothing is sent to the
			// server.
			dialog = new MyDialog(MenueActivity.this);
			dialog.setContentView(R.layout.modify_user_layout);
			setDialogSize(dialog);
			Button cancleBtn11 = (Button) dialog
					.findViewById(R.id.mp_dialog_cancel_btn);
			Button okBtn11 = (Button) dialog
					.findViewById(R.id.mp_dialog_ok_btn);
			showRelative = (RelativeLayout) dialog.findViewById(R.id.window);
			showTitle = (TextView) dialog.findViewById(R.id.poptxt);
			okBtn11.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 清除当前账号密码
					closeAccount();
				}
			});
			cancleBtn11.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.reallocation:
			// 重新获取定位,在地图中显示
			Intent intentFollw = new Intent(MenueActivity.this,
			        BaiduMapActivity.class);
			intentFollw.putExtra("mapResult", results);
			intentFollw.putExtra("GoOrder", "RealLocation");// 传递按钮的指令
			startActivity(intentFollw);
			break;
		case R.id.mp_lanya:// 蓝牙设置
			// 获得数据
			dialog = new MyDialog(MenueActivity.this);
			dialog.setContentView(R.layout.modify_lanya_layout);
			setDialogSize(dialog);
			Button cancleBtn1 = (Button) dialog
			        .findViewById(R.id.mp_dialog_cancel_btn);
			Button okBtn1 = (Button) dialog.findViewById(R.id.mp_dialog_ok_btn);
			final CheckBox lanya_kg = (CheckBox) dialog.findViewById(R.id.lanya_kg);
			showRelative = (RelativeLayout) dialog.findViewById(R.id.window);
			showTitle = (TextView) dialog.findViewById(R.id.poptxt);
			// The tip area starts hidden; the checked-change listener below shows it with a hint
			// each time the box is toggled.
			showRelative.setVisibility(View.GONE);
			// Presets the box from TagList; if the list is still empty or holds no matching tag
			// with value 1, the box stays unchecked.
			for (Tag tag : TagList) {
				if (tag.getTagName().equals("蓝牙连接开关")
				        && "1".equals(tag.getTagValue())) {
					lanya_kg.setChecked(true);
				}
			}
			okBtn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRelative.setVisibility(View.INVISIBLE);
					boolean flag = lanya_kg.isChecked();
					// For a checked box f is 1, so TagValue is 1 and the command text ends in
					// (8,1)#; this JSON is already wrapped in an array, which is why the type 2
					// request passes it on unchanged.
					String f = flag == true ? "1" : "0";
					final String info = "[{\"ImeiNo\":\"" + imeiNo
					        + "\",\"TagValue\":\"" + f
					        + "\",\"TagCode\":\"1078\",\"CmdValue\":\"*MG2011BD(8,"
					        + f + ")#\"}]";
					// switchOn carries the requested state so onPostExecute can choose the
					// matching success or failure text.
					new MyAsyncTask2(2, info, flag).execute();
					dialog.dismiss();
				}
			});
			cancleBtn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The listener is attached after the preset loop, so presetting the box from TagList
			// does not pop up a hint.
			lanya_kg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
				        boolean isChecked) {
					if (isChecked) {
						showRelative.setVisibility(View.VISIBLE);
						showTitle.setText("主人外出,记得打开我哟!");
					} else {
						showTitle.setText("外出归来,要记得关上我!");
						showRelative.setVisibility(View.VISIBLE);
					}
				}
			});
			dialog.show();
			break;
		case R.id.defined:// 设防
			dialog = new MyDialog(MenueActivity.this);
			dialog.setContentView(R.layout.modify_fangyu_layout);
			setDialogSize(dialog);
			Button cancleBtn3 = (Button) dialog
			        .findViewById(R.id.mp_dialog_cancel_btn);
			Button okBtn3 = (Button) dialog.findViewById(R.id.mp_dialog_ok_btn);
			// This layout reuses the lanya_kg id for its switch, so the lookup matches the other
			// switch dialogs.
			final CheckBox xiangbaosf_kg = (CheckBox) dialog.findViewById(R.id.lanya_kg);
			showRelative = (RelativeLayout) dialog.findViewById(R.id.window);
			showTitle = (TextView) dialog.findViewById(R.id.poptxt);
			showRelative.setVisibility(View.GONE);
			for (Tag tag : TagList) {
				if (tag.getTagName().equals("远程撤防和设防")
				        && "1".equals(tag.getTagValue())) {
					xiangbaosf_kg.setChecked(true);
				}
			}
			okBtn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRelative.setVisibility(View.INVISIBLE);
					boolean flag = xiangbaosf_kg.isChecked();
					String f = flag == true ? "1" : "0";// 判断开关
					// Unlike the mp_lanya and bag_warn cases this JSON is a single object; the
					// type 4 request adds the surrounding brackets.
					final String info = "{\"ImeiNo\":\"" + imeiNo
					        + "\",\"TagValue\":\"" + f
					        + "\",\"TagCode\":\"1061\",\"CmdValue\":\"*MG2001BD(4,"
					        + f + ")#\"}";
					new MyAsyncTask2(4, info, flag).execute();
					dialog.dismiss();
				}
			});
			cancleBtn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// The listener is attached after show but still after the preset loop, so presetting
			// shows no hint here either.
			xiangbaosf_kg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
				        boolean isChecked) {
					if (isChecked) {
						showRelative.setVisibility(View.VISIBLE);
						showTitle.setText("主人回家,记得撤防哟!");
					} else {
						showTitle.setText("主人外出,记得设防哟!");
						showRelative.setVisibility(View.VISIBLE);
					}
				}
			});
			break;
		case R.id.bag_warn:// 紧急模式
			dialog = new MyDialog(MenueActivity.this);
			dialog.setContentView(R.layout.modify_jingji_layout);
			setDialogSize(dialog);
			Button cancleBtn2 = (Button) dialog
			        .findViewById(R.id.mp_dialog_cancel_btn);
			Button okBtn2 = (Button) dialog.findViewById(R.id.mp_dialog_ok_btn);
			final CheckBox xiangbao_kg = (CheckBox) dialog.findViewById(R.id.lanya_kg);
			showRelative = (RelativeLayout) dialog.findViewById(R.id.window);
			showTitle = (TextView) dialog.findViewById(R.id.poptxt);
			showRelative.setVisibility(View.GONE);
			for (Tag tag : TagList) {
				if (tag.getTagName().equals("紧急模式开关")
				        && "1".equals(tag.getTagValue())) {
					xiangbao_kg.setChecked(true);
				}
			}
			okBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRelative.setVisibility(View.INVISIBLE);
					boolean flag = xiangbao_kg.isChecked();
					String f = flag == true ? "1" : "0";
					// Built as a one-element array like the mp_lanya case; only the tag code and
					// the first number in the command differ.
					final String info = "[{\"ImeiNo\":\"" + imeiNo
					        +"\",\"TagValue\":\""
					        + f
					        + "\",\"TagCode\":\"1080\",\"CmdValue\":\"*MG2011BD(9,"
					        + f + ")#\"}]";
					new MyAsyncTask2(6, info, flag).execute();
					dialog.dismiss();
				}
			});
			cancleBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			xiangbao_kg
			        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
				        @Override
				        public void onCheckedChanged(CompoundButton buttonView,
				                boolean isChecked) {
					        if (isChecked) {
						        showRelative.setVisibility(View.VISIBLE);
						        showTitle.setText("立即开启报警,箱包蜂鸣报警!");
					        } else {
						        showRelative.setVisibility(View.VISIBLE);
						        showTitle.setText("立即关闭报警,消除箱包蜂鸣!");
					        }
				        }
			        });

			dialog.show();
			break;
		case R.id.walkings:// 步行定位
			Intent intentFollw1 = new Intent(MenueActivity.this,
			        BaiduMapActivity.class);
			intentFollw1.putExtra("mapResult", results);
			intentFollw1.putExtra("GoOrder", "WalkLocation");// 传递按钮的指令
			startActivity(intentFollw1);

			break;
		case R.id.bus:// 公交定位
			Intent intentFollw2 = new Intent(MenueActivity.this,
			        BaiduMapActivity.class);
			intentFollw2.putExtra("mapResult", results);
			intentFollw2.putExtra("GoOrder", "BusLocation");// 传递按钮的指令
			startActivity(intentFollw2);
			break;
		case R.id.car:// 驾车定位
			Intent intentFollw3 = new Intent(MenueActivity.this,
			        BaiduMapActivity.class);
			intentFollw3.putExtra("mapResult", results);
			intentFollw3.putExtra("GoOrder", "CarLocation");// 传递按钮的指令
			startActivity(intentFollw3);
			break;
		case R.id.ele_fences:
			//设备号长度大于10时,可以使用
			if (imeiNo.length()>10) {
				intent = new Intent(this, ElectronicFenceActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("pwd", passWord);
				startActivity(intent);
			}else{
				Toast.makeText(this, "请先选择设备", Toast.LENGTH_SHORT).show();
			}
			break;
			// 轨迹回放
			case R.id.trajectorys:
			    intent = new Intent(this, PlaybackActivity.class);
			    // Falls back to imeiNo as the display name when no terminal name is stored;
			    // latitude and longitude go as strings and may be empty.
			    if(TerName!=null&&!TerName.equals("")){
			    	intent.putExtra("TerName", TerName);
			    }else{
			    	intent.putExtra("TerName", imeiNo);
			    }
				intent.putExtra("latitude", ""+Lat);
				intent.putExtra("longitude", ""+Lon);
				startActivity(intent);
				break;
		case R.id.police_content:// 预警信息
			intent = new Intent(this, WarnMessageActivity.class);
			intent.putExtra("userName", userName);
			intent.putExtra("passWord", passWord);
			intent.putExtra("imeiNo", imeiNo);
			startActivity(intent);
			break;
		case R.id.base_set:// 系统功能设置
			intent = new Intent(this, SettingActivity.class);
			intent.putExtra("userName", userName);
			intent.putExtra("passWord", passWord);
			startActivity(intent);
			break;
		case R.id.device_detail:// 设备资料
			intent = new Intent(this, DeviceInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.device_list:
			finish();
		case R.id.left_btn:
			finish();
			break;
		case R.id.my_id:// 我的信息
			intent = new Intent(this, MyMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.people_set:// 监护人设置
			dialog = new MyDialog(MenueActivity.this);
			dialog.setContentView(R.layout.modify_jianhu_layout);
			Button cancleBtn4 = (Button) dialog
			        .findViewById(R.id.mp_dialog_cancel_btn);
			Button okBtn4 = (Button) dialog.findViewById(R.id.mp_dialog_ok_btn);
			final EditText old_jianhu_input = (EditText) dialog
			        .findViewById(R.id.old_jianhu_input);
			// Shows the stored guardian number only when its tag value is longer than five
			// characters; shorter values leave the field empty.
			for (Tag tag : TagList) {
				if (tag.getTagName().equals("设置主号")
				        && tag.getTagValue().length() > 5) {
					old_jianhu_input.setText(tag.getTagValue());
				}
			}
			final TextView tipInput4 = (TextView) dialog
			        .findViewById(R.id.mp_tag_tip);
			// 确定按钮事件
			okBtn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 提交1次电话号码
					String phone_temp = old_jianhu_input.getText().toString().trim();
					// 1,判断长度
					if (phone_temp.trim().length() == 11) {
						tipInput4.setText("");
						// The command puts the number directly after the 1 inside the parentheses
						// with no separator; the type 3 request wraps this object in brackets.
						final String info = "{\"ImeiNo\":\"" + imeiNo
						        + "\",\"TagValue\":\"" + phone_temp
						        + "\",\"TagCode\":\"1001\",\"CmdValue\":\"*MG2011AA(1"
						        + phone_temp + ")#\"}";
						new MyAsyncTask2(3, info).execute();
						dialog.dismiss();
					} else {
						tipInput4.setText("请输入11位监护人号码");
					}

				}
			});
			cancleBtn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.change_pwd:// 修改密码
			// Built with the dialog style and, unlike most other dialogs here, not repositioned by
			// setDialogSize.
			dialog = new MyDialog(MenueActivity.this,R.style.dialog);
			
			dialog.setContentView(R.layout.modify_pwd_layout);
			LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.mp_content);
			LinearLayout layout1 = (LinearLayout) dialog.findViewById(R.id.pwd_btn_layout);
			//密码修改状态
			final TextView repwd_status = (TextView) dialog.findViewById(R.id.repwd_status);
			final EditText old_pwd_input = (EditText) dialog.findViewById(R.id.old_pwd_input);
			final EditText new_pwd_input = (EditText) dialog.findViewById(R.id.new_pwd_input);
			final EditText renew_pwd_input = (EditText) dialog.findViewById(R.id.renew_pwd_input);
			final TextView tipInput5 = (TextView) dialog.findViewById(R.id.mp_tag_tip);
			final ProgressBar load_pwd_bar = (ProgressBar) dialog.findViewById(R.id.load_pwd_bar);
			LinearLayout layout2 = (LinearLayout) dialog.findViewById(R.id.progree_layout);
			//取消按钮
			Button cancleBtn5 = (Button) dialog.findViewById(R.id.mp_dialog_cancel_btn);
			//确定按钮
			Button okBtn5 = (Button) dialog.findViewById(R.id.mp_dialog_ok_btn);
			//取消修改密码触发事件
			cancleBtn5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			//确定修改密码后判断该密码是否合法，并请求更改服务
			okBtn5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Concatenating with an empty string turns each Editable into a String.
					String opwd_temp=""+old_pwd_input.getText();
					String rpwd_temp =""+ renew_pwd_input.getText();
					String npwd_temp = ""+new_pwd_input.getText();
					boolean isReady = true;
							// 1.判断新密码不能为空
							if (npwd_temp.equals("")) {
								tipInput5.setText("");
								tipInput5.setText(tipInput5.getText()+ "提示：新密码不能为空！");
								// 清空确认密码
								renew_pwd_input.setText("");
								isReady = false;
								// 2.判断新密码不能小于六位数
							} else if (npwd_temp.length() < 6) {
								tipInput5.setText("");
								tipInput5.setText( tipInput5.getText()
										+ "提示：新密码不能少于六位！");
								// 清空确认密码
								renew_pwd_input.setText("");
								isReady = false;

							} else if (rpwd_temp == null
									|| npwd_temp == null
									|| !(npwd_temp.equals(rpwd_temp))) {
								tipInput5.setText("");
								tipInput5.setText( tipInput5.getText()
										+ "提示：密码与确认密码不符，请重新输入！");
								// 清空确认密码
								renew_pwd_input.setText("");
								isReady = false;
							}
							// The old password is not compared locally; the server decides, and
							// the type 7 callback reports the outcome by toast.
							if(isReady){
								dialog.dismiss();
								// Argument order is old, new, type, matching the String, String,
								// int constructor.
								new MyAsyncTask2(opwd_temp,npwd_temp,7).execute();
							}
						}
			});

			dialog.show();
			break;
		case R.id.change_name:// 修改名称
			dialog = new MyDialog(MenueActivity.this);
			dialog.setContentView(R.layout.modify_name_layout);
			Button cancleBtn = (Button) dialog
			        .findViewById(R.id.mp_dialog_cancel_btn);
			Button okBtn = (Button) dialog.findViewById(R.id.mp_dialog_ok_btn);
			final EditText old_name_input = (EditText) dialog.findViewById(R.id.old_name_input);
			final TextView tipInput1 = (TextView) dialog.findViewById(R.id.mp_tag_tip);
			// 确定按钮事件
			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name_temp = old_name_input.getText().toString();
					// A name made only of spaces is rejected, but an accepted name is sent
					// untrimmed.
					if (name_temp.trim().length() == 0) {
						tipInput1.setText("请输入设备名称");
					} else {
						tipInput1.setText("");
						dialog.dismiss();
						new MyAsyncTask2(1, name_temp).execute();
					}

				}
			});
			cancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
			case R.id.reset_fac://出厂设置
				dialog = new MyDialog(MenueActivity.this);
				dialog.setContentView(R.layout.modify_factory_layout);
				setDialogSize(dialog);
				final Button cancleBtn6 = (Button) dialog
						.findViewById(R.id.mp_dialog_cancel_btn);
				Button okBtn6 = (Button) dialog.findViewById(R.id.mp_dialog_ok_btn);

				// 确定按钮事件
				okBtn6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Sends the fixed value 88888888 both as TagValue and inside the command;
						// the int literal is appended as its decimal text, so both places read the
						// same.
						final String info = "{\"ImeiNo\":\"" + imeiNo
						        + "\",\"TagValue\":\"88888888\",\"TagCode\":\"1081\",\"CmdValue\":\"*MG2011AH(P2,0,"
						        + 88888888 + ")#\"}";
						new MyAsyncTask2(9, info).execute();
					}
				});
				cancleBtn6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				


				break;
		case R.id.function_introduce:
			Intent intent7 = new Intent(this, FunctionInrActivity.class);
			startActivity(intent7);
			break;
		case R.id.search_ro:
			Intent intent_search = new Intent(this,
			        SearchAroundActivity.class);
			startActivity(intent_search);
			break;
		case R.id.contatc_us:
			Intent intent8 = new Intent(this, ContactUsActivity.class);
			startActivity(intent8);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears only the stored password and leaves every other key in loginInfo as it is; the flags
	 * empty the task so back navigation from the login screen cannot return here, and finish ends
	 * this instance.
	 */
	public void closeAccount() {
		// 清空仅有的密码
		SharedPreferences config;
		config = getSharedPreferences("loginInfo", MODE_PRIVATE);
		SharedPreferences.Editor logineditor = config.edit();
		logineditor.putString("password", "");
		// commit writes synchronously, so the cleared password is stored before LoginActivity
		// starts.
		logineditor.commit();
		// 跳转到登录界面
		Intent intent=new Intent(this,LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Anchors the dialog to the top-left corner, offsets it by a seventh of the screen in each
	 * direction and turns off dimming behind it; on a 1080 by 1920 display integer division gives
	 * x 154 and y 274.
	 */
	private void setDialogSize(Dialog dg) {
		Window dialogWindow = dg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    dialogWindow.setGravity(Gravity.LEFT|Gravity.TOP);
	    WindowManager wm = (WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        lp.x = width/7;
        lp.y = height/7;
        dialogWindow.setAttributes(lp);
	}

	

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Drops the references to the two indicator streams opened by setCurPage.
	    pageNowStream = null;
	    pageStream = null;
    }


	/**
	 * Performs one remote call chosen by type: 1 rename, 2 Bluetooth switch, 3 guardian number, 4
	 * arm or disarm, 5 read tags, 6 emergency switch, 7 password change, 8 last location, 9
	 * factory reset. As an inner class it reads and writes the activity's fields directly, and a
	 * fresh instance is created for every call because an AsyncTask runs only once.
	 */
	public class MyAsyncTask2 extends AsyncTask<String, String, String> {
		/**
		 * Selects the branch in both doInBackground and onPostExecute; a value outside 1 to 9
		 * sends nothing and shows nothing.
		 */
		int type;
		/**
		 * Requested switch state for types 2, 4 and 6, used only to choose the message text.
		 */
		private boolean switchOn;
		int defined;
		/**
		 * value holds the JSON tag text or the new device name; old and newpwd are set only by the
		 * password constructor and otherwise stay empty.
		 */
		private String value, old = "",newpwd="";

		public MyAsyncTask2(int type, String value) {
			this.type = type;
			this.value = value;
		}

		public MyAsyncTask2(int type, String value,int defined) {
			this.type = type;
			this.value = value;
			this.defined = defined;
		}

		public MyAsyncTask2(int type, String value, boolean switchOn) {
			this.type = type;
			this.value = value;
			this.switchOn = switchOn;
		}

		public MyAsyncTask2(int type, boolean switchOn) {
			this.type = type;
			this.switchOn = switchOn;
		}
		
		/**
		 * Taking type last gives this constructor a signature distinct from the ones that start
		 * with an int.
		 */
		public MyAsyncTask2(String oldpwd, String newpwd, int type) {
			this.old=oldpwd;
			this.newpwd=newpwd;
			this.type=type;
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays null for an unknown type, which onPostExecute then ignores.
			String result = null;
			Log.e("lgs--i-", "i--->" + type);

				// Types 2, 3, 4, 6 and 9 all call SetTerTag with flag 1 and differ only in
				// tagInfo; types 3, 4 and 9 add array brackets around value, while types 2 and 6
				// receive value already bracketed.
				HashMap<String, String> map = new HashMap<String, String>();
				// 设置设备名称
				if (type == 1) {
					map.put("userName", userName);
					map.put("passWord", passWord);
					map.put("terId", terId + "");
					map.put("terName", value);
					result = webService.getRemoteInfo("EditTerName", map);

					// 蓝牙开关
				} else if (type == 2) {
					map.put("userName", userName);
					map.put("passWord", passWord);
					map.put("tagInfo", value);
					map.put("flag", "1");
					result = webService.getRemoteInfo("SetTerTag", map);

					// 监护人号码设置
				} else if (type == 3) {
					map.put("userName", userName);
					map.put("passWord", passWord);
					map.put("tagInfo", "[" + value + "]");
					map.put("flag", "1");
					result = webService.getRemoteInfo("SetTerTag", map);

					// 箱包设防/撤防
				} else if (type == 4) {
					map.put("userName", userName);
					map.put("passWord", passWord);
					map.put("tagInfo", "[" + value + "]");
					map.put("flag", "1");
					result = webService.getRemoteInfo("SetTerTag", map);

					// 获取配置信息
				} else if (type == 5) {
					map.put("userName", userName);
					map.put("passWord", passWord);
					map.put("imeiNo", imeiNo);
					// The tag request always sends terTypeId 35, whatever device imeiNo names.
					map.put("terTypeId", "35");
					result = webService.getRemoteInfo("GetTerTags", map);

					// 紧急模式开关
				} else if (type == 6) {
					map.put("userName", userName);
					map.put("passWord", passWord);
					map.put("tagInfo", value);
					map.put("flag", "1");
					result = webService.getRemoteInfo("SetTerTag", map);

				} else if (type == 7) {
					// 更改密码
					map.put("userName", userName);
					map.put("newPassWord", newpwd);
					map.put("oldPassWord",old);
					map.put("userId", userId);
					result = webService.getRemoteInfo("UpdatePassWord", map);
					// 获取历史位置信息
				} else if (type == 8) {
					map.put("userName", userName);
					map.put("imeiNo", imeiNo);
					map.put("passWord", passWord);
					result = webService.getRemoteInfo("GetTerLocation", map);
				} else if (type == 9) {
					//恢复出厂设置
					map.put("userName", userName);
				    map.put("passWord", passWord);
					map.put("tagInfo", "[" + value + "]");
					map.put("flag", "1");
					result = webService.getRemoteInfo("SetTerTag", map);
				}
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so it may touch views and fields; any exception, including
			// calling contains on a null result, is caught by the outer catch, printed, and no
			// toast appears.
			super.onPostExecute(result);
			 Log.e("lgs--MyAsyncTask2-", "头部打印" + result);
			try {
				// 修改设备名称
				if (type == 1) {
					// Success is judged by the reply containing the substring 成功 anywhere, the
					// same test every setting type uses.
					if (result.contains("成功")) {
						initToast("设备名称修改成功");
					} else {
						initToast("设备名称修改失败");
					}

					// 蓝牙开关
				} else if (type == 2) {
					// After a success a new type 5 task reloads TagList, so the next dialog
					// presets the switch to the new state; after a failure TagList is left as it
					// was.
					if (switchOn) {
						if (result.contains("成功")) {
							initToast("蓝牙开启成功");
							showTitle.setText("您已成功开启,不要忘了把我与您手机蓝牙对接!");
							showRelative.setVisibility(View.VISIBLE);
							new MyAsyncTask2(5, "").execute();
						} else {
							initToast("蓝牙开启失败");
							showTitle.setText("开启失败肋!");
							showRelative.setVisibility(View.VISIBLE);
						}
					} else {
						if (result.contains("成功")) {
							initToast("蓝牙关闭成功");
							showTitle.setText("您关闭成功!");
							showRelative.setVisibility(View.VISIBLE);
							// 重新获取最新的配置信息
							new MyAsyncTask2(5, "").execute();
						} else {
							initToast("蓝牙关闭失败");
							showTitle.setText("关闭失败肋!");
							showRelative.setVisibility(View.VISIBLE);
						}
					}

					// 监护人号码设置
				} else if (type == 3) {
					if (result.contains("成功")) {
						initToast("监护人号码设置成功");
						new MyAsyncTask2(5, "").execute();
					} else {
						initToast("监护人号码设置失败");
					}

					// 设防
				} else if (type == 4) {
					if (switchOn) {
						if (result.contains("成功")) {
							showTitle.setText("您设防成功!");
							showRelative.setVisibility(View.VISIBLE);
							initToast("您设防成功!");
							new MyAsyncTask2(5, "").execute();
						} else {
							showTitle.setText("设防失败肋!");
							initToast("设防失败肋!");
							showRelative.setVisibility(View.VISIBLE);
						}
					} else {
						if (result.contains("成功")) {
							showTitle.setText("您撤防成功!");
							showRelative.setVisibility(View.VISIBLE);
							initToast("您撤防成功!");
							new MyAsyncTask2(5, "").execute();
						} else {
							showTitle.setText("撤防失败肋!");
							initToast("撤防失败肋!");
							showRelative.setVisibility(View.VISIBLE);
						}
					}

				} else if (type == 5) {
					// 解析配置信息
				       	Log.e("lgs--BaiduMap --Res", result);
						// A reply of one character or less leaves TagList untouched; otherwise the
						// list is cleared and rebuilt, so a JSON error midway leaves only the tags
						// parsed so far.
						if (result != null && result.length() > 1) {
							JSONArray array = new JSONArray(result);
							// 用最新的配置信息替换旧数据
							TagList.clear();
							for (int i = 0; i < array.length(); i++) {
								// Each element needs TagName, TerTagId, TagValue and TagCode;
								// getString throws on a missing key and ends the parse at that
								// element.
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
								TagList.add(tag);
							}
						}
					
				} else if (type == 6) // 紧急模式开关
				{
					if (switchOn) {
						if (result.contains("成功")) {
							showTitle.setText("开启成功,小偷你跑不了啦!");
							showRelative.setVisibility(View.VISIBLE);
							initToast("开启成功,小偷你跑不了啦!");
							new MyAsyncTask2(5, "").execute();
						} else {
							showTitle.setText("开启失败肋!");
							showRelative.setVisibility(View.VISIBLE);
							initToast("开启失败肋!");
						}
					} else {
						if (result.contains("成功")) {
							showTitle.setText("哈哈..你在这里!");
							showRelative.setVisibility(View.VISIBLE);
							initToast("关闭报警成功肋!");
							new MyAsyncTask2(5, "").execute();
						} else {
							showTitle.setText("关闭失败肋!");
							showRelative.setVisibility(View.VISIBLE);
							initToast("关闭报警失败肋!");
						}
					}

				} else if (type == 7) {
					// 密码修改
					if (result.contains("成功")) {
						initToast("密码修改成功");
						// 之后的请求和其他界面都用新密码
						passWord = newpwd;
						getSharedPreferences("loginInfo", MODE_PRIVATE).edit().putString("password", passWord).commit();
						defaultImeiNoConfig.edit().putString("pwd", passWord).commit();
					} else {
						initToast("密码修改失败");
					}
				} else if (type == 8) {
					try {
						// An empty reply leaves results unchanged and shows a toast; any non-empty
						// reply, even an error text, is stored and later forwarded to the map
						// screen.
						if (result != null&&!result.equals("")) {
							results = result;
						} else {
							 initToast("获取位置信息失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(type==9){
					// Uses the same substring test as the other settings; no tag reload follows a
					// reset.
					if (result.contains("成功")) {
						initToast("恢复出厂设置成功");
					} else {
						initToast("恢复出厂设置失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
