/*
 * Applies a discount code typed by the user. The code is checked locally for emptiness and against
 * Constants.prefere_code. It is then posted to washcar_checkPrefereCode in the Base64 envelope
 * with an MD5 sign. On an ok reply the code is kept in Constants.favourable_code and in the
 * "soltaren" preferences so it lasts across restarts. The right button opens the rules page in a
 * WebActivity.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.BaseVO;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FavourableActivity extends BaseActivity {
	private EditText edit_ed;
	private TextView order_item_btn;
	/**
	 * Created in onCreate, shown for each check request, and dismissed by both callbacks.
	 */
	private Dialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = CommonDialog.ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_item_btn:
			//应用优惠码
			if("".endsWith(edit_ed.getText().toString())){
				toastPlay("请输入优惠码", this);
			}else if(edit_ed.getText().toString().equals(Constants.prefere_code)){
				toastPlay("请输入正确优惠码", this);
			}else{
				checkPrefereCode();
			}
			break;
		case R.id.bt_right:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("top", "优惠规则");
			intent.putExtra("url", "http://" + Constants.URL + "/page/html/prefere.html");
			startActivity(intent);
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
		order_item_btn.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_favourable);
		setTopText("获取优惠");
		setRightButton(View.VISIBLE);
		setRightButton("优惠规则");
		edit_ed = (EditText) findViewById(R.id.edit_ed);
		order_item_btn = (TextView) findViewById(R.id.order_item_btn);
	}
	
	/***
	 * 认证优惠码码
	 */
	private void checkPrefereCode(){
		if(pd != null){
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL + "/service/washcar_checkPrefereCode.action";
		JSONObject reqParam = new JSONObject();
		try {
			// Identifies the user by the global Constants.userPhone rather than anything on this
			// screen.
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			param.put("prefere_code", edit_ed.getText().toString());
			
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
		// sign is the MD5 of the same Base64 text sent as reqParam, so both lines must encode
		// identical JSON.
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(pd != null){
					pd.dismiss();
				}
				toastPlay("应用失败", FavourableActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(pd != null){
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);
					String responInfo = new JSONObject(response).getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					BaseVO info = gson.fromJson(resp.toString(), BaseVO.class);
					if(info!=null && info.isOk()){
						// The saved code is re-read from the field when the reply arrives, not
						// taken from the request.
						Constants.favourable_code = edit_ed.getText().toString();
						SharedPreferences mySharedPreferences= getSharedPreferences("soltaren", MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("favourable_code", Constants.favourable_code);
						// commit writes synchronously, so the preference is stored before the
						// success toast appears.
						editor.commit();
						toastPlay("应用成功", FavourableActivity.this);
					}else{
						// A decodable reply that is not ok shows the server's errorMsg; if that
						// field is missing, the catch shows the generic failure toast.
						toastPlay(resp.getString("errorMsg"), FavourableActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("应用失败", FavourableActivity.this);
				}

			}
		});

	}

}
