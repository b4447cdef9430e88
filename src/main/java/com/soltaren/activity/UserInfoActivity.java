/*
 * Profile screen showing nickname, phone, gender, email, city and address. initUI binds six
 * clickable rows and six value TextViews, and onCreate fills nickname and phone from static values
 * in Constants. Tapping the nickname, email, city or address row opens EditActivity for a result.
 * onActivityResult then writes the returned string into the matching TextView, keyed by the number
 * 21, 23, 24 or 25 used for that field.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.utils.Constants;

/** 我的资料界面类*/
public class UserInfoActivity extends BaseActivity{
	
	/** 昵称资料信息*/
	private RelativeLayout user_info_nicheng_layout;
	/** 手机资料信息*/
	private RelativeLayout user_info_phone_layout;
	/** 性别资料信息*/
	private RelativeLayout user_info_sex_layout;
	/** 邮箱资料信息*/
	private RelativeLayout user_info_email_layout;
	/** 城市资料信息*/
	private RelativeLayout user_info_city_layout;
	/** 地址资料信息*/
	private RelativeLayout user_info_location_layout;
	
	/** 昵称*/
	private TextView user_info_nicheng;
	/** 手机*/
	private TextView user_info_phone;
	/** 性别*/
	private TextView user_info_sex;
	/** 邮箱*/
	private TextView user_info_email;
	/** 城市*/
	private TextView user_info_city;
	/** 地址*/
	private TextView user_info_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nickname and phone come from static fields in Constants rather than from the intent; the
		// views must already be bound when super.onCreate returns, or these calls throw.
		user_info_nicheng.setText(Constants.userName);
		user_info_phone.setText(Constants.userPhone);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The phone and gender rows have listeners but no case here, so tapping them only runs
		// super.onClick.
		switch (v.getId()) {
		case R.id.user_info_nicheng_layout:
			//我的昵称
			startActivityForResult(new Intent(UserInfoActivity.this, EditActivity.class)
			.putExtra("top","我的昵称")
			.putExtra("tips","请输入您的昵称")
			.putExtra("result",21),21);
			break;
		case R.id.user_info_email_layout:
			//我的邮箱
			startActivityForResult(new Intent(UserInfoActivity.this, EditActivity.class)
			.putExtra("top","我的邮箱")
			.putExtra("tips","请输入您的邮箱")
			.putExtra("result",23),23);
			break;
		case R.id.user_info_city_layout:
			//我的地区
			startActivityForResult(new Intent(UserInfoActivity.this, EditActivity.class)
			.putExtra("top","我的地区")
			.putExtra("tips","请输入您的所在地区的城市名称")
			.putExtra("result",24),24);
			break;
		case R.id.user_info_location_layout:
			//我的地址
			startActivityForResult(new Intent(UserInfoActivity.this, EditActivity.class)
			.putExtra("top","我的地址")
			.putExtra("tips","请输入您的街角地址")
			.putExtra("result",25),25);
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
		user_info_nicheng_layout.setOnClickListener(this);
		user_info_phone_layout.setOnClickListener(this);
		user_info_sex_layout.setOnClickListener(this);
		user_info_email_layout.setOnClickListener(this);
		user_info_city_layout.setOnClickListener(this);
		user_info_location_layout.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_user_info);
		setTopText("我的资料");
		
		//昵称资料信息布局
		user_info_nicheng_layout = (RelativeLayout) findViewById(R.id.user_info_nicheng_layout);
		//手机资料信息布局
		user_info_phone_layout = (RelativeLayout) findViewById(R.id.user_info_phone_layout);
		//性别资料信息布局
		user_info_sex_layout = (RelativeLayout) findViewById(R.id.user_info_sex_layout);
		//邮箱资料信息布局
		user_info_email_layout = (RelativeLayout) findViewById(R.id.user_info_email_layout);
		//城市资料信息布局
		user_info_city_layout = (RelativeLayout) findViewById(R.id.user_info_city_layout);
		//地址资料信息布局
		user_info_location_layout = (RelativeLayout) findViewById(R.id.user_info_location_layout);
		
		//昵称
		user_info_nicheng = (TextView) findViewById(R.id.user_info_nicheng);
		//手机
		user_info_phone = (TextView) findViewById(R.id.user_info_phone);
		//性别
		user_info_sex = (TextView) findViewById(R.id.user_info_sex);
		//邮箱
		user_info_email = (TextView) findViewById(R.id.user_info_email);
		//城市
		user_info_city = (TextView) findViewById(R.id.user_info_city);
		//地址
		user_info_location = (TextView) findViewById(R.id.user_info_location);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. For example, tapping the email row sends code
		// 23, and a reply whose result code is 23 puts its string extra "result" into the email
		// view. A reply with any of these codes must carry extras, since getExtras() is
		// dereferenced directly.
		if(21 == resultCode){
			String result = data.getExtras().getString("result");
			user_info_nicheng.setText(result);
		}
		if(23 == resultCode){
			String result = data.getExtras().getString("result");
			user_info_email.setText(result);
		}
		if(24 == resultCode){
			String result = data.getExtras().getString("result");
			user_info_city.setText(result);
		}
		if(25 == resultCode){
			String result = data.getExtras().getString("result");
			user_info_location.setText(result);
		}
		// Codes other than 21, 23, 24 and 25 leave every view unchanged and only reach the
		// superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
