package com.prinefen.pononline.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 联系我们
 */
public class ContactUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		// 标题栏
		TextView middle_txt = (TextView) findViewById(R.id.middle_txt);
		middle_txt.setText("联系我们");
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
