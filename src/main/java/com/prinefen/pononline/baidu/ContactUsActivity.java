/*
 * Shows the contact page layout under a title bar whose back button closes the screen.
 */
package com.prinefen.pononline.baidu;

import android.os.Bundle;

import com.prinefen.pononline.baidu.application.BaseActivity;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		// 标题栏
		initHead(getWindow().getDecorView(), "联系我们");
	}
}
