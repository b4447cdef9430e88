/*
 * Lets the user append a detail note to an address and returns the combined text.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltaren.R;

public class DetailLocationActivity extends BaseActivity {

	private TextView soltaren_order_location;
	private EditText soltaren_communication_ed;
	private String addres;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base address arrives in the "addres" extra and is shown above the input.
		addres=getIntent().getStringExtra("addres");
		soltaren_order_location.setText(addres);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_right:
			Intent data = new Intent();
			// The note is appended with no separator, so "Main St" plus "Gate 3" returns "Main
			// StGate 3"; result code 100 carries it back.
			addres=addres+soltaren_communication_ed.getText().toString();
			data.putExtra("result", addres);
			setResult(100, data);
			finish();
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
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_detail_location);
		setTopText("详细的位置描述");
		setRightButton("确定");
		setRightButton(View.VISIBLE);
		soltaren_order_location=(TextView)findViewById(R.id.soltaren_order_location);
		soltaren_communication_ed=(EditText)findViewById(R.id.soltaren_communication_ed);
	}

}
