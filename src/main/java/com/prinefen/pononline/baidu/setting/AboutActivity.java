/*
 * Shows the installed app's version name under a header set by initHead, read from the package
 * manager for this app's own package.
 */
package com.prinefen.pononline.baidu.setting;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;

/**
 * 关于：显示当前安装的软件版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// 标题栏
		initHead(findViewById(R.id.about_head), "关    于");

		TextView versionText = (TextView) findViewById(R.id.version_code);
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			// Example: if the version string is "Version" and versionName is "1.2", the text shows
			// "Version 1.2".
			versionText.setText(getResources().getString(R.string.version)
					+ " " + versionName);
		} catch (NameNotFoundException e) {
			// On failure the text keeps whatever the layout set.
			e.printStackTrace();
		}
	}
}
