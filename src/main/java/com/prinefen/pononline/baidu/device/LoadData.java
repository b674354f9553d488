/*
 * Fetches the current device's details and tags from the service and caches both in SQLite. The
 * constructor reads the IMEI and login from shared preferences. getDeviceData calls GetTerDetails,
 * parses the JSON into DeviceDetails, then calls GetTerTags with the same arguments plus
 * terTypeId. It saves the detail row and replaces the whole tag table in one transaction, stamped
 * with one fetch time. It blocks on network and disk, so it runs from an AsyncTask, either through
 * loading() or through a caller's own task.
 */
package com.prinefen.pononline.baidu.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.prinefen.pononline.baidu.application.MyWebService;
import com.prinefen.pononline.baidu.utils.SqliteUtils;
import com.prinefen.pononline.baidu.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载当前设备的资料和标签，连同获取时间存入数据库
 */
public class LoadData {

	private Context context;
	private String imeiNo = "", userName = "", passWord = "";

	public LoadData(Context context) {
		this.context = context;
		SharedPreferences defaultImeiNoConfig = context.getSharedPreferences("defalutImei", Context.MODE_PRIVATE);
		SharedPreferences loginInfoConfig = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		imeiNo = defaultImeiNoConfig.getString("imeiNo", "");
		userName = loginInfoConfig.getString("username", "");
		passWord = loginInfoConfig.getString("password", "");
	}

	/** 在后台获取并保存 */
	public void loading() {
		// The task's result is dropped; only the database writes remain.
		new MyAsyncTask().execute();
	}

	/**
	 * 从服务器获取设备资料和标签并保存（在后台线程调用），获取资料失败时返回null
	 */
	public DeviceDetails getDeviceData() {
		MyWebService webService = new MyWebService();
		Map<String, String> args = new HashMap<String, String>();
		args.put("userName", userName);
		args.put("passWord", passWord);
		args.put("imeiNo", imeiNo);
		String result = webService.getRemoteInfo("GetTerDetails", args);
		DeviceDetails details = new DeviceDetails();
		try {
			// An empty reply from a failed request also throws here, as does a missing key. Any
			// such failure returns null with nothing stored.
			JSONObject obj = new JSONObject(result);
			TimeUtil timeUtil = new TimeUtil();
			details.setImeiNo(imeiNo);
			details.setTerTypeID(obj.getString("TerTypeID"));
			details.setTerName(obj.getString("TerName"));
			details.setTerType(obj.getString("TerType"));
			details.setRegDt(timeUtil.convertTimeToLong(obj.getString("RegDt")));
			details.setExpirationDt(timeUtil.convertTimeToLong(obj.getString("ExpirationDt")));
			details.setGuardianNo(obj.getString("GuardianNo"));
			details.setSimNo(obj.getString("SimNo"));
			details.setContactTel(obj.getString("ContactTel"));
		} catch (JSONException e) {
			Log.e("LoadData", "GetTerDetails: " + result);
			return null;
		}

		// The same map is reused, so GetTerTags also receives userName, passWord and imeiNo.
		args.put("terTypeId", details.getTerTypeID());
		String tagResult = webService.getRemoteInfo("GetTerTags", args);
		// Every tag row gets this one timestamp, so getLastFreshTime reads it back as the time of
		// this fetch.
		long freshTime = System.currentTimeMillis();

		SqliteUtils sqlUtil = new SqliteUtils(context);
		sqlUtil.createDB();
		// Without a database the fetched details are still returned, only not cached.
		if (sqlUtil.db == null) {
			return details;
		}
		DetailSqlOperat detailSql = new DetailSqlOperat(sqlUtil.db);
		detailSql.onCreate();
		detailSql.insertDetailTable(details);

		// 没有标签时服务器返回提示文字，原有标签保留
		if (tagResult.length() > 0 && !tagResult.contains("设备失败") && !tagResult.contains("没有查到")) {
			TagSqlOperat tagSql = new TagSqlOperat(sqlUtil.db);
			tagSql.onCreate();
			try {
				// Parsing happens before the transaction starts, so a reply that is not a JSON
				// array leaves the old tags untouched.
				JSONArray array = new JSONArray(tagResult);
				// The delete and the inserts commit together. If a tag object lacks a field, the
				// JSONException passes through finally without setTransactionSuccessful, and the
				// old tags come back.
				sqlUtil.db.beginTransaction();
				try {
					tagSql.onDelete();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Tag tag = new Tag();
						tag.setImeiNo(imeiNo);
						tag.setTagCode(obj.getString("TagCode"));
						tag.setTagName(obj.getString("TagName"));
						tag.setTagValue(obj.getString("TagValue"));
						tag.setTerTagId(obj.getString("TerTagId"));
						tagSql.insertTagTable(tag, freshTime);
					}
					sqlUtil.db.setTransactionSuccessful();
				} finally {
					sqlUtil.db.endTransaction();
				}
			} catch (JSONException e) {
				Log.e("LoadData", "GetTerTags: " + tagResult);
			}
		}
		// Also reached after a tag parse error, which is only logged.
		sqlUtil.db.close();
		return details;
	}

	public class MyAsyncTask extends AsyncTask<String, String, DeviceDetails> {

		@Override
		protected DeviceDetails doInBackground(String... params) {
			return getDeviceData();
		}
	}
}
