/*
 * Invite screen. initData shows the stored invite code only when both a user phone and the code
 * are present in Constants, and creates the WeChat share popup that the share button opens. Back
 * closes the popup first if it is open.
 */
package com.soltaren.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.utils.Constants;
import com.soltaren.view.WeiXinShareWindow;

/**
 * 邀请朋友：登录时显示我的邀请码，分享到微信
 */
public class ShareActivity extends BaseActivity {
	// 我的邀请码
	private TextView share_code;
	// 分享
	private Button share_btn;
	private WeiXinShareWindow weiXinShareWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_btn:
			// layout_top only supplies the window to show in; Gravity.BOTTOM places the popup at
			// the bottom of it.
			weiXinShareWindow.getPopupWindow().showAtLocation(layout_top, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// Either value being empty counts as logged out, so a phone with no code still shows the
		// login prompt.
		if (TextUtils.isEmpty(Constants.userPhone) || TextUtils.isEmpty(Constants.prefere_code)) {
			share_code.setText("登录后获取邀请码");
		} else {
			share_code.setText(Constants.prefere_code);
		}
		// Created in initData, which BaseActivity runs before initListener, so the popup exists
		// before the button can be clicked.
		weiXinShareWindow = new WeiXinShareWindow(this);
	}

	@Override
	protected void initListener() {
		super.initListener();
		share_btn.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_share);
		setTopText("邀请朋友");
		share_code = (TextView) findViewById(R.id.share_code);
		share_btn = (Button) findViewById(R.id.share_btn);
	}

	@Override
	public void onBackPressed() {
		if (weiXinShareWindow.isShowing()) {
			weiXinShareWindow.closeWeiXinShareWindow();
		} else {
			super.onBackPressed();
		}
	}
}
