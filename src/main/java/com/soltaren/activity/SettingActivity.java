/*
 * Settings screen whose rows dial a fixed number, clear app data, open the about page in
 * WebActivity, or log out by clearing the stored profile. initUI binds the rows and initListener
 * attaches this activity as their click listener, so initUI must have run before initListener or
 * the fields are still null. onClick then routes each click by view id.
 */
package com.soltaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.utils.Constants;
import com.soltaren.utils.DataCleanManager;

/**
 * <p/>
 * 联系电话 、 清除缓存、 关于我们、退出登录
 * 
 */
public class SettingActivity extends BaseActivity {

	// 拨打电话
	private RelativeLayout soltaren_setting_telphone;
	// 清除缓存
	private RelativeLayout soltaren_setting_clear_cache;
	// 关于我们
	private RelativeLayout soltaren_setting_about_us;
	// 退出登录
	private TextView soltaren_setting_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.soltaren_setting_telphone:
			String number = "4000000000";
			// ACTION_CALL places the call directly rather than opening the dialer with the number
			// filled in.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ number));
			startActivity(intent);
			break;
		case R.id.soltaren_setting_clear_cache:
			DataCleanManager.cleanApplicationData(SettingActivity.this);
			// The success toast is shown unconditionally once cleanApplicationData returns.
			toastPlay("缓存清除成功", SettingActivity.this);
			break;
		case R.id.soltaren_setting_about_us:
			Intent webIntent = new Intent(SettingActivity.this,
					WebActivity.class);
			webIntent.putExtra("top", "关于我们");
			// WebActivity receives the title under the key top and the page address under url.
			webIntent.putExtra("url", "http://" + Constants.URL + "/page/html/about.html");
			startActivity(webIntent);
			break;
		case R.id.soltaren_setting_exit:
			// Logout writes null to each listed profile and car key in the soltaren preferences,
			// commits synchronously, then closes this screen. Any key not listed here keeps its
			// value.
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"soltaren", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();

			editor.putString("userName", null);
			editor.putString("userFavicon", null);
			editor.putString("addDate", null);
			editor.putString("carColor", null);
			editor.putString("carDisplacement", null);
			editor.putString("carModels", null);
			editor.putString("carPhoto", null);
			editor.putString("carPlateNo", null);
			editor.putString("carRemark", null);
			editor.putString("carVersion", null);
			editor.putString("carYear", null);
			editor.putString("userPhone", null);
			editor.putString("userBalance", null);
			editor.commit();
			finish();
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
		soltaren_setting_about_us.setOnClickListener(this);
		soltaren_setting_clear_cache.setOnClickListener(this);
		soltaren_setting_telphone.setOnClickListener(this);
		soltaren_setting_exit.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_setting);
		setTopText("设置");
		soltaren_setting_about_us = (RelativeLayout) findViewById(R.id.soltaren_setting_about_us);
		soltaren_setting_clear_cache = (RelativeLayout) findViewById(R.id.soltaren_setting_clear_cache);
		soltaren_setting_telphone = (RelativeLayout) findViewById(R.id.soltaren_setting_telphone);
		soltaren_setting_exit = (TextView) findViewById(R.id.soltaren_setting_exit);
	}
}
