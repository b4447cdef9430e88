/*
 * Runs the balance top-up screen: the user picks an amount from a spinner and a payment method,
 * then the app makes a chain of signed server calls. WeChat or Alipay first call createTradeOrders
 * to get an order ID, then payment to get a charge, which is passed to WXPayEntryActivity. When
 * that activity returns success, success() confirms the charge with the server and getUserBalance
 * refreshes the stored balance. The fields payType, index, payAmount, orderID and chargeId carry
 * state between these asynchronous callbacks, and the shared dialog pd is shown and dismissed
 * around each request.
 */
package com.soltaren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.soltaren.R;
import com.soltaren.bean.PaymentRequest;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity{
	private ImageView pay_weixin_iv, pay_zhifubao_iv;
	private Button order_wash_btn;
	private RelativeLayout order_cheliangxinxi_layout, order_zhifubao_layout;
	// 支付方式 1为微信 2为支付宝 3为选择银联卡
	private int payType = 0;
	private TextView order_detail_constact;
	/**
	 * Copied from payType on the order button click and read later in createTradeOrders' callback:
	 * 1 picks the WeChat channel, anything else picks Alipay.
	 */
	private int index = 1;
	/**
	 * Set from the tradeId in a successful createTradeOrders reply and sent as orderNo by payment.
	 */
	private String orderID;
	// 支付金额
	private int payAmount;
	private Spinner spinner;
	/**
	 * Set from the "id" field of the payment reply; success() sends it back to the server after
	 * the payment activity returns.
	 */
	private String chargeId;

	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPMP = "upmp";
	private static final String CHANNEL_BFB = "bfb";

	/**
	 * Used only by PaymentTask through postJson; the other requests build their URLs from
	 * Constants.URL.
	 */
	private static final String URL = "http://203.0.113.10:8080/UCwashCar/service/washcar_createCharge.action";

	/**
	 * Shared progress dialog; every request path shows it, and each callback dismisses it behind a
	 * null check.
	 */
	private Dialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = CommonDialog.ProgressDialog(this);
		order_detail_constact.setText(Constants.userPhone);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item);
		
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"soltaren_order", Activity.MODE_PRIVATE);
		String[] arrays;
		
		// With a favourable code present the spinner is filled from a different string array, but
		// the click handler still maps positions 0 to 2 to the same amounts.
		if (!TextUtils.isEmpty(Constants.favourable_code)) {
			arrays = getResources().getStringArray(R.array.affair_level_other);
		} else {
			arrays = getResources().getStringArray(R.array.affair_level);
		}
		for (int i = 0; i < arrays.length; i++) {
			adapter.add(arrays[i]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_wash_btn:
			// Maps the spinner position to yuan, for example position 1 gives 300; any other
			// position leaves payAmount at its previous value, which starts at 0.
			switch (spinner.getSelectedItemPosition()) {
			case 0:
				payAmount = 100;
				break;
			case 1:
				payAmount = 300;
				break;
			case 2:
				payAmount = 500;
				break;
			}
			
			if (pd != null) {
				pd.show();
			}
				
			// 1微信 2支付宝 3选择银联卡
			switch (payType) {
			// WeChat and Alipay both create an order first; index keeps the choice because the
			// channel is only picked later, inside the asynchronous reply of createTradeOrders.
			case 1:
				index = 1;
				createTradeOrders();
				break;
			case 2:
				index = 2;
				createTradeOrders();
				break;
			// Goes straight to payment without creating an order, so orderID keeps whatever value
			// it already had, possibly null.
			case 3:
				payment(CHANNEL_UPMP);
				break;
			}
			break;
		// The two rows act as a radio pair: each marks its own image selected, clears the other
		// and sets payType.
		case R.id.order_zhifubao_layout:
			pay_zhifubao_iv.setBackgroundResource(R.drawable.xuanzhong);
			pay_weixin_iv.setBackgroundResource(R.drawable.weixuanz);
			payType = 2;
			break;
		case R.id.order_cheliangxinxi_layout:
			pay_weixin_iv.setBackgroundResource(R.drawable.xuanzhong);
			pay_zhifubao_iv.setBackgroundResource(R.drawable.weixuanz);
			payType = 1;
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
		pay_weixin_iv.setOnClickListener(this);
		pay_zhifubao_iv.setOnClickListener(this);
		order_wash_btn.setOnClickListener(this);
		order_zhifubao_layout.setOnClickListener(this);
		order_cheliangxinxi_layout.setOnClickListener(this);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// These labels match the amounts the order button sets for the same positions,
					// so the text shown equals the amount charged.
					order_wash_btn.setText("充值(100元)");
					break;
				case 1:
					order_wash_btn.setText("充值(300元)");
					break;
				case 2:
					order_wash_btn.setText("充值(500元)");
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_pay);
		setTopText("余额充值");

		pay_weixin_iv = (ImageView) findViewById(R.id.pay_weixin_iv);
		pay_zhifubao_iv = (ImageView) findViewById(R.id.pay_zhifubao_iv);
		order_cheliangxinxi_layout = (RelativeLayout) findViewById(R.id.order_cheliangxinxi_layout);
		order_zhifubao_layout = (RelativeLayout) findViewById(R.id.order_zhifubao_layout);
		order_wash_btn = (Button) findViewById(R.id.order_wash_btn);
		order_detail_constact = (TextView) findViewById(R.id.order_detail_constact);
		
		// WeChat is preselected, matching payType 1, so pressing the button without touching a row
		// pays by WeChat.
		pay_weixin_iv.setBackgroundResource(R.drawable.xuanzhong);
		payType = 1;

		spinner = (Spinner) findViewById(R.id.field_item_spinner_content);
	}

	/**
	 * Blocking OkHttp POST of a JSON body that returns the response text; because execute() waits
	 * for the network, it is only called from PaymentTask.doInBackground.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(mediaType, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one payment uses to start WXPayEntryActivity; only a "success"
		// pay_result triggers the server-side confirmation.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// 支付成功后通知服务端完成充值
				if ("success".equals(result)) {
					success();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void payment(String channel) {
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL + "/service/washcar_createCharge.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			param.put("channel", channel);
			// 金额单位为分
			param.put("amount", payAmount * 100 + "");
			param.put("orderNo", orderID);
			param.put("chargeType", "1002");

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", Constants.version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Every request sends the same pair: reqParam is the Base64 of the JSON text, and sign is
		// the MD5 of that same Base64 string, so both must be built from identical text.
		params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					// Reading "id" here also checks the reply: if it is missing, the catch below
					// skips launching payment, while finally still closes the dialog.
					chargeId = jsonObject.getString("id");
					ComponentName componentName;
					Intent intent = new Intent();
					String packageName = getPackageName();
					// The whole raw reply is passed as the charge extra to WXPayEntryActivity in
					// this app's package; its result comes back through onActivityResult with
					// request code 1.
					componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					intent.putExtra(PaymentActivity.EXTRA_CHARGE, new String(responseBody));
					startActivityForResult(intent, 1);
				} catch (Exception e) {
				} finally {
					if (pd != null) {
						pd.dismiss();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		});
	}
	
	private void createTradeOrders() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_createTradeOrders.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			// The order is created with an empty union_orderId, the amount in fen, trade_type
			// "1001" and the current favourable code, which may be null or empty.
			param.put("union_orderId", "");
			param.put("trade_money", payAmount * 100 + "");
			param.put("trade_type", "1001");
			param.put("prefere_code", Constants.favourable_code);

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam
				.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissed before payment is called, because payment shows the dialog again for
				// its own request.
				if (pd != null) {
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					// Replies wrap the real result: the outer JSON holds responInfo, a Base64
					// string that decodes to an inner JSON object carrying errorCode, errorMsg and
					// rows.
					String responInfo = jsonObject.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					// 把字符串base64转成byte数组
					byte[] bytes = Base64.decode(responInfo, Base64.DEFAULT);
					String rsp_data = new String(bytes);
					JSONObject resp = new JSONObject(rsp_data);
					
					String errorCode = resp.getString("errorCode");
					
					// Only errorCode "551001" is treated as success here; any other code shows
					// errorMsg and stops the chain.
					if ("551001".equals(errorCode)) {
						JSONObject rows = resp.getJSONObject("rows");
						orderID = rows.getString("tradeId");

						// 订单创建成功后按所选方式发起支付：微信或支付宝
						if (index == 1) {
							payment(CHANNEL_WECHAT);
						} else {
							payment(CHANNEL_ALIPAY);
						}
					} else {
						toastPlay(resp.getString("errorMsg"), PayActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Tells the server the charge has finished; it must run after payment has set chargeId, which
	 * is the case when it is called from onActivityResult.
	 */
	public void success() {
		if (pd != null) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_chargeFinishOpertion.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			param.put("chargeId", chargeId);
			// 经度
			param.put("longitude", "0");
			// 城市代码
			param.put("cityCode", "0");
			// 纬度
			param.put("latitude", "0");

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", Constants.version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam
				.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				// Reached on HTTP or network failure; a server-side error code is handled in
				// onSuccess instead.
				Toast.makeText(PayActivity.this, "充值失败",
						1000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				LogHelper.e(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String responInfo = jsonObject.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					byte[] bytes = Base64.decode(responInfo, Base64.DEFAULT);
					String rsp_data = new String(bytes);
					JSONObject resp = new JSONObject(rsp_data);
					LogHelper.e(resp.getString("errorMsg"));
					// Success uses the same "551001" code as order creation; the finally block
					// dismisses the dialog on every path, including parse failures.
					if (resp.getString("errorCode").equals("551001")) {
						if (pd != null) {
							pd.dismiss();
						}
						toastPlay("充值成功", PayActivity.this);
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"soltaren", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						// Writing null removes the favourable_code key from the "soltaren"
						// preferences so it is not reused; Constants.favourable_code itself is not
						// changed here.
						editor.putString("favourable_code",
								null);
						editor.commit();
						// Runs asynchronously and may finish after this activity has called
						// finish() below.
						getUserBalance();
						// 尚未设置手势密码时打开手势密码界面
						if (!MainApplication.getInstance()
								.getLockPatternUtils().savedPatternExists()) {
							Intent intent = new Intent(PayActivity.this,
									UnlockGesturePasswordActivity.class);
							startActivityForResult(intent, 100);
						}
						startToNextActivity(BalanceDetailActivity.class);
						finish();
					} else {
						Toast.makeText(
								PayActivity.this,
								resp.getString("errorMsg"), 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (pd != null) {
						pd.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Sends an empty param object and, on success, copies rows.accBalance into
	 * Constants.userBalance and into the "userBalance" preference; the inner errorCode is not
	 * checked, so a reply without rows ends in the catch.
	 */
	private void getUserBalance() {
		// 查询账户余额
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_findAccBalance.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam
				.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					String responInfo = jsonObject.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					byte[] bytes = Base64.decode(responInfo, Base64.DEFAULT);
					String rsp_data = new String(bytes);
					jsonObject = new JSONObject(rsp_data);
					JSONObject rows = jsonObject.getJSONObject("rows");
					Constants.userBalance = rows.getString("accBalance");
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"soltaren", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.putString("userBalance",
							Constants.userBalance);
					editor.commit();
					if (pd != null) {
						pd.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts a Gson-serialized PaymentRequest to URL on a background thread and logs the reply
	 * under the tag "charge"; onPreExecute shows pd, and nothing in this class dismisses it.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		
		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];

			// 以下是请求逻辑代码
			String data = null;
			String json = new Gson().toJson(paymentRequest);
			try {
				// If the call throws, data stays null and that null is what onPostExecute
				// receives.
				data = postJson(URL, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			Log.d("charge", data);
		}
	}
}
