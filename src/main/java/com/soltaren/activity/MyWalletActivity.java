/*
 * Builds the wallet screen from activity_mywallet and shows Constants.userName in wallet_nicheng.
 * It registers this activity as the click listener on the four waller_ layouts and on
 * wallet_chongzhi.
 */
package com.soltaren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.utils.Constants;

public class MyWalletActivity extends BaseActivity {
	private RelativeLayout waller_hongbao_layout,
			waller_daijinquan_layout, waller_xichequan_layout,
			waller_youhuiquan_layout;
	private TextView wallet_nicheng, wallet_yue,wallet_chongzhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wallet_nicheng is looked up only in initUI, so initUI must have run before this line.
		wallet_nicheng.setText(Constants.userName);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The switch has no cases, so a click on a registered view does only what
		// BaseActivity.onClick does.
		switch (v.getId()) {
		

		}
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initListener() {
		super.initListener();
		waller_hongbao_layout.setOnClickListener(this);
		waller_daijinquan_layout.setOnClickListener(this);
		waller_xichequan_layout.setOnClickListener(this);
		waller_youhuiquan_layout.setOnClickListener(this);
		wallet_chongzhi.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_mywallet);
		setTopText("我的钱包");
		waller_hongbao_layout = (RelativeLayout) findViewById(R.id.waller_hongbao_layout);
		waller_daijinquan_layout = (RelativeLayout) findViewById(R.id.waller_daijinquan_layout);
		waller_xichequan_layout = (RelativeLayout) findViewById(R.id.waller_xichequan_layout);
		waller_youhuiquan_layout = (RelativeLayout) findViewById(R.id.waller_youhuiquan_layout);
		wallet_nicheng = (TextView) findViewById(R.id.wallet_nicheng);
		wallet_yue = (TextView) findViewById(R.id.wallet_nicheng);
		wallet_chongzhi = (TextView) findViewById(R.id.wallet_nicheng);

	}

}
