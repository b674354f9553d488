package com.prinefen.pononline.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 功能介绍
 */
public class FunctionInrActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_functionitr);
		// 标题栏
		TextView middle_txt = (TextView) findViewById(R.id.middle_txt);
		middle_txt.setText("功能介绍");
		ImageButton right_btn = (ImageButton) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		ImageButton left_btn = (ImageButton) findViewById(R.id.left_btn);
		left_btn.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
