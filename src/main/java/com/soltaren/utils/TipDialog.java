package com.soltaren.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soltaren.R;

/**
 * 提示框：一段提示和一个或两个按钮。按钮只调用各自的监听，关闭由监听自己完成。
 */
public class TipDialog extends Dialog {
	private TextView tip_msg;
	private Button tip_btn_left;
	private Button tip_btn_right;

	public TipDialog(Context context, String msg, View.OnClickListener listener, String button) {
		super(context);
		init(msg);
		tip_btn_left.setText(button);
		tip_btn_left.setOnClickListener(listener);
		tip_btn_right.setVisibility(View.GONE);
	}

	public TipDialog(Context context, String msg, View.OnClickListener leftListener, String leftButton,
			View.OnClickListener rightListener, String rightButton) {
		super(context);
		init(msg);
		tip_btn_left.setText(leftButton);
		tip_btn_left.setOnClickListener(leftListener);
		tip_btn_right.setText(rightButton);
		tip_btn_right.setOnClickListener(rightListener);
	}

	private void init(String msg) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tip);
		tip_msg = (TextView) findViewById(R.id.tip_msg);
		tip_btn_left = (Button) findViewById(R.id.tip_btn_left);
		tip_btn_right = (Button) findViewById(R.id.tip_btn_right);
		tip_msg.setText(msg);
	}

	public void showDialog() {
		show();
	}
}
