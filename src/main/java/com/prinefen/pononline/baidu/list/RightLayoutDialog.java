/*
 * Shows a slide-in panel that lists the logged-in user's sub-accounts as an expandable tree. The
 * constructor resolves the account id, builds an empty root node and at once starts MyAsyncTask,
 * which calls GetNextAccounts. On a tree reply it grafts the accounts under root through addNodes.
 * handler then swaps the progress bar for the tree list, or for a text showing the failure
 * message. Its views exist only after show has called initDialog, so show must run before the
 * reply arrives.
 */
package com.prinefen.pononline.baidu.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.MyWebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightLayoutDialog {
	private SlideinDialog dialog;
	private Context context;
	private LinearLayout childAccountLayout;
	private ProgressBar loadUserAccount;
	private ListView mlistView;
	private View view;
	TextView nothing;
	private String userId = "";
	private String username = "";
	private String pwd = "";
	public final static int LOAD_USERACCOUNT_SUCCESS = 115;
	public final static int LOAD_USERACCOUNT_FAILED = 116;
	private  Node root;

	public RightLayoutDialog(Context context, String userId) {
		this.context = context;
		SharedPreferences loginInfoConfig = context.getSharedPreferences(
				"loginInfo", Context.MODE_PRIVATE);
		// An empty userId falls back to the one stored at login; the argument must not be null.
		if(userId.length()>0){
		    this.userId = userId;
		}else{
			this.userId = loginInfoConfig.getString("userId", "");
		}
		
		
		username = loginInfoConfig.getString("username", "");
		pwd = loginInfoConfig.getString("password", "");
		// The root carries the login name and the literal id "root"; fetched accounts hang below
		// it.
		root =  new Node(username,"root");
		Log.i("yuan", "username = "+username+" uid ="+this.userId);
		new MyAsyncTask().execute(new String[]{});
	}

	/**
	 * Builds the dialog only once, so width and height matter only on the first call after
	 * construction or destroy.
	 */
	public void show(int width, int height) {
		if (dialog == null) {
			initDialog(width, height);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Drops the dialog so the next show builds fresh views; the fetched tree in root is kept and
	 * no new request is made.
	 */
	public void destroy() {
		hide();
		dialog = null;
	}

	private void initDialog(int width, int height) {
		dialog = new SlideinDialog(context, R.style.DefaultDialog);
		dialog.setCanceledOnTouchOutside(true);
		view = LayoutInflater.from(context).inflate(
				R.layout.user_right_layout, null);
		dialog.setContentView(view);
		dialog.setWidth(width);
		dialog.setHeight(height);
		
		childAccountLayout = (LinearLayout) view.findViewById(R.id.child_account_layout);
		loadUserAccount = (ProgressBar) view.findViewById(R.id.load_accountdata_bar);
		nothing = (TextView) view.findViewById(R.id.nothing);
		childAccountLayout.setVisibility(View.GONE);
		loadUserAccount.setVisibility(View.VISIBLE);
		
	}

	public void initListView(){
		 mlistView = (ListView) view.findViewById(R.id.id_tree);

		// A new adapter is built on each success; expand level 0 shows only the top of the tree at
		// first.
		SimpleTreeAdapter treeAdapter = new SimpleTreeAdapter(context, root);
		
		treeAdapter.setExpandLevel(0);
		
		mlistView.setAdapter(treeAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				((SimpleTreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
				
			}
		});
	
	}
	public class MyAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> args = new HashMap<String, String>();
			args.put("userName", username);
			args.put("passWord", pwd);
			args.put("userId", userId);
			return new MyWebService()
					.getRemoteInfo("GetNextAccounts", args);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.length() > 0){
				try {
					Log.e("RightLayout--if","if");
					// A reply containing either error text is parsed as an object and its
					// data[0].info[0].msg is shown; any other reply must be a JSON array of
					// accounts.
					if(result.contains("没有查到") || result.contains("查询异常")){
						JSONObject object = new JSONObject(result);
						JSONArray dataArray = object.getJSONArray("data");
						JSONArray infoArray = dataArray.getJSONObject(0).getJSONArray("info");
						JSONObject info = infoArray.getJSONObject(0);
						String msg = info.getString("msg");
						Message message = new Message();
						message.what = LOAD_USERACCOUNT_FAILED;
						message.obj = msg;
						handler.sendMessage(message);
					}else{
						Log.e("子账户", "子账户");
						addNodes(root, new JSONArray(result));
						Message message = new Message();
						message.what = LOAD_USERACCOUNT_SUCCESS;
						handler.sendMessage(message);
					}
					
				} catch (Exception e) {
					// Any parse error, including one partway through addNodes, shows the generic
					// text, and nodes added before the error stay on root.
					Message message = new Message();
					message.what = LOAD_USERACCOUNT_FAILED;
					message.obj = "获取子账户失败";
					handler.sendMessage(message);
			}
		}else{
			Log.e("RightLayout--else","else");
			Message message = new Message();
			message.what = LOAD_USERACCOUNT_FAILED;
			message.obj = "获取子账户失败";
			handler.sendMessage(message);
		}
	}
	
	}
	
	// 下级账号逐层加到树上
	private void addNodes(Node parent, JSONArray array) throws JSONException {
		// Each account object needs UserName, UserId and Children, an array that may be empty to
		// end the recursion. For [{UserName:a, UserId:2, Children:[{UserName:b, UserId:3,
		// Children:[]}]}] the tree becomes root, then a, then b.
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Node node = new Node(obj.getString("UserName"), obj.getString("UserId"));
			parent.add(node);
			addNodes(node, obj.getJSONArray("Children"));
		}
	}
	
	/**
	 * Delivers on the looper of the thread that built this object and touches the views created in
	 * initDialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case LOAD_USERACCOUNT_SUCCESS:
				Log.e("成功", "成功");
				childAccountLayout.setVisibility(View.VISIBLE);
				loadUserAccount.setVisibility(View.GONE);
				nothing.setVisibility(View.GONE);
				initListView();
				break;
			case LOAD_USERACCOUNT_FAILED:
				Log.e("失败", "失败");
				childAccountLayout.setVisibility(View.GONE);
				loadUserAccount.setVisibility(View.GONE);
				nothing.setVisibility(View.VISIBLE);
				// msg.obj is either the server's text or the generic failure text, never null on
				// this path.
				String text = msg.obj.toString();
				nothing.setText(text);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
