/*
 * Shows a car-wash order confirmation screen and runs its payment. onCreate fills the views from
 * the OrderDetail handed over in receiveDataFromPrevious, and the click handler records the chosen
 * payment method in payType. The wash button either checks the wallet balance and starts
 * UnlockGesturePasswordActivity, or goes straight to payment(), which creates the order on the
 * server, stores orderID and then calls orderBalancePay() for the wallet or payment(channel) for
 * WeChat or Alipay. A channel payment finishes in another activity whose result reaches
 * onActivityResult and then success(), which reports chargeId back. Both paths end by opening
 * OrderDetailActivity and finishing, and every request shares the progress dialog pd and the same
 * Base64-plus-MD5 request envelope.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.gui.CommonDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;
import com.soltaren.R;
import com.soltaren.bean.OrderDetail;
import com.soltaren.bean.OrderItem;
import com.soltaren.model.DataPacket;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.utils.TipDialog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MakeSureOrderActivity extends BaseActivity {
	/**
	 * Charge-creation endpoint, used only by payment(String) once the order already exists and
	 * orderID is set.
	 */
	private static final String URL = "http://" + Constants.URL
			+ "/service/washcar_createCharge.action";
	private ImageView pay_qianbao_iv;
	private ImageView pay_weixin_iv;
	private ImageView pay_zhifubao_iv;
	private Button order_wash_btn;
	private RelativeLayout order_qianbao_layout;
	private RelativeLayout order_weixin_layout;
	private RelativeLayout order_zhifubao_layout;
	/**
	 * One progress dialog shared by all four requests; each shows it before posting and dismisses
	 * it in its callbacks.
	 */
	private Dialog pd;
	private Intent intent;// 接收对象
	private TextView soltaren_makesure_lianxiren, soltaren_makesure_phone,
			uuwah_makesure_carinfo, soltaren_makesure_carlocation,
			soltaren_makesure_sevice, make_sure_order_price,
			soltaren_makesure_youhui, soltaren_order_ordertime;// 订单相关信息：联系人、电话、车辆信息、车辆位置、服务类型、价格、优惠、订单时间
	/**
	 * Sent as the "channel" value of the charge request when payType is 1.
	 */
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	/**
	 * Request code for the payment activity, so its result can be told apart from the request code
	 * 100 used for UnlockGesturePasswordActivity.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Whole-number price taken from orderDetail; it is multiplied by 100 wherever it goes to the
	 * server or is compared with the stored balance, so 25 becomes 2500.
	 */
	private int amount;// 金额
	/**
	 * Written by payment(String) from the charge reply and read by success(), so success() must
	 * only run after a charge has been created.
	 */
	private String chargeId;// 支付凭证ID
	/**
	 * Set from the create-order reply before either payment path is started; both the charge
	 * request and orderBalancePay() send it.
	 */
	private String orderID;
	/**
	 * The appointment time exactly as sent in the create-order request, kept so success() can pass
	 * it on to OrderDetailActivity.
	 */
	private String appointTime;// 下单时的预约时间
	private LinearLayout soltaren_makesure_youhui_layout;// 优惠视图
	private TipDialog dialog;
	private OrderDetail orderDetail;// 订单详细信息
	/**
	 * Defaults to the wallet; onCreate switches it to 1 when there is no logged-in phone, and the
	 * create-order reply uses it to choose the payment call.
	 */
	private int payType = 0;// 支付方式 0：钱包，1：微信，2；支付宝

	/**
	 * Fills the confirmation views once; it runs before any request, so every later request can
	 * read the labels it sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// orderDetail and the views below are assigned only in receiveDataFromPrevious and initUI,
		// so both must have run by the time this call returns.
		super.onCreate(savedInstanceState);

		// 进度对话框
		pd = CommonDialog.ProgressDialog(this);

		// 联系人、电话
		soltaren_makesure_lianxiren.setText(orderDetail.getUserName());
		soltaren_makesure_phone.setText(orderDetail.getUserPhone());
		// 车辆信息
		String num = orderDetail.getCarInfo();// 车牌号
		String type = orderDetail.getCarType();// 车型
		String color = orderDetail.getCarColor();// 颜色
		// A car field missing from orderDetail falls back to the value saved under the same key in
		// the "soltaren_order" preferences, which may itself be null.
		if (num == null)
			num = getSharedPreferences("soltaren_order", MODE_PRIVATE)
					.getString("num", null);
		if (type == null)
			type = getSharedPreferences("soltaren_order", MODE_PRIVATE)
					.getString("cartype", null);
		if (color == null)
			color = getSharedPreferences("soltaren_order", MODE_PRIVATE)
					.getString("color", null);
		// A field still equal to its label text ("车牌号", "汽车系列", "颜色") counts as not filled in and
		// is left out of the summary; for example num "A123", type "汽车系列" and color "白" gives
		// "车牌号:A123 颜色:白", and all three unfilled gives the prompt to fill in car details.
		if ("车牌号".equals(num) && "汽车系列".equals(type) && "颜色".equals(color)) {
			uuwah_makesure_carinfo.setText("请填写车辆信息");
		} else if ("车牌号".equals(num)) {
			// 车牌号未填写
			if ("汽车系列".equals(type)) {
				// 车辆型号未填写,只显示颜色
				uuwah_makesure_carinfo.setText("颜色:" + color);
			} else if ("颜色".equals(color)) {
				uuwah_makesure_carinfo.setText("车型:" + type);
			} else {
				uuwah_makesure_carinfo.setText("车型:" + type + " 颜色:" + color);
			}
		} else if ("汽车系列".equals(type)) {
			// 车辆类型未填写
			if ("车牌号".equals(num)) {
				uuwah_makesure_carinfo.setText("颜色:" + color);
			} else if ("颜色".equals(color)) {
				uuwah_makesure_carinfo.setText("车牌号:" + num);
			} else {
				uuwah_makesure_carinfo.setText("车牌号:" + num + " 颜色:" + color);
			}
		} else if ("颜色".equals(color)) {
			if ("汽车系列".equals(type)) {
				uuwah_makesure_carinfo.setText("车牌号:" + num);
			} else if ("车牌号".equals(num)) {
				uuwah_makesure_carinfo.setText("汽车类型:" + type);
			} else {
				uuwah_makesure_carinfo.setText("车牌号:" + num + " 车型:" + type);
			}
		} else {
			uuwah_makesure_carinfo.setText("车牌号:" + num + " 车型:" + type + " 颜色:"
					+ color);
		}

		// 有无优惠卷，前一个界面传入
		if (orderDetail.getRollId() == null) {
			// Only a null roll id hides the discount layout; an empty string keeps it visible.
			soltaren_makesure_youhui_layout.setVisibility(View.GONE);
		}
		// 车位号
		soltaren_makesure_carlocation.setText(orderDetail.getCarLocation());
		// 洗车服务类型
		soltaren_makesure_sevice.setText(orderDetail.getService());
		make_sure_order_price.setText(orderDetail.getAmonut() + "元");
		// Integer.parseInt needs a plain whole number here; a price such as "25.5" would throw and
		// stop onCreate.
		amount = Integer.parseInt(orderDetail.getAmonut());
		// 优惠多少钱,没有优惠则隐藏
		if (!TextUtils.isEmpty(orderDetail.getRollMoney())) {
			soltaren_makesure_youhui
					.setText(TextUtils.isEmpty(orderDetail.getRollMoney()) ? ""
							: "-" + orderDetail.getRollMoney() + "元");
		} else {
			soltaren_makesure_youhui.setVisibility(View.GONE);
		}

		// Same pattern that payment() uses to parse the order time, so a time typed in this format
		// round-trips into the request.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String now = formatter.format(new Date());
		// The time view is left unchanged when the order time is null or empty, and the label
		// "预约时间" is replaced by the current time.
		if (!TextUtils.isEmpty(orderDetail.getOrderTime()))
			soltaren_order_ordertime.setText(orderDetail.getOrderTime() == null
					|| "预约时间".equals((orderDetail.getOrderTime())) ? now
					: orderDetail.getOrderTime());

		// Without a logged-in phone there is no wallet, so the wallet row is hidden and WeChat is
		// preselected to keep payType matching the visible selection.
		if (Constants.userPhone == null) {
			order_qianbao_layout.setVisibility(View.GONE);
			payType = 1;
			pay_weixin_iv.setBackgroundResource(R.drawable.xuanzhong);
			pay_zhifubao_iv.setBackgroundResource(R.drawable.weixuanz);
			pay_qianbao_iv.setBackgroundResource(R.drawable.weixuanz);
		}

	}

	/**
	 * The three payment rows change only the selection icons and payType; only the wash button
	 * starts network work.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.order_qianbao_layout:// 选择钱包支付
			pay_qianbao_iv.setBackgroundResource(R.drawable.xuanzhong);
			pay_weixin_iv.setBackgroundResource(R.drawable.weixuanz);
			pay_zhifubao_iv.setBackgroundResource(R.drawable.weixuanz);
			payType = 0;
			break;
		case R.id.order_weixin_layout:// 选择微信支付
			pay_weixin_iv.setBackgroundResource(R.drawable.xuanzhong);
			pay_zhifubao_iv.setBackgroundResource(R.drawable.weixuanz);
			pay_qianbao_iv.setBackgroundResource(R.drawable.weixuanz);
			payType = 1;
			break;
		case R.id.order_zhifubao_layout:// 选择支付宝支付
			pay_zhifubao_iv.setBackgroundResource(R.drawable.xuanzhong);
			pay_weixin_iv.setBackgroundResource(R.drawable.weixuanz);
			pay_qianbao_iv.setBackgroundResource(R.drawable.weixuanz);
			payType = 2;

			break;
		case R.id.order_wash_btn:// 洗车
			// The wallet path checks the balance on the device and asks for
			// UnlockGesturePasswordActivity before placing the order; the other methods place it
			// at once.
			if (payType == 0) {
				// 判断余额是否够
				int balacne = Integer.parseInt(Constants.userBalance) / 100;
				if (balacne < amount) {
					// The dialog is kept in a field so its own click listener can dismiss it after
					// starting PayActivity.
					dialog = new TipDialog(
							MakeSureOrderActivity.this,
							"Sorry,您的余额不足，小优无法为您支付,需要充值才行哦～",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startToNextActivity(PayActivity.class);
									dialog.dismiss();
								}
							}, "立即充值");
					dialog.show();
				} else {
					Intent intent = new Intent(this,
							UnlockGesturePasswordActivity.class);
					// The order is created only if that activity returns result code 100, which
					// onActivityResult turns into a payment() call.
					startActivityForResult(intent, 100);
				}
			} else {
				payment();
			}
		}

	}

	/**
	 * 初始化和加载数据
	 */
	@Override
	protected void initData() {
		super.initData();

	}

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initListener() {
		// All four clickable views route to onClick, which tells them apart by view id.
		super.initListener();
		order_qianbao_layout.setOnClickListener(this);
		order_weixin_layout.setOnClickListener(this);
		order_zhifubao_layout.setOnClickListener(this);
		order_wash_btn.setOnClickListener(this);

	}

	/**
	 * 初始化布局
	 */
	@Override
	protected void initUI() {
		super.initUI();
		// The layout must be set before the findViewById calls below, or they would find nothing.
		setCenterView(R.layout.activity_make_sure_order);
		setTopText("订单确认");
		pay_qianbao_iv = (ImageView) findViewById(R.id.pay_qianbao_iv);
		pay_weixin_iv = (ImageView) findViewById(R.id.pay_weixin_iv);
		pay_zhifubao_iv = (ImageView) findViewById(R.id.pay_zhifubao_iv);
		order_wash_btn = (Button) findViewById(R.id.order_wash_btn);
		soltaren_makesure_lianxiren = (TextView) findViewById(R.id.soltaren_makesure_lianxiren);
		soltaren_makesure_phone = (TextView) findViewById(R.id.soltaren_makesure_phone);
		uuwah_makesure_carinfo = (TextView) findViewById(R.id.uuwah_makesure_carinfo);
		soltaren_makesure_carlocation = (TextView) findViewById(R.id.soltaren_makesure_carlocation);
		soltaren_makesure_sevice = (TextView) findViewById(R.id.soltaren_makesure_sevice);
		make_sure_order_price = (TextView) findViewById(R.id.make_sure_order_price);
		soltaren_makesure_youhui = (TextView) findViewById(R.id.soltaren_makesure_youhui);
		// The order-time field is bound to the view id soltaren_makesure_time, not to an id
		// matching its own name.
		soltaren_order_ordertime = (TextView) findViewById(R.id.soltaren_makesure_time);
		order_qianbao_layout = (RelativeLayout) findViewById(R.id.order_qianbao_layout);
		order_weixin_layout = (RelativeLayout) findViewById(R.id.order_weixin_layout);
		order_zhifubao_layout = (RelativeLayout) findViewById(R.id.order_zhifubao_layout);
		soltaren_makesure_youhui_layout = (LinearLayout) findViewById(R.id.soltaren_makesure_youhui_layout);

	}

	/**
	 * Creates a payment charge for the already created order and hands the reply to the in-app
	 * WXPayEntryActivity. It is called only from the create-order callback, after orderID is set.
	 */
	private void payment(String channel) {
		pd.show();
		final AsyncHttpClient client = new AsyncHttpClient();
		String url = URL;
		JSONObject reqParam = new JSONObject();
		try {
			// Guests without a logged-in phone are identified by the phone from the order itself;
			// the other three requests use the same rule.
			reqParam.put("phone",
					Constants.userPhone == null ? orderDetail.getUserPhone()
							: Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			param.put("channel", channel);
			// The charge amount is sent as a string of 100 times the price, while the order amount
			// in payment() is sent as a number.
			param.put("amount", amount * 100 + "");
			param.put("orderNo", orderID);
			param.put("chargeType", "1001");
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", Constants.version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The JSON envelope is sent Base64 encoded, with the MD5 of that same Base64 text as
		// "sign"; both must be built from the same string.
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam
				.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					// The reply is read as plain JSON here, unlike the other three replies, which
					// wrap their payload in Base64 under "responInfo".
					String result = new String(responseBody);
					JSONObject jsonObject = new JSONObject(result);
					chargeId = jsonObject.getString("id");
					Intent intent = new Intent();
					// The target activity is named by class name inside this app's own package, so
					// no compile-time class reference is needed.
					String packageName = getPackageName();
					ComponentName componentName = new ComponentName(
							packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					// The whole raw reply, not only the id, is passed on as the charge for the
					// payment screen to use.
					intent.putExtra(PaymentActivity.EXTRA_CHARGE,
							new String(responseBody));
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				} catch (Exception e) {
					// 解析失败时不发起支付，提示支付失败
					Toast.makeText(MakeSureOrderActivity.this, "支付失败", 1000).show();
				} finally {
					// The dialog is dismissed whether the payment screen was started or the reply
					// failed to parse.
					if (pd != null) {
						pd.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if (pd != null) {
					pd.dismiss();
				}
			}

		});

	}

	@Override
	protected void receiveDataFromPrevious(ArrayList<DataPacket> dataLists) {
		// The first packet must be an OrderDetail; it is stored before the superclass call so it
		// is ready for later steps.
		orderDetail = (OrderDetail) dataLists.get(0);

		super.receiveDataFromPrevious(dataLists);
	}

	/**
	 * Handles both the payment screen's result and the gesture screen's result code, which decide
	 * whether to confirm payment or create the order.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				// The payment screen reports its outcome as a "pay_result" extra; any value other
				// than "success" is ignored silently.
				String result = data.getExtras().getString("pay_result");
				if ("success".equals(result)) {
					success();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
			}
		}
		// This test looks only at the result code, so any returning activity that sets 100 starts
		// order creation.
		if (resultCode == 100) {
			payment();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void payment() {
		// Creates the order on the server and, if the reply's errorCode matches, starts the
		// payment chosen in payType.
		if (pd != null)
			pd.show();
		final AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_createOrders.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone",
					Constants.userPhone == null ? orderDetail.getUserPhone()
							: Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			// 选择的预约时间；没有选择（就近洗车，或仍是“预约时间”）时为现在
			Date date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(orderDetail.getOrderTime() == null ? ""
					: orderDetail.getOrderTime(), new ParsePosition(0));
			// parse with a ParsePosition returns null instead of throwing, so a null, empty or
			// "预约时间" order time falls back to the current time.
			if (date == null)
				date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(date);
			// The formatted time is kept so success() sends on the exact value the server
			// received.
			appointTime = time;
			param.put("appointTime", time);
			param.put("washId", "1000");
			param.put("parkLocal", orderDetail.getCarLocation());
			// Sent as 100 times the price, so a price of "30" becomes 3000.
			param.put("orderAmount",
					Integer.parseInt(orderDetail.getAmonut()) * 100);
			param.put("groupId", orderDetail.getGroupId());
			param.put("washcar_type", "1002");
			param.put("longitude", orderDetail.getLongitude());
			param.put("latitude", orderDetail.getLatitude());
			param.put("cityCode", orderDetail.getCityCode());
			// An empty string is sent when there is no roll id, so the key is always present.
			param.put("rollId", TextUtils.isEmpty(orderDetail.getRollId()) ? ""
					: orderDetail.getRollId());
			// 联系人、洗车内容、联系人电话、车牌号
			param.put("link_man",
					soltaren_makesure_lianxiren.getText().toString());
			param.put("order_content",
					soltaren_makesure_sevice.getText().toString());
			param.put("link_phone", soltaren_makesure_phone.getText().toString());
			// The plate is taken from orderDetail directly, not the preference fallback used for
			// display, so it can be null here.
			param.put("carPlateNo", orderDetail.getCarInfo());
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", Constants.version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam
				.toString().getBytes(), Base64.DEFAULT))));
		// Both callbacks dismiss the dialog first, because a successful reply may immediately
		// start another request that shows it again.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(MakeSureOrderActivity.this, "下单失败", 1000).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (pd != null) {
					pd.dismiss();
				}
				String response = new String(responseBody);
				LogHelper.e(response);
				try {
					// 解码
					JSONObject repRes = new JSONObject(response);
					// The reply's "responInfo" holds Base64 text that decodes to the JSON with
					// errorCode, errorMsg and rows.
					String responINfo = repRes.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responINfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responINfo, Base64.DEFAULT)));
					LogHelper.e(resp.getString("errorMsg"));
					// Only this errorCode is treated as a created order; any other shows the
					// server's errorMsg and stops.
					if (resp.getString("errorCode").equals("551001")) {
						JSONObject rows = resp.getJSONObject("rows");
						orderID = rows.getString("ordersId");
						// orderID must be assigned before this switch, since both payment calls
						// read it.
						switch (payType) {
						case 0:
							orderBalancePay();
							break;
						case 1:
							payment(CHANNEL_WECHAT);
							break;
						case 2:
							payment(CHANNEL_ALIPAY);
							break;
						}
					} else {
						Toast.makeText(MakeSureOrderActivity.this,
								resp.getString("errorMsg"), 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed is reported to the user the same way as a
					// network failure.
					Toast.makeText(MakeSureOrderActivity.this, "下单失败", 1000).show();
				}
			}
		});
	}

	/**
	 * Reports a finished channel payment using the chargeId saved by payment(String), then opens
	 * the order details.
	 */
	public void success() {
		if (pd != null)
			pd.show();
		final AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_chargeFinishOpertion.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone",
					Constants.userPhone == null ? orderDetail.getUserPhone()
							: Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			param.put("chargeId", chargeId);
			param.put("longitude", orderDetail.getLongitude());
			param.put("cityCode", orderDetail.getCityCode());
			param.put("latitude", orderDetail.getLatitude());
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", Constants.version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam
				.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(MakeSureOrderActivity.this, "支付失败", 1000).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The dialog stays up while parsing and is dismissed in finally, whatever the
				// outcome.
				String response = new String(responseBody);
				LogHelper.e(response);
				try {
					// 解码
					JSONObject repRes = new JSONObject(response);
					String responINfo = repRes.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responINfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responINfo, Base64.DEFAULT)));
					LogHelper.e(resp.getString("errorMsg"));
					// On a matching errorCode the details screen gets the order id, group, phone
					// and appointTime, and this screen is finished so the user cannot return and
					// pay twice.
					if (resp.getString("errorCode").equals("551001")) {
						if (pd != null) {
							pd.dismiss();
						}
						OrderItem item = new OrderItem();
						item.setOrderId(orderID);
						item.setGroupId(orderDetail.getGroupId());
						item.setUserPhone(orderDetail.getUserPhone());
						item.setAppointTime(appointTime);
						startToNextActivity(OrderDetailActivity.class, item);
						MakeSureOrderActivity.this.finish();
					} else {
						Toast.makeText(MakeSureOrderActivity.this,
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
	 * Pays the created order from the wallet; on a matching errorCode it updates the locally
	 * stored balance and opens the order details.
	 */
	public void orderBalancePay() {
		if (pd != null)
			pd.show();
		final AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_orderBalancePay.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone",
					Constants.userPhone == null ? orderDetail.getUserPhone()
							: Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			// The order id comes from the create-order reply, so this runs only after payment()
			// succeeds.
			param.put("orderId", orderID);
			param.put("longitude", orderDetail.getLongitude());
			param.put("cityCode", orderDetail.getCityCode());
			param.put("latitude", orderDetail.getLatitude());
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", Constants.version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam
				.toString().getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(MakeSureOrderActivity.this, "支付失败", 1000).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				LogHelper.e(response);
				try {
					// 解码
					JSONObject repRes = new JSONObject(response);
					String responINfo = repRes.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responINfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responINfo, Base64.DEFAULT)));
					LogHelper.e(resp.getString("errorMsg"));
					if (resp.getString("errorCode").equals("551001")) {

						// The new balance starts from the value stored in "soltaren", defaulting
						// to "0", rather than from Constants.userBalance.
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"soltaren", MODE_PRIVATE);
						Constants.userBalance = mySharedPreferences.getString(
								"userBalance", "0");
						// The price is scaled by 100 before subtracting: a stored "5000" and an
						// amount of 30 leave "2000", which can go below zero if the stored value
						// is low.
						Constants.userBalance = (Integer.parseInt(Constants.userBalance) - amount*100)
								+ "";

						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("userBalance", Constants.userBalance);
						// commit writes synchronously, so the new balance is on disk before the
						// next screen starts.
						editor.commit();

						OrderItem item = new OrderItem();
						item.setOrderId(orderID);
						item.setGroupId(orderDetail.getGroupId());
						// Unlike success(), this path passes only the order id and group id to
						// OrderDetailActivity.
						startToNextActivity(OrderDetailActivity.class, item);
						MakeSureOrderActivity.this.finish();
					} else {
						Toast.makeText(MakeSureOrderActivity.this,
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
}
