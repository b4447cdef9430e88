/*
 * Lets a user cancel a wash order that is assigned to a crew. The previous screen hands over an
 * EmpGroup, which fills the crew labels and supplies the captain's phone for a direct call. It
 * also supplies the user and order IDs for the cancel request. The chosen reason and a free-text
 * note go to washcar_cancelOrder inside a Base64, MD5-signed JSON envelope. If the decoded reply
 * is ok, the screen closes.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.bean.EmpGroup;
import com.soltaren.model.DataPacket;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.BaseVO;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawBackActivity extends BaseActivity {
	private ImageView soltaren_drawback_connect;
	private Spinner field_item_spinner_content;
	private TextView soltaren_order_group_employe_name, soltaren_order_grounp_introdce, soltaren_main_wash_tv;
	/**
	 * Set only by receiveDataFromPrevious, and dereferenced by onCreate, onClick and cancelOrders,
	 * so it must arrive before onCreate runs past super.
	 */
	private EmpGroup empGroup;
	private EditText soltaren_communication_ed;
	private Dialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views and empGroup read below are assigned in initUI and receiveDataFromPrevious, so
		// both must have run when the base onCreate returns.
		super.onCreate(savedInstanceState);
		soltaren_order_group_employe_name.setText("洗车组:"+empGroup.getGroupId()); //洗车组
		soltaren_order_grounp_introdce.setText("小组承接:"+ empGroup.getReceiveBusName());
		pd = CommonDialog.ProgressDialog(this);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item);
		String[] reasons = getResources().getStringArray(R.array.drawback);
		// The spinner keeps the resource order, and cancelOrders sends the selected text, not its
		// index.
		for (int i = 0; i < reasons.length; i++) {
			adapter.add(reasons[i]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		field_item_spinner_content.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.soltaren_drawback_connect:
			// ACTION_CALL places the call directly, which needs the CALL_PHONE permission; a null
			// or empty captain phone does nothing.
			if(!TextUtils.isEmpty(empGroup.getCaptainPhone())){
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + empGroup.getCaptainPhone()));
				startActivity(phoneIntent);
			}
			break;
		case R.id.soltaren_main_wash_tv:
			cancelOrders();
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
		soltaren_drawback_connect.setOnClickListener(this);
		soltaren_main_wash_tv.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_drawback);
		setTopText("申请退单");
		soltaren_drawback_connect = (ImageView) findViewById(R.id.soltaren_drawback_connect);
		field_item_spinner_content = (Spinner) findViewById(R.id.field_item_spinner_content);

		soltaren_order_group_employe_name = (TextView) findViewById(R.id.soltaren_order_group_employe_name);
		soltaren_order_grounp_introdce = (TextView) findViewById(R.id.soltaren_order_grounp_introdce);
		soltaren_main_wash_tv = (TextView) findViewById(R.id.soltaren_main_wash_tv);
		soltaren_communication_ed = (EditText) findViewById(R.id.soltaren_communication_ed);
	}
	@Override
	protected void receiveDataFromPrevious(ArrayList<DataPacket> dataLists) {
		// The first packet must be an EmpGroup: an empty list throws IndexOutOfBoundsException and
		// another type throws ClassCastException.
		empGroup = (EmpGroup) dataLists.get(0);
		super.receiveDataFromPrevious(dataLists);
	}
	
	private void cancelOrders(){
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL + "/service/washcar_cancelOrder.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", empGroup.getUserPhone());
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			param.put("orderId", empGroup.getOrderId());
			param.put("return_cause", field_item_spinner_content.getSelectedItem().toString());
			param.put("return_depict", "退单描述"+ soltaren_communication_ed.getText().toString());
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The server gets the Base64 text of the JSON, and sign is the MD5 of that exact string,
		// so both must encode the same JSON; Base64.DEFAULT inserts line breaks, and these are
		// part of what is hashed.
		params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network or HTTP errors only close the dialog; no message is shown and the screen
				// stays open.
				if(pd != null){
					pd.dismiss();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(pd != null){
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);
					// responInfo must hold Base64-encoded JSON; a missing field or invalid JSON
					// lands in the catch and shows the failure toast.
					String responInfo = new JSONObject(response).getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					BaseVO info = gson.fromJson(resp.toString(), BaseVO.class);
					// BaseVO.isOk decides success; otherwise errorMsg is read from the decoded
					// JSON, and if it is missing the catch shows the failure toast.
					if(info!=null && info.isOk()){
						toastPlay("退单成功", DrawBackActivity.this);
						finish();
					}else{
						toastPlay(resp.getString("errorMsg"), DrawBackActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("退单失败", DrawBackActivity.this);
				}
			}
		});
	}
}
