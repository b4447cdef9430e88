/*
 * Web page screen: shows the "url" extra in a WebView, with the "top" extra as the title.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltaren.R;

/**
 * 网页：标题为 "top"，显示 "url" 的页面
 */
public class WebActivity extends BaseActivity {
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read after super.onCreate because web_view is found in initUI, which that
		// call runs.
		Intent intent = getIntent();
		setTopText(intent.getStringExtra("top"));
		web_view.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_web);
		web_view = (WebView) findViewById(R.id.web_view);
		// 页面中的链接仍在本界面打开
		web_view.setWebViewClient(new WebViewClient());
	}
}
