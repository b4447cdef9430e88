/*
 * Collects free-text feedback and posts it when the title bar's right button is tapped. initUI
 * makes that button visible, initListener routes it to onClick, and communication builds the
 * envelope with the entered text and the fixed feedback_type "1001". The reply is decoded from its
 * nested Base64 form and judged only by its errorCode. The outcome is shown as a toast, and the
 * screen stays open.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import cn.smssdk.gui.CommonDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationActivity extends BaseActivity {

	private EditText soltaren_communication_ed;
	private Dialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is created once here and reused; both response callbacks dismiss it if it
		// exists.
		pd = CommonDialog.ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_right:
			communication();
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
		setCenterView(R.layout.activity_communication);
		setTopText("意见反馈");
		setRightButton(View.VISIBLE);
		setRightButton("提交");
		soltaren_communication_ed =(EditText)findViewById(R.id.soltaren_communication_ed);
	}
	
	private void communication() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL + "/service/washcar_feedback.action";
		// 封装数据
		JSONObject reqParam = new JSONObject();
		try {

			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			// The text is sent as typed, including an empty string when nothing was entered.
			param.put("feedback_content", soltaren_communication_ed.getText().toString());
			param.put("feedback_type", "1001");
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(),
				Base64.DEFAULT)));
		// sign is the MD5 of the same Base64 text placed in reqParam, so any difference between
		// the two strings changes the signature.
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(),
				Base64.DEFAULT))));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				if (pd != null) {
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);
					JSONObject jsonobj = new JSONObject(response);
					String responInfo = jsonobj.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responInfo.getBytes(), Base64.DEFAULT)));
					// Success is recognised only by errorCode "551001"; any other code shows
					// errorMsg, and a missing key lands in the JSONException branch, which shows
					// nothing.
					if ("551001".equals(resp.getString("errorCode"))) {
						toastPlay("意见提交成功", CommunicationActivity.this);
					} else {
						toastPlay(resp.getString("errorMsg"), CommunicationActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
