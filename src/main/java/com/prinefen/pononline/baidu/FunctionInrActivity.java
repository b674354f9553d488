/*
 * Shows the feature introduction layout under a title bar whose back button closes the screen.
 */
package com.prinefen.pononline.baidu;

import android.os.Bundle;

import com.prinefen.pononline.baidu.application.BaseActivity;

/**
 * 功能介绍
 */
public class FunctionInrActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_functionitr);
		// 标题栏
		initHead(getWindow().getDecorView(), "功能介绍");
	}
}
