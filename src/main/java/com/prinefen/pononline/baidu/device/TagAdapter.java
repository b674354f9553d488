/*
 * Backs a list of device tags (commands, switches or settings, picked by the type passed in) and
 * turns a button tap into an editing dialog that builds a command string and sends it to the
 * server. getView binds each row and, unless the login is flagged as a tourist, wires its button
 * to initDialog, which builds a fresh dialog into shared view fields and hands off to ordersEvent
 * or settingEvent by numeric tag code. Confirm listeners build a one-object JSON string and start
 * MyAsyncTask with a type code that selects both the web-service method and the result message.
 * onPostExecute reports through the handler, which reuses the shared view fields via showMsgText,
 * and query replies are cached in selectResult and selectVersionResult for the next time a query
 * dialog opens. The view fields, the scratch string str and the cached results are all shared
 * across dialogs, so each step assumes initDialog has already run for the current tap.
 */
package com.prinefen.pononline.baidu.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.application.MyWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令，设置，开关适配器
 *
 * */
@SuppressLint("NewApi")
public class TagAdapter extends BaseAdapter {
	/**
	 * loginInfoConfig supplies the "tourist" flag read in getView; eleSwitchConfig holds the last
	 * confirmed "switchStatus", written only through editor in the MODIFY_ELE_SUCCESS branch of
	 * the handler.
	 */
	private SharedPreferences loginInfoConfig,eleSwitchConfig;
	private SharedPreferences.Editor editor;
	private boolean isBottom = false;
	/**
	 * The current dialog and its views are stored in fields and replaced every time initDialog
	 * runs, so handler messages and the show* helpers always act on the most recently built
	 * dialog.
	 */
	private MyDialog dialog;
	private TextView title, tagShowMsg, text;
	private Button dismissBtn, cancelBtn, confirmBtn;
	private LinearLayout layout ,showMSGLayout, btnLayout,orderLayout,centerBg,titleLayout;
	private ProgressBar sendTagBar;
	public RadioButton rb;

	/**
	 * Numeric form of the tapped tag's code, set in initDialogData; when the tag code is empty the
	 * value from the previous dialog is left in place.
	 */
	private int tagCodeInt = 0;
	/**
	 * Id of the radio button chosen in the PID mode dialog (code 1017), set by its change
	 * listener; 0 until a choice is made, and it is not reset between dialogs.
	 */
	private int pidModeRadioId = 0;
	
	//拼接指令参数
	private String str = "";
	//服务器端交互
	private String username = "";
	/**
	 * username and pwd come from the "defalutImei" preferences in the constructor and go out with
	 * every request in doInBackground.
	 */
	private String pwd = "";
	/**
	 * Terminal id from the same preferences, used only by the rename (type 0) and switch (type 5)
	 * requests; other requests name the device by IMEI.
	 */
	private int terId = 0;
	//查询到的终端数据
	private String selectResult = "没有查询到数据";
	/**
	 * Cached terminal version from the last type 9 reply; initDialog compares it with the default
	 * text to decide whether the 1069 tag shows a stored result.
	 */
	private String selectVersionResult = "没有查询到数据";
	//要发送指令的对象
	private Tag tag;
	//记住选择的ID
	private List checkboxIdList = new ArrayList();
	/**
	 * Message codes handled by handler; MyAsyncTask.onPostExecute picks one from its task type and
	 * the reply status.
	 */
	public static final int MODIFY_ORDER_SUCCESS = 110;
	public static final int MODIFY_ORDER_FAILED = 111;
	public static final int MODIFY_SWITCH_SUCCESS = 112;
	public static final int MODIFY_SWITCH_FAILED = 113;
	public static final int MODIFY_SET_SUCCESS = 114;
	public static final int MODIFY_SET_FAILED = 115;
	public static final int MODIFY_TERNAME_SUCCESS = 116;
	public static final int MODIFY_TERNAME_FAILED = 117;
	public static final int MODIFY_ELE_SUCCESS = 118;
	public static final int SELECT_SUCCESS = 119;
	public static final int SELECT_VERSON_SUCCESS = 120;
	
	/**
	 * Created when the adapter is built, so it is bound to that thread's looper; every branch
	 * calls showMsgText, which assumes the shared dialog views are already filled in.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case MODIFY_ORDER_SUCCESS:
				showMsgText("设置指令成功！");
				notifyDataSetChanged();
				break;
			case MODIFY_ORDER_FAILED:
				showMsgText("设置指令失败！");
				notifyDataSetChanged();
				break;
			case MODIFY_SWITCH_SUCCESS:
				showMsgText("重置开关成功！");
				notifyDataSetChanged();
				break;
			case MODIFY_SWITCH_FAILED:
				showMsgText("重置开关失败！");
				notifyDataSetChanged();
				break;
			case MODIFY_SET_SUCCESS:
				showMsgText("修改设置内容成功！");
				notifyDataSetChanged();
				break;
			case MODIFY_SET_FAILED:
				showMsgText("修改设置内容失败！");
				notifyDataSetChanged();
				break;
			// Sent only by type 5 tasks; the Bundle carries the tagValue the task was built with,
			// and commit writes it to preferences synchronously.
			case MODIFY_ELE_SUCCESS:
				showMsgText("重置电子围栏开关成功！");
				notifyDataSetChanged();
				Bundle b = msg.getData();
				editor.putString("switchStatus", b.getString("switchStatus"));//开关状态，1-启用，0-停用；
				editor.commit();
				break;
			// After a type 6 query command succeeds, starts a type 7 GetSingleTertag fetch for the
			// same IMEI and tag code; its reply updates selectResult without any message, so the
			// result shows the next time the dialog is opened.
			case SELECT_SUCCESS:
				notifyDataSetChanged();
				Bundle b1 = msg.getData();
				String tcode = (String) b1.get("TagCode");
				String imei = (String) b1.get("ImeiNo");
				showMsgText("发送查询指令成功，设备正在上传数据，请等待2分钟再查看！");
				new MyAsyncTask(imei,tcode,7).execute();
				break;
			// Same two-step pattern for the version query: a type 8 success starts a type 9
			// GetTerSoftVerNo fetch whose reply fills selectVersionResult.
			case SELECT_VERSON_SUCCESS:
				notifyDataSetChanged();
				Bundle b2 = msg.getData();
				String imei1 = (String) b2.get("ImeiNo");
				showMsgText("发送查询指令成功，设备正在上传数据，请等待2分钟再查看！");
				new MyAsyncTask(imei1,9).execute();
				break;
			}
			
		}
	};

	/**
	 * Backing list; it is kept by reference, and onPostExecute changes tag values inside it before
	 * handler messages call notifyDataSetChanged.
	 */
	private List<Tag> datas = null;

	/** 上下文 */
	public Context context = null;

	private LayoutInflater mInflater;
	/**
	 * 1 = commands, 2 = switches, 3 = settings; controls the row button background and which
	 * dialog builder initDialogData uses.
	 */
	private int type = 0;

	/**
	 * Filled only by init(); each entry maps one tag code to its value.
	 */
	private List<Map<String, String>> btnStatus = null;

	/**
	 * 构造指令
	 * 
	 * @param context
	 *            上下文
	 * @param datas
	 *            指令集队列
	 * @param isBottom
	 *            判断列表显示在底部还是一般位置
	 * @param type
	 *            类型（1-指令，2-开关，3-设置）
	 * */
	public TagAdapter(Context context, List<Tag> datas, boolean isBottom,
			int type) {
		// Reads credentials and terminal id once, so changes to those preferences after
		// construction do not reach requests made by this adapter.
		this.datas = datas;
		this.context = context;
		this.isBottom = isBottom;
		this.type = type;
		mInflater = LayoutInflater.from(context);
		loginInfoConfig = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// Missing keys fall back to an empty username and password and a terId of 0.
		SharedPreferences imeiConfig = context.getSharedPreferences("defalutImei",Context.MODE_PRIVATE);
		username = imeiConfig.getString("username", "");
		pwd = imeiConfig.getString("pwd", "");
		terId = imeiConfig.getInt("terId", 0);
		Log.i("adapterLog", "terId = "+terId);
		eleSwitchConfig = context.getSharedPreferences("eleSwitchConfig",Context.MODE_PRIVATE);
		// One Editor is kept for the adapter's lifetime and reused for each switch-status write.
		editor = eleSwitchConfig.edit();
	}

	/**
	 * Builds one single-entry map per tag, in the same order as datas, so index i in btnStatus
	 * matches position i in the list.
	 */
	private void init() {
		btnStatus = new ArrayList<Map<String, String>>();
		for (int i = 0; i < datas.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(datas.get(i).getTagCode(), datas.get(i).getTagValue());
			btnStatus.add(map);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return this.datas == null ? 0 : this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callers must go by position, not id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard holder reuse: the layout is inflated only for a new row, and recycled rows get
		// their title and button back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item_style, null);
			holder.title = (TextView) convertView.findViewById(R.id.tag_name);
			holder.tagBtn = (ImageButton) convertView.findViewById(R.id.tag_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Applied on every bind because recycled rows keep whatever alpha they had before; 120 of
		// 255 gives a partly transparent row background.
		convertView.getBackground().setAlpha(120);
		if (datas.get(position) != null) {
			holder.title.setText(datas.get(position).getTagName());
				// Type 2 has no case here, so switch rows keep the button background set in the
				// layout.
				switch (type) {
				case 1://指令
					holder.tagBtn.setBackgroundResource(R.drawable.order_button_style);
					break;
				case 3://设置
					holder.tagBtn.setBackgroundResource(R.drawable.args_button_style);
					break;
				}
			/*查看指令权限*/
			int tourist = loginInfoConfig.getInt("tourist", 0);
			// A tourist value of 1 leaves the button with no listener, so that login can browse
			// the tags but cannot open any editing dialog.
			if(tourist!=1){
			holder.tagBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initDialog(datas.get(position));
					dialog.show();

				}
			});
			}
		}

		return convertView;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Dialog初始化
	 * */
	@SuppressLint("NewApi")
	public void  initDialog (Tag tag) {
		// A new MyDialog is built on every tap and all view fields below are looked up again from
		// it, replacing references left over from the previous dialog.
		dialog = new MyDialog(context, R.style.dialog);
		dialog.setContentView(R.layout.edit_tag_layout);
		title = (TextView) dialog.findViewById(R.id.tag_dialog_title);
		dismissBtn = (Button) dialog.findViewById(R.id.tag_dialog_dissmiss_btn);
		dismissBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		/*记录已查询到的指令值*/
		if("1032".equals(tag.getTagCode()) && tag.getTagValue() !=null && tag.getTagValue().length()>1){
			// For the query tag 1032, any stored value longer than one character is treated as an
			// earlier query result and cached, so it survives when the tag is later reopened with
			// an empty value.
			selectResult = tag.getTagValue();
		}
		Log.i("adapterLog", "code  = "+tag.getTagCode() +" value = "+tag.getTagValue()+" select = "+selectVersionResult);
		// The query tag gets its own result dialog only after a result is known; while
		// selectResult still holds the default text it falls through to the normal command path
		// below.
		if("1032".equals(tag.getTagCode())&&!"没有查询到数据".equals(selectResult)){
			sendTagBar = (ProgressBar) dialog.findViewById(R.id.send_tag_bar);
			centerBg = (LinearLayout) dialog.findViewById(R.id.dialog_center_bg);
			btnLayout = (LinearLayout) dialog.findViewById(R.id.imagebtn_edit_tag_layout);
			orderLayout =(LinearLayout) dialog.findViewById(R.id.send_order_content);
			showMSGLayout = (LinearLayout) dialog.findViewById(R.id.show_msg_content);
			showMSGLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_center));
			showMSGLayout.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			tagShowMsg = (TextView) dialog.findViewById(R.id.tag_show_msg);
			tagShowMsg.setTextSize(12);
			layout = (LinearLayout) dialog.findViewById(R.id.edit_tag_content);
			cancelBtn = (Button) dialog.findViewById(R.id.edit_tag_cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			confirmBtn = (Button) dialog.findViewById(R.id.edit_tag_ok_btn);
			title.setText("指令对话框");
			Log.i("dialogLog", "tag.getTagValue() "+tag.getTagValue());
			// A tag value of one character or less counts as no result on the tag itself, so the
			// cached selectResult decides what is shown.
			if(tag.getTagValue().length()<=1){
				// A cached result of 60 characters or less is shown as pending; confirming starts
				// a type 7 fetch and closes the dialog, and the reply lands in selectResult for
				// the next opening.
				if(selectResult.length()<=60){
					showSelectMsgText("指令正在发送请稍候！");
					confirmBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new MyAsyncTask(tag.getImeiNo(),tag.getTagCode(),7).execute();
							dialog.dismiss();
						}
					});
				}else{
					// A longer cached result is shown left aligned and reformatted by
					// tagValueRegu, and the confirm button turns into a repeat query.
					tagShowMsg.setGravity(Gravity.LEFT);
					showSelectMsgText(tagValueRegu(selectResult));
					confirmBtn.setText("再次查询");
					confirmBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgressbar();
							// The repeat query always sends an empty TagValue with this tag's
							// code; a type 6 success then starts the follow-up fetch in the
							// handler.
							String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+""+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AJ#\"}";
							new MyAsyncTask(tag,info,6).execute();
						}
					});
				}
			}else{
				// The tag already carries a result, so it is displayed directly, and confirm
				// re-sends the same type 6 query.
				tagShowMsg.setGravity(Gravity.LEFT);
				showSelectMsgText(tagValueRegu(tag.getTagValue()));
				confirmBtn.setText("再次查询");
				confirmBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+""+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AJ#\"}";
						new MyAsyncTask(tag,info,6).execute();
					}
				});
			}
		}else if("1069".equals(tag.getTagCode())&&!"没有查询到数据".equals(selectVersionResult)){
			// Version tag 1069 builds the same views as the 1032 branch, but its display is driven
			// by selectVersionResult, filled by type 9 replies.
			sendTagBar = (ProgressBar) dialog.findViewById(R.id.send_tag_bar);
			centerBg = (LinearLayout) dialog.findViewById(R.id.dialog_center_bg);
			btnLayout = (LinearLayout) dialog.findViewById(R.id.imagebtn_edit_tag_layout);
			orderLayout =(LinearLayout) dialog.findViewById(R.id.send_order_content);
			showMSGLayout = (LinearLayout) dialog.findViewById(R.id.show_msg_content);
			showMSGLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_center));
			showMSGLayout.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			tagShowMsg = (TextView) dialog.findViewById(R.id.tag_show_msg);
			layout = (LinearLayout) dialog.findViewById(R.id.edit_tag_content);
			cancelBtn = (Button) dialog.findViewById(R.id.edit_tag_cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			confirmBtn = (Button) dialog.findViewById(R.id.edit_tag_ok_btn);
			title.setText("指令对话框");
			// With no value on the tag, a cached version of one character or less means nothing
			// usable is stored yet, so confirm starts a type 9 fetch and closes the dialog.
			if(tag.getTagValue().length()<=1){
				if(selectVersionResult.length()<=1){
					showSelectMsgText("指令正在发送请稍候！");
					confirmBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new MyAsyncTask(tag.getImeiNo(),9).execute();
							dialog.dismiss();
						}
					});
				}else{
					// A stored version is shown centred as plain text, with no tagValueRegu
					// formatting, and a repeat uses task type 8 so success triggers another
					// version fetch.
					tagShowMsg.setGravity(Gravity.CENTER);
					showSelectMsgText(selectVersionResult);
					confirmBtn.setText("再次查询");
					confirmBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgressbar();
							String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001DU#\"}";
							new MyAsyncTask(tag,info,8).execute();
						}
					}); 
				}
			}else{
				// When the tag itself holds a value, it is shown as is, and the repeat button
				// sends a type 6 request, whose success leads to a GetSingleTertag fetch for this
				// tag code.
				showSelectMsgText(tag.getTagValue());
				confirmBtn.setText("再次查询");
				confirmBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AJ#\"}";
						new MyAsyncTask(tag,info,6).execute();
					}
				}); 
			}
		}else{
			// Every other tag, and the two query tags before any result is cached, gets the
			// ordinary command, switch or setting dialog.
			initDialogData(tag);
		}
	}
	
	//初始化Dialog的数据
	@SuppressLint("NewApi") 
	public void initDialogData(Tag tags){
		// The tag code is read as hex when the terminal tag id starts with "0x", otherwise as
		// decimal; for example "10" becomes 16 in hex mode and 10 in decimal mode, and a
		// non-numeric code makes parseInt throw.
		if(tags.getTagCode().length()>0){
			if(tags.getTerTagId().startsWith("0x")){
				tagCodeInt = Integer.parseInt(tags.getTagCode(),16);
			}else{
				tagCodeInt = Integer.parseInt(tags.getTagCode());
			}
		}
		// Every view field that showProgressbar, showMsgText and showSelectMsgText touch is filled
		// here, so those helpers cannot run before this point for the current dialog.
		sendTagBar = (ProgressBar) dialog.findViewById(R.id.send_tag_bar);
		centerBg = (LinearLayout) dialog.findViewById(R.id.dialog_center_bg);
		btnLayout = (LinearLayout) dialog.findViewById(R.id.imagebtn_edit_tag_layout);
		orderLayout =(LinearLayout) dialog.findViewById(R.id.send_order_content);
		showMSGLayout = (LinearLayout) dialog.findViewById(R.id.show_msg_content);
		// The message area starts hidden with the centre background; the helpers switch it to the
		// bottom background when it becomes the dialog's last section.
		showMSGLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_center));
		showMSGLayout.setVisibility(View.GONE);
		btnLayout.setVisibility(View.VISIBLE);
		tagShowMsg = (TextView) dialog.findViewById(R.id.tag_show_msg);
		layout = (LinearLayout) dialog.findViewById(R.id.edit_tag_content);
		cancelBtn = (Button) dialog.findViewById(R.id.edit_tag_cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn = (Button) dialog.findViewById(R.id.edit_tag_ok_btn);
		// Dispatch on the adapter type, not on the tag: 1 builds a command prompt, 2 a yes/no
		// switch prompt, 3 a parameter editor.
		if (type == 1) {
			title.setText("指令对话框");
			ordersEvent(tags,tagCodeInt);
		} else if (type == 2) {
			// Switch dialogs hide both the centre background and the editor layout and show only a
			// question in the message area.
			title.setText("开关对话框");
			centerBg.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			showMSGLayout.setVisibility(View.VISIBLE);
			tagShowMsg.setVisibility(View.VISIBLE);
			String switchStr = "";
			// A current value of exactly "1" counts as on, so the prompt asks to close; any other
			// value, including empty, asks to open.
			if("1".equals(tags.getTagValue())){
				switchStr = "是否关闭"+tags.getTagName()+"?";
			}else{
				switchStr = "是否打开"+tags.getTagName()+"?";
			}
			tagShowMsg.setText(switchStr);
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
				}
			});
		} else if (type == 3) {
			// Settings dialogs use tagCodeInt, so the hex or decimal parse above decides which
			// editor case in settingEvent matches.
			title.setText("设置对话框");
			settingEvent(tags,tagCodeInt);
		}
	}
	
	//指令点击事件
	public void ordersEvent(final Tag tag,int tagCode){
		// Turns the dialog into a yes/no command prompt, then picks the confirm action by numeric
		// tag code; codes with no case keep the confirm button with no listener.
		layout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.VISIBLE);
		TextView textview1 = (TextView) orderLayout.findViewById(R.id.order_content);
		centerBg.setVisibility(View.GONE);
		textview1.setText("   "+tag.getTagName()+"，是否发送指令？");
		//远程撤防和设防
		if(tag.getTagName().equals("远程撤防和设防")){
				// Only the button text changes here; the cancel button still dismisses unless a
				// case below sets its own listener.
				confirmBtn.setText("设防");
				cancelBtn.setText("撤防");
		}
		//远程断、恢复油路
		if(tag.getTagName().equals("远程断、恢复油路")){
			confirmBtn.setText("断油");
			cancelBtn.setText("取消");
		}
		
		
		// Command codes use task type 1 (order messages); 1032 to 1041 use type 6 so a success
		// chains into a GetSingleTertag fetch; 1064 uses type 2 (switch messages) and 1069 type 8
		// (version fetch).
		switch (tagCode) {
		case 2:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					tagShowMsg.setVisibility(View.GONE);
					showMSGLayout.setVisibility(View.VISIBLE);
					showMSGLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_bottom));
					sendTagBar.setVisibility(View.VISIBLE);
					orderLayout.setVisibility(View.GONE);
					btnLayout.setVisibility(View.GONE);
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BF{13512345678}#\"}";
				}
			});
			break;
		// Each confirm shows the progress state first so the buttons are hidden while the request
		// runs.
		case 8:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BF{13512345678}#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		// Every confirm builds the same four-field JSON object (ImeiNo, TagValue, TagCode,
		// CmdValue); doInBackground wraps it in brackets as a one-item array before sending.
		case 1004:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK00#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		// The query command sends an empty TagValue instead of the tag's current value.
		case 1032:
			Log.e("taskLog", ""+tag.getTagValue());
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+""+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AJ#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		// Codes 1033 to 1041 differ only in the fixed CmdValue text; all are sent as type 6 and
		// carry the tag's current value.
		case 1033:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK10#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1034:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AK11#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1035:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK20#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1036:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK21#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1037:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK22#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1038:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK30#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1039:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK40#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1040:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK50#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		case 1041:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000AK60#\"}";
					new MyAsyncTask(tag,info,6).execute();
				}
			});
			break;
		// Codes 1042 to 1050 send fixed command strings as type 1, so only the order success or
		// failure text follows.
		case 1042:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BA0#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		case 1044:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BA2#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;			
		case 1045:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BA1#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;		
		case 1047:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BA5#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		case 1048:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011BB0#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;		
		case 1049:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BC#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		case 1050:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BE#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		case 1057:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					// The last flag is the inverse of the current state: a value of "0" sends 1,
					// while "1", empty or anything else sends 0.
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(0,"+("0".equals(tag.getTagValue())?1:0)+")# \"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		case 1059:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(2,"+("0".equals(tag.getTagValue())?1:0)+")#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		case 1060:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(3,"+("0".equals(tag.getTagValue())?1:0)+")#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		// The on/off pair 1061 sends 1 from confirm and 0 from cancel, so cancel here sends a
		// request instead of closing the dialog.
		case 1061:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(4,1)#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			// Replaces the dismiss listener set in initDialogData, so this dialog can only be
			// closed with the title bar button.
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(4,0)#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		// 1062 follows the same confirm-on and cancel-off pattern as 1061, with 5 as the first
		// argument.
		case 1062:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(5,1)#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(5,0)#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		case 1063:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BD(7,"+("0".equals(tag.getTagValue())?1:0)+")#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;		
		case 1064:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					// The toggle digit is appended right after the 8 with no separator, for
					// example "(81)" when the current value is "0"; type 2 routes the outcome to
					// the switch messages.
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AI(8"+("0".equals(tag.getTagValue())?1:0)+")#\"}";
					new MyAsyncTask(tag,info,2).execute();
				}
			});
			break;
		case 1068:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"**MG2001DU,0#\"}";
					new MyAsyncTask(tag,info,1).execute();
				}
			});
			break;
		// The version command is sent as type 8, whose success starts a GetTerSoftVerNo fetch for
		// the same IMEI.
		case 1069:
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001DU#\"}";
					new MyAsyncTask(tag,info,8).execute();
				}
			});
			break;
				default:
					break;
				}
	}
	//参数点击事件
	public void settingEvent(Tag tag,int tagCode){
		// Shows the editor area, then each case reveals only the input rows it needs and installs
		// a confirm listener that checks the input, converts it and sends a type 3 request.
		layout.setVisibility(View.VISIBLE);
		// The shared tip line; cases that leave it alone keep its visibility from the layout.
		TextView tipText = (TextView) dialog.findViewById(R.id.tag_tip);
		switch (tagCode) {
		// Existing values longer than one character are prefilled; confirm only accepts exactly 11
		// characters, otherwise a toast asks for an 11-digit number and nothing is sent.
		case 1001://监护人号码
			LinearLayout textLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			textLayout.setVisibility(View.VISIBLE);
			TextView tagText = (TextView) textLayout.findViewById(R.id.tag_line4_text);
			final EditText guardianInput = (EditText) textLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>1){
				guardianInput.setText(tag.getTagValue());
			}
			tagText.setText("监护人号码：");
			tipText.setVisibility(View.GONE);
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(guardianInput.getText().length() == 11){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AA(1"+guardianInput.getText()+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}else{
						Toast.makeText(context, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		// The password field is never prefilled; any non-empty input is sent verbatim after "(1".
		case 1002://设置密码
			LinearLayout textLayouts = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			textLayouts.setVisibility(View.VISIBLE);
			TextView tagTexts = (TextView) textLayouts.findViewById(R.id.tag_line4_text);
			final EditText pwdInput = (EditText) textLayouts.findViewById(R.id.tag_line4_input);
			tagTexts.setText("设置密码：");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pwdInput.getText().length()>0){
					showProgressbar();
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AB(1"+pwdInput.getText()+")#\"}";
					new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;

			// Decimal input is sent as unpadded lowercase hex: 120 becomes "78" and 40 becomes
			// "28"; non-numeric text makes parseInt throw.
			case 1003://设置速度阀值
				LinearLayout spTextLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
				spTextLayout.setVisibility(View.VISIBLE);
				TextView spTagText = (TextView) spTextLayout.findViewById(R.id.tag_line4_text);
				final EditText speedInput = (EditText) spTextLayout.findViewById(R.id.tag_line4_input);
				if(tag.getTagValue().length()>0){
					speedInput.setText(tag.getTagValue());
				}
				spTagText.setText("设置速度阀值：");
				tipText.setVisibility(View.VISIBLE);
				tipText.setText("提示：设定范围40~180km/h。");
				confirmBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(speedInput.getText().length()>0){
						showProgressbar();
						String speedNum = Integer.toHexString(Integer.parseInt(""+speedInput.getText()));
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(6"+speedNum+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
						}
					}
				});
				break;
		// Only a hex result of exactly two digits is padded to four: 120 gives "78" then "0078",
		// 30 gives "001e", while 5 stays "5" and 300 stays "12c".
		case 1005://OBD实时PID数据上传时间间隔(秒)
			LinearLayout obdTextLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			obdTextLayout.setVisibility(View.VISIBLE);
			TextView obdTagText = (TextView) obdTextLayout.findViewById(R.id.tag_line4_text);
			final EditText scInput = (EditText) obdTextLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>1){
				scInput.setText(tag.getTagValue());
			}
			obdTagText.setText("设置OBD实时PID数据上传时间间隔(秒)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：正常值120秒，最小值30秒，最大值65535，0表示不上传。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// str is a shared field, so it is cleared before reuse to avoid carrying text
					// from another dialog into this command.
					str = "";
					if(scInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+scInput.getText()));
						str = ""+hexNum;
						if(str.length()==2){
							str = "00"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(B"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Same conversion as 1005 with letter C: 300 becomes "12c" and is sent without padding,
		// 120 becomes "0078".
		case 1006://设置 OBD实时上传行程数据时间间隔(秒)
			LinearLayout obdTripLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			obdTripLayout.setVisibility(View.VISIBLE);
			TextView obdTripTagText = (TextView) obdTripLayout.findViewById(R.id.tag_line4_text);
			final EditText OBDInput = (EditText) obdTripLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>1){
				OBDInput.setText(tag.getTagValue());
			}
			obdTripTagText.setText("设置 OBD实时上传行程数据时间间隔(秒)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：正常值300秒，最小值120秒，最大值65535，0表示不上传。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					str = "";
					if(OBDInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+OBDInput.getText()));
						str = ""+hexNum;
						if(str.length()==2){
							str = "00"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(C"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Same two-digit-only padding as 1005; per the tip, 0 asks the device to clear every code,
		// sent as "0".
		case 1007://清除故障码(0~65535)
			LinearLayout faultCodeLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			faultCodeLayout.setVisibility(View.VISIBLE);
			TextView faultCodeText = (TextView) faultCodeLayout.findViewById(R.id.tag_line4_text);
			final EditText gzmInput = (EditText) faultCodeLayout.findViewById(R.id.tag_line4_input);
			faultCodeText.setText("清除故障码(0~65535)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：输入值0~65535，0表示全部都删除。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(gzmInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+gzmInput.getText()));
						str = ""+hexNum;
						if(str.length()==2){
							str = "00"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(D"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// The stored value is prefilled only when it is exactly 17 characters, and confirm
		// requires exactly 17 characters as well.
		case 1008:///设置汽车 Vin码
			LinearLayout VINcodeLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			VINcodeLayout.setVisibility(View.VISIBLE);
			TextView VINcodeText = (TextView) VINcodeLayout.findViewById(R.id.tag_line4_text);
			final EditText vinInput = (EditText) VINcodeLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>1 && tag.getTagValue().length()==17){
				vinInput.setText(tag.getTagValue());
			}
			VINcodeText.setText("设置汽车 Vin码：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：输入17位Vin码。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(vinInput.getText().length()>0&&vinInput.getText().length()==17){
						showProgressbar();
						str = ""+vinInput.getText();
						String newStr = "",num = "";
						int length = str.length();
						// Each character becomes the hex of its char code, with no padding: 'A'
						// (65) gives "41", so 17 ASCII characters give 34 hex digits.
						for (int i = 0; i < length; i++) {
							char item = str.charAt(i);
							num = Integer.toHexString(item);
							newStr = newStr + num;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(E"+newStr+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Input is converted to hex and always padded to four digits: 10000 gives "2710"
		// unchanged, 600 gives "258" then "0258", 5 gives "0005".
		case 1009:///低压阀值
			LinearLayout ELECTLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			ELECTLayout.setVisibility(View.VISIBLE);
			TextView electText = (TextView) ELECTLayout.findViewById(R.id.tag_line4_text);
			final EditText lowVoltageInput = (EditText) ELECTLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>0){
				lowVoltageInput.setText(tag.getTagValue());
			}
			electText.setText("设置低压阀值：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：输入值0~65535 mv,正常值10000mv即10V。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(lowVoltageInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+lowVoltageInput.getText()));
						str = ""+hexNum;
						// The else-if pads one or two digits straight to four, and the separate
						// check after it only catches results that were three digits from the
						// start; five or more digits (above 65535) go through unpadded.
						if(str.length()==1){
							str = "000"+str;
						}else if(str.length()==2){
							str = "00"+str;
						}
						if(str.length()==3){
							str = "0"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(F"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		case 1010://停车未熄火阀值
			LinearLayout idleLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			idleLayout.setVisibility(View.VISIBLE);
			TextView idleText = (TextView) idleLayout.findViewById(R.id.tag_line4_text);
			final EditText idleInput = (EditText) idleLayout.findViewById(R.id.tag_line4_input);
			// Stored values "0" and "1" are not prefilled, so the field stays empty instead of
			// showing them as a threshold.
			if(tag.getTagValue().length()>0&&!tag.getTagValue().equals("0")&&!tag.getTagValue().equals("1")){
				idleInput.setText(tag.getTagValue());
			}
			idleText.setText("设置停车未熄火阀值(秒)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：设置值范围在0~65535秒，正常值600秒即10分钟。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(idleInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+idleInput.getText()));
						str = ""+hexNum;
						if(str.length()==1){
							str = "000"+str;
						}else if(str.length()==2){
							str = "00"+str;
						}
						if(str.length()==3){
							str = "0"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(G"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Sent as unpadded hex: the suggested 75 becomes "4b".
		case 1011://急加速阀值
			LinearLayout acclerationLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			acclerationLayout.setVisibility(View.VISIBLE);
			TextView acclerationText = (TextView) acclerationLayout.findViewById(R.id.tag_line4_text);
			final EditText accelerationInput = (EditText) acclerationLayout.findViewById(R.id.tag_line4_input);
			acclerationText.setText("设置急加速阀值(0.1m/s)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：设置值范围在0~65535*0.1m/s，正常值75即7.5m/s。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(accelerationInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+accelerationInput.getText()));
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(H"+hexNum+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Same unpadded hex conversion as 1011, with letter I.
		case 1012://急减速阀值
			LinearLayout decelerationLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			decelerationLayout.setVisibility(View.VISIBLE);
			TextView decelerationText = (TextView) decelerationLayout.findViewById(R.id.tag_line4_text);
			final EditText decelerationInput = (EditText) decelerationLayout.findViewById(R.id.tag_line4_input);
			decelerationText.setText("设置急减速阀值(0.1m/s)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：设置值范围在0~65535*0.1m/s，正常值75即7.5m/s。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(decelerationInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+decelerationInput.getText()));
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(I"+hexNum+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Four-digit padded hex like 1009: 100 becomes "64" then "0064"; stored "0" and "1" are
		// not prefilled.
		case 1013://设置冷却液温度阀值(℃)：
			LinearLayout temperatureLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			temperatureLayout.setVisibility(View.VISIBLE);
			TextView temperatureText = (TextView) temperatureLayout.findViewById(R.id.tag_line4_text);
			final EditText temperatureInput = (EditText) temperatureLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>0&&!tag.getTagValue().equals("0")&&!tag.getTagValue().equals("1")){
				temperatureInput.setText(tag.getTagValue());
			}
			temperatureText.setText("设置冷却液温度阀值(℃)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：设置值范围在0~65535℃，正常值100℃。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(temperatureInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+temperatureInput.getText()));
						str = ""+hexNum;
						if(str.length()==1){
							str = "000"+str;
						}else if(str.length()==2){
							str = "00"+str;
						}
						if(str.length()==3){
							str = "0"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(J"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Uses three input rows: a vehicle code, an expiry time and a password; all three must be
		// non-empty before anything is sent.
		case 1014://汽车编码、授权失效时间、鉴权密码
			LinearLayout tcpLineLayout3 = (LinearLayout) dialog.findViewById(R.id.tag_line2_layout);
			TextView tcpLine3Text3 = (TextView) tcpLineLayout3.findViewById(R.id.tag_line2_text);
			tcpLine3Text3.setText("汽车编码(4位数字)：");
			tcpLineLayout3.setVisibility(View.VISIBLE);
			final EditText tagInput10 = (EditText) tcpLineLayout3.findViewById(R.id.tag_line2_input);
			
			LinearLayout tcpLineLayout1 = (LinearLayout) dialog.findViewById(R.id.tag_line3_layout);
			TextView tcpLine1Text3 = (TextView) tcpLineLayout1.findViewById(R.id.tag_line3_text);
			tcpLine1Text3.setText("授权失效截止时间(xxxx-xx-xx xx:xx:xx)： ");
			tcpLineLayout1.setVisibility(View.VISIBLE);
			final EditText tagInput11 = (EditText) tcpLineLayout1.findViewById(R.id.tag_line3_input);
			
			LinearLayout tcpLineLayout0 = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			tcpLineLayout0.setVisibility(View.VISIBLE);
			TextView tcpLine0Text3 = (TextView) tcpLineLayout0.findViewById(R.id.tag_line4_text);
			final EditText tagInput12 = (EditText) tcpLineLayout0.findViewById(R.id.tag_line4_input);
			tcpLine0Text3.setText("鉴权密码(6位数字)：");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The time must be exactly "yyyy-MM-dd HH:mm:ss"; any other shape makes the
					// split or substring calls below throw.
					if(tagInput10.getText().length()>0&&tagInput11.getText().length()>0 &&tagInput12.getText().length()>0){
						showProgressbar();
						str = tagInput10.getText()+",";
						String timeStr = ""+tagInput11.getText();
						// Rebuilds the time with separators removed: year, month, the first two
						// characters of the day part, the hour (characters from index 10 of the
						// text before the first colon), minutes and seconds, giving
						// yyyyMMddHHmmss.
						str = str+timeStr.split("-")[0]+timeStr.split("-")[1]+timeStr.split("-")[2].substring(0, 2)+timeStr.split(":")[0].substring(10)+timeStr.split(":")[1]+timeStr.split(":")[2]+",";
						str = str+tagInput12.getText();
						// Final argument layout is K, vehicle code, comma, compact time, comma,
						// password, then the fixed "78" before the closing bracket.
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(K"+str+"78)#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// The stored value is prefilled and the text is sent as typed after L, with no conversion.
		case 1015://设置授权撤销：
			LinearLayout tarPwdLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			tarPwdLayout.setVisibility(View.VISIBLE);
			TextView tarPwdText = (TextView) tarPwdLayout.findViewById(R.id.tag_line4_text);
			final EditText tagInput16 = (EditText) tarPwdLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>1){
				tagInput16.setText(tag.getTagValue());
			}
			tarPwdText.setText("设置授权撤销：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：输入正确的授权密码才能撤销授权 。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tagInput16.getText().length()>0){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(L"+tagInput16.getText()+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// The item number (1 to 91 per the label) is sent as four-digit padded hex: 91 becomes
		// "5b" then "005b".
		case 1016://设置需要上传的PID数据项：
			LinearLayout MatPIDLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			MatPIDLayout.setVisibility(View.VISIBLE);
			TextView MatPIDLayoutText = (TextView) MatPIDLayout.findViewById(R.id.tag_line4_text);
			final EditText pidItemInput = (EditText) MatPIDLayout.findViewById(R.id.tag_line4_input);
			
			MatPIDLayoutText.setText("设置需要上传的PID数据项(1~91)：");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pidItemInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+pidItemInput.getText()));
						str = ""+hexNum;
						if(str.length()==1){
							str = "000"+str;
						}else if(str.length()==2){
							str = "00"+str;
						}
						if(str.length()==3){
							str = "0"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(M"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// No input field; the mode comes from the radio group through pidModeRadioId.
		case 1017://PID模式
			LinearLayout pidModelLayout = (LinearLayout) dialog.findViewById(R.id.radio_layout);
			pidModelLayout.setVisibility(View.VISIBLE);
			RadioGroup radioGroup = (RadioGroup) pidModelLayout.findViewById(R.id.radioGroup);
			// getCheckedRadioButtonId matches checkedId here; the choice is copied into a field
			// because the confirm listener is a separate object.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					pidModeRadioId = group.getCheckedRadioButtonId();
				}
			});
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressbar();
					str = "";
					// The five buttons map to 0, 1, 2, 3 and F in order; with no choice (id 0) str
					// stays empty and the command is sent as "(N)".
					switch (pidModeRadioId) {
					case R.id.tag_radio_btn1:
						str = "0";
						break;
					case R.id.tag_radio_btn2:
						str = "1";
						break;
					case R.id.tag_radio_btn3:
						str = "2";
						break;
					case R.id.tag_radio_btn4:
						str = "3";
						break;
					case R.id.tag_radio_btn5:
						str = "F";
						break;
					default:
						break;
					}
					String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(N"+str+")#\"}";
					new MyAsyncTask(tag,info,3).execute();
				}
			});
			break;
		case 1018://设置震动传感器的灵敏度：
			LinearLayout signLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			signLayout.setVisibility(View.VISIBLE);
			TextView signText = (TextView) signLayout.findViewById(R.id.tag_line4_text);
			final EditText sensitivityInput= (EditText) signLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>0){
				sensitivityInput.setText(tag.getTagValue());
			}
			signText.setText("设置震动传感器的灵敏度：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：分1~5等级。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(sensitivityInput.getText().length()>0){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(O"+sensitivityInput.getText()+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// The number is inserted between the command prefix and the closing "#" as typed, with no
		// brackets or conversion.
		case 1051://监听功能：
			LinearLayout openMonitorLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			openMonitorLayout.setVisibility(View.VISIBLE);
			TextView openMonitorText = (TextView) openMonitorLayout.findViewById(R.id.tag_line4_text);
			final EditText tagInput =  (EditText) openMonitorLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>1){
				tagInput.setText(tag.getTagValue());
			}
			openMonitorText.setText("监听功能，输入监听号码：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：终端收到后自动拨打设置的监听电话号码。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tagInput.getText().length()>0){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2001BF"+tagInput.getText()+"#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// The title, button layout and confirm button fields are looked up again from the same
		// dialog and their texts reset, so this case does not rely on what initDialogData left in
		// them.
		case 1052://回传设置：
			LinearLayout sleepTimeLayout = (LinearLayout) dialog.findViewById(R.id.tag_line5_layout);
			sleepTimeLayout.setVisibility(View.VISIBLE);
			btnLayout = (LinearLayout) dialog.findViewById(R.id.imagebtn_edit_tag_layout);
			btnLayout.setVisibility(View.VISIBLE);
			title = (TextView) dialog.findViewById(R.id.tag_dialog_title);
			title.setText("回传设置");
			confirmBtn = (Button) dialog.findViewById(R.id.edit_tag_ok_btn);
			confirmBtn.setText("确定");
			cancelBtn.setText("取消");
			final RadioGroup radioGroup1 = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
			// The radio for the current interval is preselected when the stored value is exactly
			// 5, 15, 30, 60 or 120; any other value leaves the group as the layout defines it.
			if(tag.getTagValue().equals("5")) {
				RadioButton rtn5 = (RadioButton) dialog.findViewById(R.id.tag_line5_btn5);
				rtn5.setChecked(true);
			}
			if(tag.getTagValue().equals("15")) {
				RadioButton rtn4 = (RadioButton) dialog.findViewById(R.id.tag_line5_btn4);
				rtn4.setChecked(true);
			}
			if(tag.getTagValue().equals("30")) {
				RadioButton rtn3 = (RadioButton) dialog.findViewById(R.id.tag_line5_btn3);
				rtn3.setChecked(true);
			}
			if(tag.getTagValue().equals("60")) {
				RadioButton rtn2 = (RadioButton) dialog.findViewById(R.id.tag_line5_btn2);
				rtn2.setChecked(true);
			}
			if(tag.getTagValue().equals("120")) {
				RadioButton rtn1 = (RadioButton) dialog.findViewById(R.id.tag_line5_btn1) ;
				rtn1.setChecked(true);
			}

			confirmBtn.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) {
					// Reads the checked button through the dialog; with nothing checked the id is
					// -1, the lookup gives null and the tap does nothing.
					RadioButton rd = (RadioButton) dialog.findViewById(radioGroup1.getCheckedRadioButtonId());  
					if(rd != null && rd.getText().length()>0){
						showProgressbar();
						// The radio label itself is the number: "30" becomes "1e", padded to
						// "001e", so the command reads "*MG2011BI001e012C#"; a non-numeric label
						// would make parseInt throw.
						String hexNum = Integer.toHexString(Integer.parseInt(rd.getText().toString()));
						Log.e("speedNum", ""+hexNum);
						str = ""+hexNum;
						if(str.length()==1){
							str = "000"+ str;
						}else if(str.length()==2){
							str = "00"+str;
						}
						if(str.length()==3){
							str = "0"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011BI"+str+"012C#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				 }
	            });
			// Re-installs the plain dismiss behaviour on the cancel button found again from the
			// dialog.
			cancelBtn = (Button) dialog.findViewById(R.id.edit_tag_cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		// Four-digit padded hex: 65535, the value the tip gives for leaving standby, becomes
		// "ffff", and 180 becomes "00b4"; stored "0" and "1" are not prefilled.
		case 1053://设置心跳时间间隔：
			LinearLayout hearbeatLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			hearbeatLayout.setVisibility(View.VISIBLE);
			TextView hearbeatText = (TextView) hearbeatLayout.findViewById(R.id.tag_line4_text);
			final EditText heartbeatInput =  (EditText) hearbeatLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>0&&!tag.getTagValue().equals("0")&&!tag.getTagValue().equals("1")){
				heartbeatInput.setText(tag.getTagValue());
			}
			hearbeatText.setText("设置心跳时间间隔(秒)：");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：输入值0~65535，如果要取消在线待命状态，时间间隔设为65535。");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(heartbeatInput.getText().length()>0){
						showProgressbar();
						String hexNum = Integer.toHexString(Integer.parseInt(""+heartbeatInput.getText()));
						str = ""+hexNum;
						if(str.length()==1){
							str = "000"+str;
						}else if(str.length()==2){
							str = "00"+str;
						}
						if(str.length()==3){
							str = "0"+str;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011BK"+str+"#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// The row label is looked up with the line-4 text id inside the line-3 row, and the input
		// is switched to eight lines.
		case 1054://控制终端给监护人发送短信：
			LinearLayout allphoneNumLayout = (LinearLayout) dialog.findViewById(R.id.tag_line3_layout);
			allphoneNumLayout.setVisibility(View.VISIBLE);
			TextView allphoneNumText = (TextView) allphoneNumLayout.findViewById(R.id.tag_line4_text);
			final EditText tagInput8 = (EditText) allphoneNumLayout.findViewById(R.id.tag_line3_input);
			tagInput8.setLines(8);
			allphoneNumText.setText("控制终端给监护人发送短信，输入短信内容:");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sending proceeds only once the message box has text; the command carries a
					// fixed payload.
					if(tagInput8.getText().length()>0){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2000BQ“0x31333830303133383030302C1A2C00470050005363d0793a003a60a8768472318f66542f52a8ff01#\"}";
						new MyAsyncTask(tag,info,3).execute();
					 }
				}
			});
			break;
		// A two-button choice between IP and domain, a host row, and TCP and UDP port rows; the
		// tip text shows the expected input forms.
		case 1055://服务器IP/域名及端口设置
			LinearLayout renewModelLayout = (LinearLayout) dialog.findViewById(R.id.tag_line1_layout);
			renewModelLayout.setVisibility(View.VISIBLE);
			RadioButton renewRadio1 = (RadioButton) renewModelLayout.findViewById(R.id.tag_line1_btn1);
			RadioButton renewRadio2 = (RadioButton) renewModelLayout.findViewById(R.id.tag_line1_btn2);
			renewRadio1.setText("IP");
			renewRadio2.setText("域名");
			final LinearLayout renewUDPLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);

			final LinearLayout renewIPLayout = (LinearLayout) dialog.findViewById(R.id.tag_line2_layout);
			TextView renewTagText = (TextView) renewIPLayout.findViewById(R.id.tag_line2_text);
			renewTagText.setVisibility(View.GONE);
			renewIPLayout.setVisibility(View.VISIBLE);
			final EditText hostInput = (EditText) renewIPLayout.findViewById(R.id.tag_line2_input);
			
			final LinearLayout renewTCPLayout = (LinearLayout) dialog.findViewById(R.id.tag_line3_layout);
			TextView renewTCPText = (TextView) renewTCPLayout.findViewById(R.id.tag_line3_text);
			renewTCPText.setText("TCP端口(0~65535): ");
			renewTCPLayout.setVisibility(View.VISIBLE);
			final EditText tcpPortInput = (EditText) renewTCPLayout.findViewById(R.id.tag_line3_input);
			
			renewUDPLayout.setVisibility(View.VISIBLE);
			final TextView renewUdpText = (TextView) renewUDPLayout.findViewById(R.id.tag_line4_text);
			final EditText udpPortInput = (EditText) renewUDPLayout.findViewById(R.id.tag_line4_input);
			renewUdpText.setText("UDP端口(0~65535): ");
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("提示：选择IP输入如：127.0.0.1，域名输入如：www.tracker.example");
			//设备之前设置好的值
			if(tag.getTagValue().length()>1){
				// A stored value with at least four comma-separated fields prefills host, TCP and
				// UDP from fields 1 to 3; field 0 is not used, and shorter values leave the inputs
				// empty.
				String[] savedValues = tag.getTagValue().split(",");
				Log.i("dialogLog", "str ----- "+savedValues.length);
				if(savedValues.length>=4){
					hostInput.setText(savedValues[1]);
					tcpPortInput.setText(savedValues[2]);
					udpPortInput.setText(savedValues[3]);
				}
			}
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A local str here shadows the shared field, so this listener never changes
					// the adapter's str.
					String str = "";
					//设置IP
					if(renewRadio1.isChecked()){
						// Both branches are checked on each tap; with neither option selected
						// nothing is sent.
						if(hostInput.getText().length()>0&&tcpPortInput.getText().length()>0 && udpPortInput.getText().length() >0){
							showProgressbar();
							String[] strs = (""+hostInput.getText()).split("\\.");
							str = "";
							for (int i = 0; i < strs.length; i++) {
								// A literal "0" is written as "00" directly, which matches what
								// "%02x" would give for zero.
								if("0".equals(strs[i])){
									str = str + "00";
								}else{
									str = str + String.format("%02x", Integer.parseInt(strs[i]));
								}
							}
							// Ports are four hex digits each, so TCP 8080 and UDP 9000 add "1f90"
							// and "2328" after the address.
							str = str +String.format("%04x", Integer.parseInt(""+tcpPortInput.getText()));
							str = str +String.format("%04x", Integer.parseInt(""+udpPortInput.getText()));
							String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011DA"+str+")#\"}";
							Log.i("dialogLog", "info = "+info);
							new MyAsyncTask(tag,info,3).execute();
						}
					}
					//设置域名
					if(renewRadio2.isChecked()){
						if(hostInput.getText().length()>0 && tcpPortInput.getText().length()>0 &&udpPortInput.getText().length()>0){
							str = str +String.format("%04x", Integer.parseInt(""+tcpPortInput.getText()));
							str = str +String.format("%04x", Integer.parseInt(""+udpPortInput.getText()));
							// The domain is sent as typed inside brackets, followed by the two
							// four-digit hex ports.
							String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011DA"+"("+hostInput.getText()+")"+str+")#\"}";
							Log.i("dialogLog", "info = "+info);
							new MyAsyncTask(tag,info,3).execute();
						}
					}
				}
			});
			break;
		// The protocol buttons are cleared against each other so at most one looks selected when
		// the dialog opens; the APN field starts with "CMNET".
		case 1056://设置GPRS连接参数
			LinearLayout setGPRSLayout = (LinearLayout) dialog.findViewById(R.id.tag_line1_layout);
			setGPRSLayout.setVisibility(View.VISIBLE);
			RadioButton setGprsRadio1 = (RadioButton) setGPRSLayout.findViewById(R.id.tag_line1_btn1);
			RadioButton setGprsRadio2 = (RadioButton) setGPRSLayout.findViewById(R.id.tag_line1_btn2);
			setGprsRadio1.setText("IP因特网协议");
			setGprsRadio2.setText("ppp点对点协议");
			if(setGprsRadio1.isChecked()){
				setGprsRadio2.setChecked(false);
			}
			if(setGprsRadio2.isChecked()){
				setGprsRadio1.setChecked(false);
			}
			
			final LinearLayout gprsPwdLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);

			final LinearLayout gprsApnLayout = (LinearLayout) dialog.findViewById(R.id.tag_line2_layout);
			TextView gprsTagText = (TextView) gprsApnLayout.findViewById(R.id.tag_line2_text);
			gprsTagText.setText("APN接入点名称：");
			gprsApnLayout.setVisibility(View.VISIBLE);
			final EditText apnInput = (EditText) gprsApnLayout.findViewById(R.id.tag_line2_input);
			apnInput.setText("CMNET");
			
			final LinearLayout gprsNameLayout = (LinearLayout) dialog.findViewById(R.id.tag_line3_layout);
			TextView gprsNameText = (TextView) gprsNameLayout.findViewById(R.id.tag_line3_text);
			gprsNameText.setText("用户名：");
			gprsNameLayout.setVisibility(View.VISIBLE);
			final EditText apnUserInput = (EditText) gprsNameLayout.findViewById(R.id.tag_line3_input);
			
			gprsPwdLayout.setVisibility(View.VISIBLE);
			final TextView gprsPwdText = (TextView) gprsPwdLayout.findViewById(R.id.tag_line4_text);
			final EditText apnPwdInput = (EditText) gprsPwdLayout.findViewById(R.id.tag_line4_input);
			gprsPwdText.setText("密码：");
			// All three text fields must be non-empty for either protocol; the first choice sends
			// "IP" and the second "PDP" as the protocol word, with the same fixed 41 first
			// argument.
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//IP协议
					if(setGprsRadio1.isChecked()){
						if(apnInput.getText().length()>0 && apnUserInput.getText().length()>0&&apnPwdInput.getText().length()>0){
							showProgressbar();
							String protocol = "IP";
							String apn = ""+apnInput.getText();
							String apnUser = ""+apnUserInput.getText();
							String apnPwd = ""+apnPwdInput.getText();
							String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011DB(41,"+protocol	+","+apn+","+apnUser+","+apnPwd+")#\"}";
							new MyAsyncTask(tag,info,3).execute();
						}
					}
					//PPP协议
					if(setGprsRadio2.isChecked()){
						if(apnInput.getText().length()>0 && apnUserInput.getText().length()>0&&apnPwdInput.getText().length()>0){
							String protocol = "PDP";
							String apn = ""+apnInput.getText();
							String apnUser = ""+apnUserInput.getText();
							String apnPwd = ""+apnPwdInput.getText();
							String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011DB(41,"	+protocol+","+apn+","+apnUser+","+apnPwd+")#\"}";
							
							new MyAsyncTask(tag,info,3).execute();
						}
					}
				}
			});
			break;
		// Renaming goes through the two-argument MyAsyncTask constructor, which leaves type 0, so
		// the name is sent to EditTerName with the stored terId instead of a command string.
		case 1066://重新设置设备名称
			LinearLayout setTerNameLayout = (LinearLayout) dialog.findViewById(R.id.tag_line3_layout);
			setTerNameLayout.setVisibility(View.VISIBLE);
			TextView setTerNameText = (TextView) setTerNameLayout.findViewById(R.id.tag_line3_text);
			final EditText ternameInput = (EditText) setTerNameLayout.findViewById(R.id.tag_line3_input);
			if(tag.getTagValue().length()>1){
				ternameInput.setText(tag.getTagValue());
			}
			setTerNameText.setText("重新设置设备名称：");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The combined check means at least two characters are required.
					if(ternameInput.getText().length()>0&&ternameInput.getText().length()>1){
						showProgressbar();
						new MyAsyncTask(tag,""+ternameInput.getText()).execute();
					}
				}
			});
			break;
		// The value is sent as typed after K, with no hex conversion.
		case 1070://设置拐点间隔时间
			LinearLayout turnIntervalLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			turnIntervalLayout.setVisibility(View.VISIBLE);
			TextView turnIntervalText = (TextView) turnIntervalLayout.findViewById(R.id.tag_line4_text);
			final EditText turnIntervalInput = (EditText) turnIntervalLayout.findViewById(R.id.tag_line4_input);
			turnIntervalText.setText("拐点间隔时间设置：");
			if(tag.getTagValue().length()>0){
				turnIntervalInput.setText(tag.getTagValue());
			}
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(turnIntervalInput.getText().length()>0&&turnIntervalInput.getText().length()>0){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(K"+turnIntervalInput.getText()+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Minutes are sent as typed in the third position of "P1,0,n".
		case 1072: //设置假定移动时长
			LinearLayout moveTimeLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			moveTimeLayout.setVisibility(View.VISIBLE);
			TextView moveTimeText = (TextView) moveTimeLayout.findViewById(R.id.tag_line4_text);
			final EditText moveTimeInput= (EditText) moveTimeLayout.findViewById(R.id.tag_line4_input);
			if(tag.getTagValue().length()>1){
				moveTimeInput.setText(tag.getTagValue());
			}
			moveTimeText.setText("设置假定移动时长(分钟):");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(moveTimeInput.getText().length()>0){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(P1,0,"+moveTimeInput.getText()+")#\"}";
						Log.e("tagInput77", ""+info);
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		case 1081: //下飞机时间
			LinearLayout downLayout = (LinearLayout) dialog.findViewById(R.id.tag_line4_layout);
			downLayout.setVisibility(View.VISIBLE);
			TextView downText = (TextView) downLayout.findViewById(R.id.tag_line4_text);
			final EditText landingInput= (EditText) downLayout.findViewById(R.id.tag_line4_input);
			// A stored value is expected as comma-separated fields, and field 1 is prefilled;
			// fewer than two fields leave the input empty.
			if(tag.getTagValue().length()>1&&tag.getTagValue()!=null){
				String[] downValue = tag.getTagValue().split(",");
				if(downValue.length>=2){
					landingInput.setText(downValue[1]);
				}
			}
			downText.setText("从现在到下飞机还要多久(分钟)？");
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(landingInput.getText().length()>0){
						showProgressbar();
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011AH(P2,0,"+landingInput.getText()+")#\"}";
						Log.e("tagInput77", ""+info);
						new MyAsyncTask(tag,info,3).execute();
					}
				}
			});
			break;
		// Like 1052, this case looks up the title, button layout and confirm button again and
		// relabels them; the stored value preselects one of seven radios, including "FF" and "0".
		case 1090://蜂鸣器设置
			LinearLayout beeplayout = (LinearLayout) dialog.findViewById(R.id.tag_line6_layout);
			beeplayout.setVisibility(View.VISIBLE);
			btnLayout = (LinearLayout) dialog.findViewById(R.id.imagebtn_edit_tag_layout);
			btnLayout.setVisibility(View.VISIBLE);
			title = (TextView) dialog.findViewById(R.id.tag_dialog_title);
			title.setText("蜂鸣设置");
			confirmBtn = (Button) dialog.findViewById(R.id.edit_tag_ok_btn);
			confirmBtn.setText("确定");
			cancelBtn.setText("取消");
			final RadioGroup radioGroup2 = (RadioGroup) dialog.findViewById(R.id.radioGroup2);
			if(tag.getTagValue().equals("5")) {
				RadioButton rtn5 = (RadioButton) dialog.findViewById(R.id.tag_line6_btn5);
				rtn5.setChecked(true);
			}
			if(tag.getTagValue().equals("15")) {
				RadioButton rtn4 = (RadioButton) dialog.findViewById(R.id.tag_line6_btn4);
				rtn4.setChecked(true);
			}
			if(tag.getTagValue().equals("30")) {
				RadioButton rtn3 = (RadioButton) dialog.findViewById(R.id.tag_line6_btn3);
				rtn3.setChecked(true);
			}
			if(tag.getTagValue().equals("60")) {
				RadioButton rtn2 = (RadioButton) dialog.findViewById(R.id.tag_line6_btn2);
				rtn2.setChecked(true);
			}
			if(tag.getTagValue().equals("120")) {
				RadioButton rtn1 = (RadioButton) dialog.findViewById(R.id.tag_line6_btn1) ;
				rtn1.setChecked(true);
			}
			if(tag.getTagValue().equals("FF")) {
				RadioButton rtn6 = (RadioButton) dialog.findViewById(R.id.tag_line6_btn6) ;
				rtn6.setChecked(true);
			}
			if(tag.getTagValue().equals("0")) {
				RadioButton rtn7 = (RadioButton) dialog.findViewById(R.id.tag_line6_btn7) ;
				rtn7.setChecked(true);
			}
			confirmBtn.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) {
					// With nothing checked the lookup gives null, beepstr stays empty and the tap
					// does nothing.
					RadioButton rd = (RadioButton) dialog.findViewById(radioGroup2.getCheckedRadioButtonId());
					String beepstr = rd == null ? "" : rd.getText().toString();
					Log.e("蜂鸣器时间:", ""+beepstr);
					if(beepstr.length()>0){
						showProgressbar();
						str = "";
						// The two named choices become "FF" and "00"; any other label is sent as
						// its own text, in decimal and unconverted, so "30" gives "(J30)".
						if (beepstr.equals("长鸣")) {
							 str = "FF";
						}else if(beepstr.equals("不响")){
							 str = "00";
						}else {
							str = beepstr;
						}
						String info = "{\"ImeiNo\":\""+tag.getImeiNo()+"\",\"TagValue\":\""+tag.getTagValue()+"\",\"TagCode\":\""+tag.getTagCode()+"\",\"CmdValue\":\"*MG2011BD(J"+str+")#\"}";
						new MyAsyncTask(tag,info,3).execute();
					}
				 }
           });
			cancelBtn = (Button) dialog.findViewById(R.id.edit_tag_cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
			}
	}
	
	/**
	 * Busy state: the message area becomes the dialog's bottom section with only the spinner
	 * showing, and the editor, prompt and buttons are hidden so the request cannot be sent twice.
	 */
	public void showProgressbar(){
		showMSGLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_bottom));
		showMSGLayout.setVisibility(View.VISIBLE);
		centerBg.setVisibility(View.GONE);
		btnLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		tagShowMsg.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		sendTagBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Final state after a handler message: the spinner is replaced by the result text and the
	 * buttons stay hidden, so the dialog can then only be closed from the title bar.
	 */
	@SuppressLint("NewApi")
	public void showMsgText(String value){
		showMSGLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_bottom));
		showMSGLayout.setVisibility(View.VISIBLE);
		centerBg.setVisibility(View.GONE);
		btnLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		sendTagBar.setVisibility(View.GONE);
		tagShowMsg.setVisibility(View.VISIBLE);
		tagShowMsg.setText(value);
	}
	
	/**
	 * Query-display state: the message area keeps the centre background and the buttons stay
	 * visible, so the shown result can be followed by a repeat query or cancel.
	 */
	@SuppressLint("NewApi")
	public void showSelectMsgText(String value){
		showMSGLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_center));
		showMSGLayout.setVisibility(View.VISIBLE);
		centerBg.setVisibility(View.GONE);
		btnLayout.setVisibility(View.VISIBLE);
		orderLayout.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		sendTagBar.setVisibility(View.GONE);
		tagShowMsg.setVisibility(View.VISIBLE);
		tagShowMsg.setText(value);
	}

	/**
	 * Row views cached per list item so getView can skip findViewById on recycled rows.
	 */
	public class ViewHolder {
		public TextView title;
		public ImageButton tagBtn;

		/**
		 * Picks one of two drawable resources for the row button from the flag.
		 */
		public void setClick(boolean flag, int isOPen, int isClose) {
			if (flag) {
				tagBtn.setBackgroundResource(isOPen);
			} else {
				tagBtn.setBackgroundResource(isClose);
			}
		}
	}

	/**
	 * Returns the close-style prompt only when the tag's name equals "1", the open-style prompt
	 * otherwise, and an empty string for a null tag.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public String getTagShowText(Tag tags){
		String tmp = "";
			if (tags != null) {
				if ("1".equals(tags.getTagName())) {
					tmp = "是否关闭" + tags.getTagName() + "开关";
				} else {
					tmp = "是否打开" + tags.getTagName() + "开关";
				}

			}
		return tmp;
	}
	
	/**
	 * True only for a value of exactly "1"; "0", empty and any other text count as off.
	 */
	public boolean getCheckBoxStates(Tag tags){
		return tags.getTagValue().equals("1");
	}
	/**
	 * Returns the live list; after clearList a fresh list replaces it, so a reference taken
	 * earlier keeps the old contents.
	 */
	public List getList(){
		return checkboxIdList;
	}
	
	public void clearList(){
		checkboxIdList = new ArrayList();
	}
	//后台请求服务器并根据结果通知界面
	public class MyAsyncTask extends AsyncTask<String , String, String>{
		/**
		 * Each constructor fills only the fields its request needs; the rest keep these defaults,
		 * for example type stays 0 in the rename constructor.
		 */
		String info = "";
		String terName = "";
		/**
		 * Task type: 0 rename, 5 fence switch, 7 single-tag fetch, 9 version fetch, and any other
		 * value (1, 2, 3, 6, 8) a SetTerTag command; onPostExecute maps it to a handler message.
		 */
		int type = 0;
		String imei = "";
		String tcode="";
		Tag tag;
		int tagCode,tagValue;
	
		/**
		 * Command task: info is the JSON object built by a confirm listener, and tag is updated
		 * after a successful reply.
		 */
		public MyAsyncTask(Tag tag ,String info,int type) {
			this.type = type;
			this.info = info;
			this.tag = tag;
		}
		
		/**
		 * Fetch task used for type 7; tag stays null, so a reply never flips a tag value.
		 */
		public MyAsyncTask(String imei,String tcode,int type) {
			this.type = type;
			this.imei = imei;
			this.tcode = tcode;
		}
		
		/**
		 * Fetch by IMEI only, used for the type 9 version request.
		 */
		public MyAsyncTask(String imei,int type) {
			this.type = type;
			this.imei = imei;
		}
		/**
		 * Rename task; type keeps its default of 0, which selects EditTerName.
		 */
		public MyAsyncTask(Tag tag ,String terName) {
			this.tag = tag;
			this.terName = terName;
		}
		
		/**
		 * Switch task for type 5: the code and value are sent as numbers, and tagValue is also
		 * what the handler stores as switchStatus.
		 */
		public MyAsyncTask(Tag tag ,int tagCode,int tagValue,int type) {
			this.tag = tag;
			this.tagCode = tagCode;
			this.tagValue = tagValue;
			this.type = type;
		}
		
		/**
		 * Runs on the AsyncTask worker thread; it only builds the argument map and calls
		 * getRemoteInfo, and the reply string is passed unchanged to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			String remoteInfo = "";
			// Every branch sends the username and password read in the constructor; the names put
			// into args are the service's parameter names.
			if (type == 0) {//设备改名
				Map<String,String> args = new HashMap<String,String>();
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("terId", ""+terId);
				args.put("terName", terName); 
				MyWebService server = new MyWebService();
				remoteInfo = server.getRemoteInfo("EditTerName",args);
			}else if(type == 5){//开关
				// Fence switch request, identified by terId instead of an IMEI.
				Map<String,String> args = new HashMap<String,String>();
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("terId", ""+terId);
				args.put("tagCode", ""+tagCode);
				args.put("tagValue", ""+tagValue);
				MyWebService server = new MyWebService();
				remoteInfo = server.getRemoteInfo("FanceOnOff",args);
			}else if(type == 7){//查询指令
				// Fetches one stored tag for an IMEI and tag code; a reply containing "TagValue"
				// updates selectResult in onPostExecute.
				Map<String,String> args = new HashMap<String,String>();
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("tagCode", tcode);
				args.put("imeiNo", imei);
				MyWebService server = new MyWebService();
				remoteInfo = server.getRemoteInfo("GetSingleTertag",args);
			}else if(type == 9){//获取终端版本号
				// Fetches the terminal version for an IMEI; onPostExecute reads VerNo from it.
				Map<String,String> args = new HashMap<String,String>();
				args.put("userName", username);
				args.put("passWord", pwd);
				args.put("imeiNo", imei);
				MyWebService server = new MyWebService();
				remoteInfo = server.getRemoteInfo("GetTerSoftVerNo",args);
			}else {//其他指令
				// Default branch: types 1, 2, 3, 6 and 8 all reach SetTerTag with the same
				// argument set.
				Map<String,String> args = new HashMap<String,String>();
				args.put("userName", username);
				args.put("passWord", pwd);
				// The single JSON object is wrapped as a one-item array, for example
				// [{"ImeiNo":...}], with flag fixed at "1".
				args.put("tagInfo", "["+info+"]");
				args.put("flag", "1");
				Log.i("taskLog--args",""+args.get("tagInfo"));
				MyWebService server = new MyWebService();
				remoteInfo = server.getRemoteInfo("SetTerTag",args);
			}		
			return remoteInfo;
		}
		/**
		 * Runs on the UI thread; a null or empty reply is ignored, so no message is sent and the
		 * dialog stays in its busy state.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.length() > 0){
				try {
					// Any reply containing the text "TagValue" is treated as a query result and
					// handled first, whatever the task type, so it never reaches the status
					// handling below.
					if(result.contains("TagValue")){//查询
						String TagValue = new JSONObject(result).getString("TagValue");
						if(TagValue != null){
							selectResult = TagValue;
						}
					}else{//设置修改
						Log.i("dialogLog", "result == "+result);
						// Other replies must have the shape data[0].info[0]; a missing key throws
						// JSONException and goes to the catch block.
						JSONObject oj = new JSONObject(result).getJSONArray("data").getJSONObject(0).getJSONArray("info").getJSONObject(0);
						String status = oj.getString("status");
						// Only a status of exactly "1" counts as success; "0", empty or any other
						// text takes the failure branch.
						if(status.length()>0&&"1".equals(status)){
							// 设置和改名的标签值不是开关状态，不翻转
							if(tag != null && type != 0 && type != 3){
								// For tasks with a tag other than rename and settings, the cached
								// value is toggled so the list shows the new state: "1" becomes
								// "0", and every other value, including empty, becomes "1".
								if("1".equals(tag.getTagValue())){
									tag.setTagValue("0");
								}else{
									tag.setTagValue("1");
								}
							}
							// Types 7 and 9 have no case here, so background fetches post nothing
							// on success.
							switch(type){
							case 0:
								handler.sendEmptyMessage(MODIFY_SET_SUCCESS);
								break;
								case 1:
									handler.sendEmptyMessage(MODIFY_ORDER_SUCCESS);
									break;
								case 2:
									handler.sendEmptyMessage(MODIFY_SWITCH_SUCCESS);
									break;
								case 3:
									handler.sendEmptyMessage(MODIFY_SET_SUCCESS);
									break;
							// Switch success carries the requested value in a Bundle so the
							// handler can save it as switchStatus.
							case 5:
								Message msg = new Message();
								Bundle b = new Bundle();
								msg.what = MODIFY_ELE_SUCCESS;
								b.putString("switchStatus", ""+tagValue);
								msg.setData(b);
								handler.sendMessage(msg);
								break;
							// Query command success passes the tag's code and IMEI on so the
							// handler can start the type 7 fetch.
							case 6:
								Message msg2 = new Message();
								Bundle b2 = new Bundle();
								msg2.what = SELECT_SUCCESS;
								b2.putString("TagCode", tag.getTagCode());
								b2.putString("ImeiNo", tag.getImeiNo());
								msg2.setData(b2);
								handler.sendMessage(msg2);
								break;
							// Version command success passes only the IMEI on, for the type 9
							// fetch.
							case 8:
								Message msg3 = new Message();
								Bundle b3 = new Bundle();
								msg3.what = SELECT_VERSON_SUCCESS;
								b3.putString("ImeiNo", tag.getImeiNo());
								msg3.setData(b3);
								handler.sendMessage(msg3);
								break;
							}
							//查询终端版本号
							if(result.contains("VerNo") && type==9){
								// Read only when the task is type 9 and the reply contains
								// "VerNo"; a missing key inside info[0] still throws and lands in
								// the catch block.
								String VerNo = oj.getString("VerNo");
								if(VerNo != null){
									selectVersionResult = VerNo;
								}
							}
						}else{
							// Failures map like successes, with type 5 reported as a switch
							// failure and types 6 and 8 as order failures; 7 and 9 stay silent.
							switch(type){
							case 0:
								handler.sendEmptyMessage(MODIFY_SET_FAILED);
								break;
								case 1:
									handler.sendEmptyMessage(MODIFY_ORDER_FAILED);
									break;
								case 2:
									handler.sendEmptyMessage(MODIFY_SWITCH_FAILED);
									break;
							case 3:
								handler.sendEmptyMessage(MODIFY_SET_FAILED);
								break;
							case 5:
								handler.sendEmptyMessage(MODIFY_SWITCH_FAILED);
								break;
							case 6:
								handler.sendEmptyMessage(MODIFY_ORDER_FAILED);
								break;
							case 8:
								handler.sendEmptyMessage(MODIFY_ORDER_FAILED);
								break;
							}
						}
					}
				} catch (JSONException e) {
					// The trace is printed and the user still gets a failure message, so the
					// dialog does not stay on its spinner.
					e.printStackTrace();
					// 回复不是预期的格式时和失败一样提示（后台查询7、9除外）
					if(type != 7 && type != 9){
						// Fallback mapping: types 0 and 3 give the settings failure, 2 and 5 the
						// switch failure, and every other type (1, 6, 8) the order failure.
						handler.sendEmptyMessage(type == 0 || type == 3 ? MODIFY_SET_FAILED : type == 2 || type == 5 ? MODIFY_SWITCH_FAILED : MODIFY_ORDER_FAILED);
					}
				}
			}
		}
	}
	// 解决长信息显示格式
	public String tagValueRegu(String value){
		// Long replies arrive as carriage-return separated items; a reply with no "\r" is a single
		// item.
		String[] tmp = value.split("\r");
		String str = "";
		for (int i = 0; i < tmp.length; i++) {
			// Items shorter than ten characters get three spaces so several short ones share a
			// line, while longer items end their line: "A:1\rB:2\rSpeed:120km/h" becomes "A:1
			// B:2   Speed:120km/h" followed by a newline.
			if(tmp[i].length()<10){
				tmp[i] = tmp[i] +"   ";
			}else{
				tmp[i] = tmp[i] +"\n";
			}
			str = str + tmp[i];
		}
		
		return str;
	}
}
