/*
 * Wraps dialog_layout in a Dialog with a title, text, OK and cancel buttons, a close button and a
 * progress section. initView must come before the other methods, since it inflates the layout and
 * looks up every view; the close and cancel buttons dismiss by default. The show methods switch
 * which sections are visible, for example showProgress during work, then showStates and showResult
 * when it ends.
 */
package com.prinefen.pononline.baidu.application;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;

/**
 * 通用对话框：标题、内容、确定/取消按钮、关闭按钮和进度部分(dialog_layout)
 */
public class MyDialog extends Dialog {

	private TextView title;
	public TextView text;
	public Button dismissBtn;// 右上角关闭按钮
	private Button positiveBtn, negativeBtn;
	private LinearLayout proLayout;// 进度部分
	private LinearLayout textLayout;// 内容部分
	private LinearLayout btnLayout;// 按钮部分

	public MyDialog(Context context) {
		super(context);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Until this runs every view field is null, so setText and the layout methods need it first.
	 */
	public void initView() {
		setContentView(R.layout.dialog_layout);
		title = (TextView) findViewById(R.id.dialog_title);
		text = (TextView) findViewById(R.id.dialog_text);
		dismissBtn = (Button) findViewById(R.id.dialog_dissmiss_btn);
		positiveBtn = (Button) findViewById(R.id.dialog_ok_btn);
		negativeBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		proLayout = (LinearLayout) findViewById(R.id.pro_layout);
		textLayout = (LinearLayout) findViewById(R.id.dialog_text_layout);
		btnLayout = (LinearLayout) findViewById(R.id.list_btn_layout);
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		dismissBtn.setOnClickListener(dismissListener);
		// Cancel dismisses until setNegetiveListener replaces it; OK does nothing until
		// setPositiveListener is called.
		negativeBtn.setOnClickListener(dismissListener);
	}

	// 设置标题和内容
	public void setText(String titleStr, String textStr) {
		title.setText(titleStr);
		text.setText(textStr);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		// Before initView these setters do nothing, unlike setText.
		if (positiveBtn != null) {
			positiveBtn.setOnClickListener(listener);
		}
	}

	public void setNegetiveListener(View.OnClickListener listener) {
		if (negativeBtn != null) {
			negativeBtn.setOnClickListener(listener);
		}
	}

	// 隐藏按钮部分
	public void dismissBtnLayout() {
		btnLayout.setVisibility(View.GONE);
	}

	// 显示进度，隐藏内容和按钮
	public void showProgress() {
		textLayout.setVisibility(View.GONE);
		btnLayout.setVisibility(View.GONE);
		dismissBtn.setVisibility(View.GONE);
		proLayout.setVisibility(View.VISIBLE);
	}

	// 结束进度，恢复内容显示
	public void showStates() {
		// Leaves the buttons and close button hidden as showProgress left them; showResult brings
		// back only the close button.
		proLayout.setVisibility(View.GONE);
		textLayout.setVisibility(View.VISIBLE);
	}

	// 显示结果：只留关闭按钮
	public void showResult() {
		btnLayout.setVisibility(View.GONE);
		dismissBtn.setVisibility(View.VISIBLE);
	}
}
