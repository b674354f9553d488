/*
 * Runs the account settings screen. It resolves the user's credentials and selected device IMEI
 * from the launch intent, falling back to the "loginInfo" and "defalutImei" preferences, then
 * wires each row to a dialog, a preference write or another screen. The map refresh interval, list
 * line count and satellite-map default are kept in the "defaultStatus" preferences through one
 * shared editor. The refresh and line-count dialogs reuse the same radio-button fields and send
 * every choice through setValue. A password change runs MyAsyncTask off the UI thread, and its
 * onPostExecute turns the server reply into message codes that handle applies to the password
 * dialog widgets held in fields.
 */
package com.prinefen.pononline.baidu.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.ElectronicFenceActivity;
import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.list.DeviceListActivity3;
import com.prinefen.pononline.baidu.login.LoginActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity{
	
	/**
	 * Credentials come from intent extras or, when those are missing or empty, from the login
	 * preferences; they are passed on to other screens and sent to the web service.
	 */
	private String		username		=	"";	
	private String		pwd				=	"";
	private String		userId			=	"";
	/**
	 * Device IMEI read from the "defalutImei" preferences; it stays empty when none is stored,
	 * which keeps the fence screen closed (see checkFence).
	 */
	private String		imei			=	"";
	
	private int setTime=30;
	private int listLine=15;
	/**
	 * Read from "loginInfo" with default 0; a stored value of 1 leaves the password row without a
	 * click listener in initLayout.
	 */
	private int tourist=0;
	
	private View eleFence;
	/**
	 * Fence tag value loaded from "eleSwitchConfig"/"switchStatus" and replaced when a tag lookup
	 * in MyAsyncTask succeeds.
	 */
	private String tagValue ="";
	
	private View aboutLayout;
	private View resetPwdLayout;
	private View warnMassageLayout;
	private View offlineMapLayout;
	private View refershTimeBtn;
	private View listLineBtn;
	private CheckBox defaultMapType;
	
	private RadioGroup radioGropu;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private RadioButton radio4;
	
	private LinearLayout pwdLayout;
	private LinearLayout barLayout;
	private LinearLayout btnLayout;
	private Button okBtn;
	private Button cancleBtn;
	
	private ImageButton freshbtn;
	private ImageButton linebtn;
	private ImageButton elebtn;
	
	/**
	 * Shared by every dialog on this screen; each opener replaces it, so dismissListener, setValue
	 * and handle always act on the most recently built dialog.
	 */
	private MyDialog dialog;
	private TextView statusTxt;
	private SharedPreferences	defaultStatusConfig;
	/**
	 * Created once in initView and used by the satellite-map checkbox and setValue; every write is
	 * followed by a synchronous commit.
	 */
	private SharedPreferences.Editor editor;
	
	private TextView timeText;
	private TextView lineText;
	
	/**
	 * True when the screen was opened from the device list; back navigation then starts
	 * DeviceListActivity3 again instead of only finishing.
	 */
	private boolean isList = false;
	
	/**
	 * Codes sent from MyAsyncTask.onPostExecute to handle; MODIFY_PWD_FAILED is also used for an
	 * empty reply and for JSON parse errors.
	 */
	public static final int MODIFY_PWD_SUCCESS = 120;
	public static final int MODIFY_PWD_FAILED = 121;
	public static final int RESET_TAG_SUCCESS = 122;
	public static final int RESET_TAG_FAILED = 123;
	
	ImageView mapIcon;
	ImageView refershIcon;
	ImageView listIcon;
	ImageView offIcon;
	ImageView pwdIcon;
	ImageView warnIcon;
	ImageView eleIcon;
	ImageView aboutIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Intent intent=getIntent();
		username=intent.getStringExtra("userName");
		pwd=intent.getStringExtra("passWord");
		userId=intent.getStringExtra("userId");
		isList = intent.getBooleanExtra("isList", false);
		// Each extra falls back on its own, e.g. a missing "userId" extra takes loginInfo's
		// "userId", or "" if it was never stored.
		SharedPreferences loginInfoConfig = getSharedPreferences(
				"loginInfo", MODE_PRIVATE);
	    if(userId ==null || userId.length()<=0 )
	    	userId = loginInfoConfig.getString("userId", "");
	    if(username ==null || username.length()<=0 )
	    	username = loginInfoConfig.getString("username", "");
	    if(pwd == null || pwd.length()<=0 )
	    	pwd = loginInfoConfig.getString("password", "");

		SharedPreferences defalutImeiConfig = getSharedPreferences(
				"defalutImei", MODE_PRIVATE);
	    imei =defalutImeiConfig.getString("imeiNo", "");
	    
	    tourist=loginInfoConfig.getInt("tourist", 0);
		// Must run after the fields above are set, since initView puts the username into the
		// account label and initLayout reads tourist.
		initView();
	}
	
	@SuppressWarnings("deprecation")
	public void initView() {
		defaultStatusConfig=getSharedPreferences("defaultStatus", MODE_PRIVATE);
		editor=defaultStatusConfig.edit();
		RelativeLayout head=(RelativeLayout)findViewById(R.id.setting_head);
		ImageButton left=(ImageButton)head.findViewById(R.id.left_btn);
		ImageButton right=(ImageButton)head.findViewById(R.id.right_btn);
		TextView title=(TextView)head.findViewById(R.id.middle_txt);
		title.setText("设    置");
		right.setVisibility(View.GONE);
		left.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		// Header back button repeats the Back-key behaviour in onKeyDown.
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isList){
					// The device list receives the password under the key "pwd", not "passWord".
					Intent intent = new Intent(SettingActivity.this, DeviceListActivity3.class);
					intent.putExtra("userId", userId);
					intent.putExtra("userName", username);
					intent.putExtra("pwd", pwd);
					startActivity(intent);
					finish();
				}else{
					finish();
				}
				
			}
		});
		
		TextView currentUsername=(TextView)findViewById(R.id.current_account);
		// Appends the username to the label text already set in the layout.
		currentUsername.setText(currentUsername.getText()+" " +username);
		Button closeAccountBtn=(Button)findViewById(R.id.close_account);
		closeAccountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAccount();
			}
		});
		// Alpha 120 of 255 makes the row background partly transparent; resetLayout reapplies it
		// after returning from another screen.
		findViewById(R.id.default_map).getBackground().setAlpha(120);
		defaultMapType=(CheckBox)findViewById(R.id.check_sate_map);
		// Only a stored 1 checks the box; a missing value reads as 0 and leaves it unchecked.
		int sateMapStatus=defaultStatusConfig.getInt("setDefaultSateMap", 0);
		if(sateMapStatus==1){
			defaultMapType.setChecked(true);
		}else{
			defaultMapType.setChecked(false);
		}
		defaultMapType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time this runs the tap has already toggled the box, so isChecked is the
				// newly requested state; the positive button stores it and the negative button
				// puts the box back, so the box only stays changed when the preference is written.
				dialog=new MyDialog(SettingActivity.this, R.style.dialog);
				dialog.initView();
				// Not cancelable, so the dialog can only be closed through a button that sets the
				// checkbox state.
				dialog.setCancelable(false);
			    CheckBox cbox=(CheckBox)v;
			    if(cbox.isChecked()){
			    		dialog.setText("标题", "设置默认显示卫星地图？");
			    		dialog.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							editor.putInt("setDefaultSateMap", 1);
							editor.commit();
							defaultMapType.setChecked(true);
							dialog.dismiss();
						}
			    		});
			    		dialog.setNegetiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							defaultMapType.setChecked(false);
						}
			    		});
			    		
			    }else{
			    	dialog.setText("标题", "取消默认显示卫星地图？");
		    		dialog.setPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editor.putInt("setDefaultSateMap", 0);
						editor.commit();
						defaultMapType.setChecked(false);
						dialog.dismiss();
						
					}
		    		});
		    		dialog.setNegetiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						defaultMapType.setChecked(true);
					}
		    		});
		    }
			    dialog.show();
			}
		});
	    // The row and its arrow button open the same refresh-time dialog.
	    refershTimeBtn=findViewById(R.id.refresh_map_time);
	    refershTimeBtn.getBackground().setAlpha(120);
	    freshbtn=(ImageButton)findViewById(R.id.refresh_map_btn);
	    refershTimeBtn.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		initSetFreshTimeDialog();
	    		dialog.show();
	    	}
	    });
	    freshbtn.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		initSetFreshTimeDialog();
	    		dialog.show();
	    	}
	    });
	    listLineBtn=findViewById(R.id.modify_list_lines);
	    listLineBtn.getBackground().setAlpha(120);
	    linebtn=(ImageButton)findViewById(R.id.list_line_btn);
	    listLineBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initSetListLineDialog();
	    		dialog.show();
			}
		});
	    linebtn.setOnClickListener(new OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		initSetListLineDialog();
	    		dialog.show();
	    	}
	    });
	    eleFence=findViewById(R.id.ele_frence);
	    eleFence.getBackground().setAlpha(120);
	    elebtn=(ImageButton)findViewById(R.id.ele_frence_btn);
	    SharedPreferences eleSwitchConfig = getSharedPreferences(
	    		"eleSwitchConfig", MODE_PRIVATE);
	    // Loaded here before checkFence attaches the fence listeners.
	    tagValue =eleSwitchConfig.getString("switchStatus", "");
	    checkFence();
	    timeText=(TextView)findViewById(R.id.refresh_map_time_value);
	    lineText=(TextView)findViewById(R.id.list_line_value);
	    // Defaults differ from the setTime/listLine field values: with nothing stored the text
	    // reads "15s" and "10", and the dialogs preselect their options from this shown text.
	    timeText.setText(defaultStatusConfig.getInt("setDefaultFreshTime", 15)+"s");
	    lineText.setText(""+defaultStatusConfig.getInt("setDefaultListLine", 10));
	    initLayout();
	}
	/**
	 * Attaches the same handler to the fence row and its button; handle calls it again after a
	 * successful tag lookup, replacing the earlier listeners.
	 */
	public void checkFence(){
	    eleFence.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// imei is read at click time; a length above 10 counts as a device being selected,
				// so an empty stored IMEI shows the "select a device first" toast.
				if(imei.length()>10){
						Intent intent=new Intent(SettingActivity.this,ElectronicFenceActivity.class);
						intent.putExtra("userName", username);
						intent.putExtra("pwd", pwd);
						startActivity(intent);
				}else{
					Toast.makeText(SettingActivity.this, "请先选择设备", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    elebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imei.length()>10){
						Intent intent=new Intent(SettingActivity.this,ElectronicFenceActivity.class);
						intent.putExtra("userName", username);
						intent.putExtra("pwd", pwd);
						startActivity(intent);
				}else{
					Toast.makeText(SettingActivity.this, "请先选择设备", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Builds a fresh dialog on each call, hides its message text and dismiss button, and shows the
	 * radio group filled with the four refresh intervals.
	 */
	public void initSetFreshTimeDialog(){
		dialog=new MyDialog(this, R.style.dialog);
		dialog.initView();
		dialog.setText("设置地图刷新时间间隔", "30s");
		dialog.dismissBtn.setVisibility(View.GONE);
		dialog.dismissBtnLayout();
		dialog.text.setVisibility(View.GONE);
		radioGropu=(RadioGroup)dialog.findViewById(R.id.dialog_radio_group);
		radioGropu.setVisibility(View.VISIBLE);
		radio1=(RadioButton)dialog.findViewById(R.id.orderBy1);
		radio2 = (RadioButton)dialog.findViewById(R.id.orderBy2);
		radio3 = (RadioButton)dialog.findViewById(R.id.orderBy3);
		radio4 = (RadioButton)dialog.findViewById(R.id.orderBy4);
		radio1.setText("15s");
		radio2.setText("30s");
		radio3.setText("45s");
		radio4.setText("60s");
		// Option two is the fallback; a matching shown value then overrides it, e.g. "45s" selects
		// radio3, and any text that matches none leaves 30s selected.
		radio2.setChecked(true);
		if((timeText.getText()+"").equals("15s")){
			radio1.setChecked(true);
		}else if((timeText.getText()+"").equals("30s")){
			radio2.setChecked(true);
		}else if((timeText.getText()+"").equals("45s")){
			radio3.setChecked(true);
		}else if((timeText.getText()+"").equals("60s")){
			radio4.setChecked(true);
		}
		// A click listener, not a checked-change listener, so tapping the option that is already
		// selected still dismisses the dialog and rewrites the same value.
		radio1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio1.isChecked()) {
					// Type 1 tells setValue this is the refresh interval in seconds.
					setValue(1, 15);
				}
			}
		});
		radio2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio2.isChecked()) {
					setValue(1, 30);
				}
			}
		});
		radio3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio3.isChecked()) {
					setValue(1, 45);
				}
			}
		});
		radio4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio4.isChecked()) {
					setValue(1, 60);
				}
			}
		});
	}
	
	/**
	 * Decodes each raw drawable stream into a bitmap and sets it on the matching icon view,
	 * reusing one stream variable for all eight icons.
	 */
	public void initImageView(){
		InputStream is=getResources().openRawResource(R.drawable.satellite_map);
		mapIcon=(ImageView)findViewById(R.id.default_map);
		mapIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
		is=getResources().openRawResource(R.drawable.map_refersh_time);
		refershIcon=(ImageView)findViewById(R.id.refersh_map);
		refershIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
		is=getResources().openRawResource(R.drawable.ele_fence);
		eleIcon=(ImageView)findViewById(R.id.ele_fence);
		eleIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
		is=getResources().openRawResource(R.drawable.reset_pwd_icon);
		pwdIcon=(ImageView)findViewById(R.id.pwd_icon);
		pwdIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
		is=getResources().openRawResource(R.drawable.list_lines_icon);
		listIcon=(ImageView)findViewById(R.id.list_line);
		listIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
		is=getResources().openRawResource(R.drawable.warn_message_icon);
		warnIcon=(ImageView)findViewById(R.id.warn_icon);
		warnIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
		is=getResources().openRawResource(R.drawable.offline_map_icon);
		offIcon=(ImageView)findViewById(R.id.off_icon);
		offIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
		is=getResources().openRawResource(R.drawable.about_icon);
		aboutIcon=(ImageView)findViewById(R.id.about_icon);
		aboutIcon.setImageBitmap(BitmapFactory.decodeStream(is));
		
	}
	/**
	 * Same structure as initSetFreshTimeDialog, but offers list line counts and reports choices to
	 * setValue with type 2.
	 */
	public void initSetListLineDialog() {
		dialog = new MyDialog(this, R.style.dialog);
		dialog.initView();
		dialog.setText("设置列表行数间隔", "");
		dialog.dismissBtn.setVisibility(View.GONE);
		dialog.dismissBtnLayout();
		dialog.text.setVisibility(View.GONE);
		radioGropu = (RadioGroup) dialog
				.findViewById(R.id.dialog_radio_group);
		radioGropu.setVisibility(View.VISIBLE);
		radio1 = (RadioButton) dialog.findViewById(R.id.orderBy1);
		radio2 = (RadioButton) dialog.findViewById(R.id.orderBy2);
		radio3 = (RadioButton) dialog.findViewById(R.id.orderBy3);
		radio4 = (RadioButton) dialog.findViewById(R.id.orderBy4);
		// Option two ("15") is the fallback; the shown line count then overrides it, e.g. the
		// default "10" selects radio1.
		radio2.setChecked(true);
		radio1.setText("10");
		radio2.setText("15");
		radio3.setText("20");
		radio4.setText("30");
		if((lineText.getText()+"").equals("10")){
			radio1.setChecked(true);
		}else if((lineText.getText()+"").equals("15")){
			radio2.setChecked(true);
		}else if((lineText.getText()+"").equals("20")){
			radio3.setChecked(true);
		}else if((lineText.getText()+"").equals("30")){
			radio4.setChecked(true);
		}
		radio1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio1.isChecked()) {
					setValue(2, 10);
				}
			}
		});
		radio2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (radio2.isChecked()) {
					setValue(2, 15);
				}
			}
		});
		radio3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio3.isChecked()) {
					setValue(2, 20);
				}
			}
		});
		radio4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio4.isChecked()) {
					setValue(2, 30);
				}
			}
		});
	}

	/**
	 * Wires the password, offline map, warning message and about rows; the password row only
	 * reacts to taps for non-tourist accounts.
	 */
	private void initLayout() {
		resetPwdLayout=findViewById(R.id.reset_pwd_layout);
		resetPwdLayout.getBackground().setAlpha(120);
		// tourist accounts cannot change the password
		if(tourist!=1){
		    resetPwdLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPwdLayout.getBackground().setAlpha(120);
				// Uses the custom password layout, and keeps its widgets in fields because handle
				// updates them after the request finishes.
				dialog=new MyDialog(SettingActivity.this, R.style.dialog);
				dialog.setContentView(R.layout.modify_pwd_layout);
				pwdLayout=(LinearLayout)dialog.findViewById(R.id.mp_content);
				btnLayout=(LinearLayout)dialog.findViewById(R.id.pwd_btn_layout);
				statusTxt=(TextView)dialog.findViewById(R.id.repwd_status);
				final EditText oldInput = (EditText)dialog.findViewById(R.id.old_pwd_input);
				final EditText newInput = (EditText)dialog.findViewById(R.id.new_pwd_input);
				final EditText renewInput = (EditText)dialog.findViewById(R.id.renew_pwd_input);
				final TextView tipInput = (TextView)dialog.findViewById(R.id.mp_tag_tip);
				final ProgressBar bar=(ProgressBar)dialog.findViewById(R.id.load_pwd_bar);
				barLayout=(LinearLayout)dialog.findViewById(R.id.progree_layout);
				
				cancleBtn = (Button)dialog.findViewById(R.id.mp_dialog_cancel_btn);
		        okBtn = (Button)dialog.findViewById(R.id.mp_dialog_ok_btn);
		        cancleBtn.setOnClickListener(dismissListener);
		        
		        okBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order (empty, shorter than six, mismatch) and stop at the
						// first failure, e.g. a new password "abc12" gets the length tip; the old
						// password is not checked here and is left to the server.
						boolean isReady = true;
						String opwd = oldInput.getText() + "";
						String rpwd = renewInput.getText() + "";
						String npwd = newInput.getText() + "";
						if (npwd.equals("")) {
							// Clearing first means the tip only ever shows the latest message;
							// each failure also empties the confirmation field.
							tipInput.setText("");
							tipInput.setText(tipInput.getText()
									+ "提示：" + "新密码不能为空！");
							renewInput.setText("");
							isReady = false;
						} else {
							if (npwd.length() < 6) {
								tipInput.setText("");
								tipInput.setText(tipInput.getText()
										+ "提示：" + "新密码不能少于六位！");
								renewInput.setText("");
								isReady = false;
							} else {
								if (rpwd == null || npwd == null
										|| !npwd.equals(rpwd)) {
									tipInput.setText("");
									tipInput.setText(tipInput.getText()
											+ "提示：" + "密码与确认密码不符，请重新输入！");
									renewInput.setText("");
									isReady = false;
								}
							}
						}
						if (isReady){
							// Hides the form and buttons and shows the progress bar until handle
							// swaps the view back.
							barLayout.setVisibility(View.VISIBLE);
		                    bar.setVisibility(View.VISIBLE);
		                    pwdLayout.setVisibility(View.GONE);
		                    btnLayout.setVisibility(View.GONE);
							// Type 0 selects the password update branch of MyAsyncTask.
							new MyAsyncTask(opwd, npwd,0).execute();
						}
					}
				});
		        dialog.show();
			}
		});
		}
		offlineMapLayout=findViewById(R.id.offline_map_layout);
		offlineMapLayout.getBackground().setAlpha(120);
		offlineMapLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				offlineMapLayout.getBackground().setAlpha(120);
				Intent intent=new Intent(SettingActivity.this, OfflineMapActivity.class);
				startActivity(intent);
			}
		});
		warnMassageLayout=findViewById(R.id.warn_message_layout);
		warnMassageLayout.getBackground().setAlpha(120);
		warnMassageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The IMEI is passed as stored, even when it is empty.
				Intent intent=new Intent(SettingActivity.this,WarnMessageActivity.class);
				intent.putExtra("userName", username);
				intent.putExtra("passWord", pwd);
				intent.putExtra("imeiNo", imei);
				startActivity(intent);
			}
		});
		aboutLayout=findViewById(R.id.about_layout);
		aboutLayout.getBackground().setAlpha(120);
		aboutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Installed on the password dialog's buttons after a successful change, so any button then
	 * forces a fresh login.
	 */
	private OnClickListener closeAccountListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			closeAccount();
		}
	};
	/**
	 * Closes whichever dialog is currently held; it does nothing if no dialog was ever built.
	 */
	private OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != dialog) {
				dialog.dismiss();
			}
		}
	};
	/**
	 * Type 1 stores a refresh interval and shows it with an "s" suffix, type 2 stores a list line
	 * count, and other types are ignored; e.g. setValue(1, 45) dismisses the dialog, shows "45s"
	 * and commits 45 under "setDefaultFreshTime".
	 */
	public void setValue(int type,int value){
		if(type==1){
			setTime=value;
			dialog.dismiss();
			timeText.setText(value+"s");
			editor.putInt("setDefaultFreshTime", value);
			editor.commit();
		}else if(type==2){
			listLine=value;
			dialog.dismiss();
			lineText.setText(""+value);
			editor.putInt("setDefaultListLine", value);
			editor.commit();
		}
	}
	/**
	 * Reapplies the translucent backgrounds when the screen comes back into view after another
	 * activity.
	 */
	public void resetLayout(){
		resetPwdLayout.getBackground().setAlpha(120);
		warnMassageLayout.getBackground().setAlpha(120);
		offlineMapLayout.getBackground().setAlpha(120);
		aboutLayout.getBackground().setAlpha(120);
		eleFence.getBackground().setAlpha(120);
		findViewById(R.id.default_map).getBackground().setAlpha(120);
		refershTimeBtn.getBackground().setAlpha(120);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("ynx","onRestart() !!!!");
		resetLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Takes only Back, which returns to the device list only when the screen was opened from it;
	 * other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isList){
				Intent intent = new Intent(SettingActivity.this, DeviceListActivity3.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", username);
				intent.putExtra("pwd", pwd);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			// Returning true consumes Back, so the default handling does not finish the activity a
			// second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clears every key in "loginInfo", including userId and tourist, but leaves the display
	 * settings and stored device untouched.
	 */
	public void closeAccount(){    
		SharedPreferences loginInfoConfig = getSharedPreferences(
				"loginInfo", MODE_PRIVATE);
		SharedPreferences.Editor logineditor = loginInfoConfig.edit();
		logineditor.clear();
		// The commit is synchronous, so the login screen never reads the old values.
		logineditor.commit();
		Intent intent =new Intent(this,LoginActivity.class);
		// CLEAR_TASK with NEW_TASK leaves the login screen as the only activity, so Back cannot
		// return to this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ynx","onDestroy()!!!!!!!!!!!!!!!!!!");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("ynx","onStart() !!!!");
	}
	/**
	 * Runs one web service call off the UI thread: type 0 updates the password, and any other type
	 * looks up the fence tag for the stored IMEI using the stored credentials.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {
		String old="";
		String newpwd="";
		int type=-1;

		public MyAsyncTask(String old, String newpwd,int type) {
			this.old=old;
			this.newpwd=newpwd;
			this.type=type;
		}
		/**
		 * Leaves old and newpwd empty; it is meant for the tag lookup, which does not use them.
		 */
		public MyAsyncTask(int type) {
			this.type=type;
		}
		@Override
		protected String doInBackground(String... params) {

			String remoteInfo = null;
			Map<String, String> map = new HashMap<String, String>();
			if(type==0){
				map.put("userName", username);
				map.put("newPassWord", newpwd);
				map.put("oldPassWord", old);
				map.put("userId", userId);
				// The inherited webService returns the raw reply text, which may be null or empty.
				remoteInfo = webService.getRemoteInfo("UpdatePassWord", map);
			}else{
				map.put("userName", username);
				map.put("passWord", pwd);
				map.put("terTagId", "2086398");
				map.put("imeiNo", imei);
				remoteInfo = webService.getRemoteInfo("GetElectronFanceTerTag", map);
			}
			return remoteInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			{
				try {
					// Covers both request types; the failure message then carries no "msg" text.
					if (result == null || result.length() <= 0) {//请求无数据返回
						handle.sendEmptyMessage(MODIFY_PWD_FAILED);
					} else {//请求有数据返回
						if(type==0){
							// Expects a reply like
							// {"data":[{"info":[{"status":"1","msg":"..."}]}]}; a missing key or
							// index throws JSONException and is reported as a failure.
							JSONObject info = new JSONObject(result).getJSONArray("data")
									.getJSONObject(0).getJSONArray("info")
									.getJSONObject(0);
							String status = info.getString("status");
							String msg = info.getString("msg");
							if (status != null) {//服务器有返回信息
								//根据服务器返回的信息进行处理
								Message mess = new Message();
								Bundle data  = new Bundle();
								data.putString("msg", msg);
								mess.setData(data);
								// Only status "1" counts as success; any other value, e.g. "0",
								// reports failure with the server's msg shown in a toast.
								if ("1".equals(status)) {//修改密码成功
									mess.what =MODIFY_PWD_SUCCESS;
									handle.sendMessage(mess);
								} else {
									//密码修改失败则根据服务器返回的信息直接提示
									mess.what =MODIFY_PWD_FAILED;
									handle.sendMessage(mess);
								}
							}
						}else{
							// Success is decided by whether the reply text contains "ImeiNo"; the
							// tag value is then saved to "eleSwitchConfig" and to tagValue before
							// the success message is sent.
							JSONObject  jsonObject=new JSONObject(result);
							Log.i("yuan", "result "+result+" "+result.contains("ImeiNo"));
							if(result.contains("ImeiNo")){
								Log.i("yuan", "TagValue "+jsonObject.getString("TagValue")+" imei "
										+jsonObject.getString("ImeiNo"));
								String TagValue=jsonObject.getString("TagValue");
								Message msg=new Message();
								msg.what=RESET_TAG_SUCCESS;
								Bundle data  = new Bundle();
								data.putString("TagValue",TagValue);
								Log.i("yuan","TagValue "+TagValue+" imei "
										+data.getString("TagValue"));
								SharedPreferences eleSwitchConfig = getSharedPreferences(
										"eleSwitchConfig", MODE_PRIVATE);
								SharedPreferences.Editor editor =eleSwitchConfig.edit();
								editor.putString("switchStatus", TagValue);
								editor.commit();
								tagValue=TagValue;
								handle.sendMessage(msg);
							}
							else{
								handle.sendEmptyMessage(RESET_TAG_FAILED);
							}
						}
					}
				} catch (JSONException e) {
					// A parse error in either branch is reported with the password failure code.
					e.printStackTrace();
					handle.sendEmptyMessage(MODIFY_PWD_FAILED);
				}
			}

		}
	}
	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's looper and handleMessage runs on the UI thread.
	 */
	private Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_PWD_SUCCESS:{
				// Shows the status text with the buttons instead of the form, and rebinds both
				// buttons to closeAccountListener so either choice logs the user out.
				barLayout.setVisibility(View.GONE);
				pwdLayout.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
                statusTxt.setVisibility(View.VISIBLE);
                okBtn.setOnClickListener(closeAccountListener);
				cancleBtn.setOnClickListener(closeAccountListener);
				dialog.setNegetiveListener(closeAccountListener);
				resetPwdLayout.getBackground().setAlpha(120);
				Bundle data = msg.getData();
				// Appends a prompt to log in again to the server's message.
				statusTxt.setText(data.getString("msg") + " 请重新登录！");

				break;
			}
			case MODIFY_PWD_FAILED:
				// Closes the password dialog; the next tap on the row builds a new one.
				dialog.dismiss();
				Bundle data = msg.getData();
				initToast(data.getString("msg"));
				break;
			case RESET_TAG_SUCCESS:
				msg.getData();
				Log.i("yuan","tagValue "+tagValue);
				// Re-attaches the fence listeners after the new tag value has been stored.
				checkFence();
				break;
			case RESET_TAG_FAILED:
				initToast("该设备未设置电子围栏，请重新确认！");
				break;
			default:
				break;
			}
		};
	};
}
