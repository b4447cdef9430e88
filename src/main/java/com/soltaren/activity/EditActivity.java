/*
 * A generic one-field editor: the caller sends a title, a hint, optional starting text and a
 * result code, and confirming returns the trimmed text under "result" with that code.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltaren.R;

public class EditActivity extends BaseActivity {
	private TextView tv;
	private EditText ed;
	private Intent intent;
	private String content;
	private int resultType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		setTopText(intent.getStringExtra("top"));
		tv.setText(intent.getStringExtra("tips"));
		// A missing "result" extra defaults to -1, which equals Activity.RESULT_OK.
		resultType = intent.getIntExtra("result", -1);
		content = intent.getStringExtra("content");
		if (content != null) {
			ed.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_right:
			if(resultType==103){ //修改手机号码
				// Only code 103 is validated, and only by length: the trimmed text must be exactly
				// 11 characters.
				if(ed.getText().toString().trim().length() != 11){
					toastPlay("请输入正确的手机号码", this);
					return;
				}
			}
			Intent data = new Intent();
			data.putExtra("result", ed.getText().toString().trim());
			setResult(resultType, data);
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
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_edit);
		tv = (TextView) findViewById(R.id.edit_tv);
		ed = (EditText) findViewById(R.id.edit_ed);
		setRightButton("确定");
		setRightButton(View.VISIBLE);
	}
}
