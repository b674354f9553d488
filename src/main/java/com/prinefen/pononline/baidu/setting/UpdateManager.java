/*
 * Checks for, downloads and installs a newer build of the app. getVersionFile runs CheckTask,
 * which calls the web service's GetVersion and parses VersionCode and Path from the JSON reply. It
 * records in updateInfo whether an update exists, then shows the update dialog or a no-update
 * toast. Accepting the dialog opens a progress dialog and runs DownloadTask. That task streams the
 * package from service_url plus Path into a cache file and, unless it is cancelled or fails,
 * starts the system installer. apkPath and cancelUpdate are shared between the UI thread and the
 * background tasks.
 */
package com.prinefen.pononline.baidu.setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.MyDialog;
import com.prinefen.pononline.baidu.application.MyWebService;

/**
 * 版本更新：向服务器查询最新版本，有新版本时提示更新，下载安装包并启动安装
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";

	private Context mContext;
	public MyDialog dialog;// 提示更新的对话框
	private MyDialog downloadDialog;// 下载进度对话框
	private ProgressBar mProgress;
	/**
	 * When true, a check that finds no update shows nothing; an available update is still offered.
	 */
	private boolean isHidden = false;// 已是最新版本时不提示
	/**
	 * Written by the cancel button on the UI thread and read by the download loop before each
	 * read.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Filled in by CheckTask and appended to service_url by DownloadTask, so a check must finish
	 * before a download starts.
	 */
	private String apkPath = "";// 安装包在服务器上的路径

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setHidden(boolean hidden) {
		this.isHidden = hidden;
	}

	/**
	 * 查询服务器上的最新版本
	 */
	public void getVersionFile() {
		new CheckTask().execute();
	}

	// 当前安装的版本号
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Returning 0 makes any server VersionCode above 0 count as an update.
			return 0;
		}
	}

	class CheckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return new MyWebService().getRemoteInfo("GetVersion",
					new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply writes no preference and shows no dialog or toast.
			if (result.length() == 0) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// getInt throws when VersionCode is missing or not a number, which lands in the
				// catch and only logs. Path is optional and becomes an empty string.
				int serviceCode = obj.getInt("VersionCode");
				apkPath = obj.optString("Path");
				// Example: a server code of 12 against an installed 11 gives true; equal codes
				// give false.
				boolean hasUpdate = serviceCode > getVersionCode();
				Editor editor = mContext.getSharedPreferences("updateInfo",
						Context.MODE_PRIVATE).edit();
				// Saved as 1 or 0 on every parsed reply, whether or not a dialog follows.
				editor.putInt("hasUpdate", hasUpdate ? 1 : 0);
				editor.commit();
				if (hasUpdate) {
					showNoticeDialog();
				} else if (!isHidden) {
					Toast.makeText(mContext, R.string.soft_update_no,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Log.w(TAG, "version info: " + result);
			}
		}
	}

	// 提示有新版本
	private void showNoticeDialog() {
		dialog = new MyDialog(mContext, R.style.dialog);
		dialog.initView();
		dialog.setText(mContext.getString(R.string.soft_update_title),
				mContext.getString(R.string.soft_update_info));
		((Button) dialog.findViewById(R.id.dialog_ok_btn))
				.setText(R.string.soft_update_updatebtn);
		((Button) dialog.findViewById(R.id.dialog_cancel_btn))
				.setText(R.string.soft_update_later);
		// Only the positive button gets a listener here.
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.show();
	}

	// 下载进度
	private void showDownloadDialog() {
		downloadDialog = new MyDialog(mContext, R.style.dialog);
		downloadDialog.setContentView(R.layout.softupdate_progress);
		// The dialog cannot be cancelled with back, so its cancel button is the only way out, and
		// that button also stops the download.
		downloadDialog.setCancelable(false);
		mProgress = (ProgressBar) downloadDialog.findViewById(R.id.update_progress);
		downloadDialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadDialog.dismiss();
						cancelUpdate = true;// 取消下载
					}
				});
		downloadDialog.show();
		// Reset before starting, so an earlier cancel does not stop this download at once.
		cancelUpdate = false;
		new DownloadTask().execute();
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(mContext.getString(R.string.service_url) + apkPath);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// The length is -1 when the server sends none; progress is then never published.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Uses the external cache when it exists, else the internal one. The same file
				// name is overwritten on every download.
				File apkFile = new File(mContext.getExternalCacheDir() != null
						? mContext.getExternalCacheDir() : mContext.getCacheDir(),
						"update.apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[4096];
				int numread;
				// cancelUpdate is checked before each read, so a cancel takes effect at most one
				// 4096-byte buffer later.
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Long arithmetic keeps count * 100 from overflowing int past about 21 MB.
						// Example: 1,048,576 of 4,194,304 bytes gives 25.
						publishProgress((int) (count * 100L / length));
					}
				}
				fos.close();
				is.close();
				// A cancelled download returns null, and its partial file stays until the next
				// download overwrites it.
				return cancelUpdate ? null : apkFile;
			} catch (Exception e) {
				Log.w(TAG, "download failed: " + e);
				// Any failure, including the 10 s connect or 20 s read timeout, ends with null and
				// no install.
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			// Dismissed in every case; dismissing again after the cancel button already did so has
			// no effect.
			downloadDialog.dismiss();
			if (apkFile != null) {
				installApk(apkFile);
			}
		}
	}

	// 启动安装
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because mContext need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
