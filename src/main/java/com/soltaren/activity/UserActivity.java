/*
 * Member home screen: initUI inflates the member layout into the base screen and binds five row
 * views, initListener makes this activity the click handler for each of them, and onClick opens
 * the profile, order or wallet screen for the row that was tapped.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltaren.R;

/** 我是会员界面类*/
public class UserActivity extends BaseActivity {
	
	/** 我的基本资料*/
	private RelativeLayout user_item_layout;
	/** 我的订单*/
	private RelativeLayout user_dingdan_layout;
	/** 我的短信*/
	private RelativeLayout user_message_layout;
	/** 我的钱包*/
	private RelativeLayout user_qianbao_layout;
	/** 我的优惠券*/
	private RelativeLayout user_youhuiquan_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only three of the five registered rows have a case; clicks on the message and coupon
		// rows reach default and do nothing beyond super.onClick.
		switch (v.getId()) {
		case R.id.user_item_layout:
			//我的基本资料
			startActivity(new Intent(UserActivity.this, UserInfoActivity.class));
			break;
		case R.id.user_dingdan_layout:
			//我的订单
			startActivity(new Intent(UserActivity.this, OrderActivity.class));
			break;
		case R.id.user_qianbao_layout:
			//我的钱包
			startActivity(new Intent(UserActivity.this, MyWalletActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initData() {
		super.initData();
		
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		// These fields are set in initUI, so it must have run before this method or these calls
		// throw on a null view.
		user_item_layout.setOnClickListener(this);
		user_dingdan_layout.setOnClickListener(this);
		user_message_layout.setOnClickListener(this);
		user_qianbao_layout.setOnClickListener(this);
		user_youhuiquan_layout.setOnClickListener(this);
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		// The layout goes into the base screen's center area before any lookup, because
		// findViewById can only find the rows once they are inflated.
		setCenterView(R.layout.activity_user);
		setTopText("我是会员");
		//我的基本资料
		user_item_layout = (RelativeLayout) findViewById(R.id.user_item_layout);
		//我的订单
		user_dingdan_layout = (RelativeLayout) findViewById(R.id.user_dingdan_layout);
		//我的短信
		user_message_layout = (RelativeLayout) findViewById(R.id.user_message_layout);
		//我的钱包
		user_qianbao_layout = (RelativeLayout) findViewById(R.id.user_qianbao_layout);
		//我的优惠券
		user_youhuiquan_layout = (RelativeLayout) findViewById(R.id.user_youhuiquan_layout);
	}
	
}
