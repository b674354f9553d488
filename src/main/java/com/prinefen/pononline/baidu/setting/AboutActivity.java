package com.prinefen.pononline.baidu.setting;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
		RelativeLayout head = (RelativeLayout) findViewById(R.id.about_head);
		TextView title = (TextView) head.findViewById(R.id.middle_txt);
		title.setText("关    于");
		ImageButton right = (ImageButton) head.findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);
		ImageButton left = (ImageButton) head.findViewById(R.id.left_btn);
		left.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView versionText = (TextView) findViewById(R.id.version_code);
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			versionText.setText(getResources().getString(R.string.version)
					+ " " + versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
