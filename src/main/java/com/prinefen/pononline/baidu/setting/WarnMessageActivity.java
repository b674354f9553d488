/*
 * Menu of eight report rows. Every row shares one click handler, which finds the tapped row's
 * position in lineIds and opens TableActivity with type set to that position plus one, as a
 * string.
 */
package com.prinefen.pononline.baidu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.application.BaseActivity;
import com.prinefen.pononline.baidu.device.TableActivity;

/**
 * 预警信息：列出统计报表和报警报表，点击一项打开 TableActivity，参数 type 为报表序号
 * "1".."8"(里程、停留点、超速、围栏报警、当日、本周、本月、历史报警)
 */
public class WarnMessageActivity extends BaseActivity implements OnClickListener {

	// 第i行对应报表 i+1
	private int[] lineIds = new int[] { R.id.warn_line1, R.id.warn_line2,
			R.id.warn_line3, R.id.warn_line4, R.id.warn_line5,
			R.id.warn_line6, R.id.warn_line7, R.id.warn_line8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warn_message);

		// 标题栏
		initHead(findViewById(R.id.warn_head), "预警信息");

		// Each id must exist in the layout; otherwise findViewById returns null and this line
		// throws.
		for (int i = 0; i < lineIds.length; i++) {
			findViewById(lineIds[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Example: a tap on warn_line3 matches i = 2 and sends type "3". A view that matches no id
		// starts nothing.
		for (int i = 0; i < lineIds.length; i++) {
			if (v.getId() == lineIds[i]) {
				// TableActivity 的账号、设备从登录信息和默认设备中读取，这里只传报表序号
				Intent intent = new Intent(this, TableActivity.class);
				// Sent as a String, so it must be read as a string extra, not an int.
				intent.putExtra("type", (i + 1) + "");
				startActivity(intent);
			}
		}
	}
}
