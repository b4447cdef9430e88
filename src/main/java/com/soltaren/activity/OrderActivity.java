/*
 * Lists the user's orders, fetched once from the server. onCreate shows a progress dialog and
 * calls getOrders, which posts a Base64 JSON envelope signed with MD5. Its callback decodes the
 * reply into OrderVO and appends the rows to orders, which the adapter created in initUI displays.
 * Row taps are registered but do nothing.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.adapter.OrderAdapter;
import com.soltaren.bean.OrderItem;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.OrderVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
	private ListView list;
	private OrderAdapter orderAdapter;
	private Dialog pd;
	/**
	 * Shared between the fetch callback and the adapter; each successful fetch appends its rows to
	 * this list.
	 */
	private List<OrderItem> orders = new ArrayList<OrderItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// orderAdapter and list are assigned in initUI, and the callback started below relies on
		// both being set before a reply arrives.
		pd = CommonDialog.ProgressDialog(this);
		if (pd != null) {
			pd.show();
		}
		getOrders();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Requests page 1 with up to 100 orders; the paging values are sent as strings.
	 */
	private void getOrders() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_findOrders.action";

		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			param.put("pageSize", "100");
			param.put("pageNum", "1");

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		// The sign is the MD5 of the same Base64 text sent as reqParam, so both must come from one
		// JSON string.
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put(
				"sign",
				MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
						.getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A transport failure only closes the dialog; unlike parse errors, no message is
				// shown.
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pd != null) {
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);

					String responInfo = new JSONObject(response)
							.getString("responInfo");

					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					// responInfo holds Base64-encoded JSON, which is decoded before Gson maps it
					// onto OrderVO.
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responInfo, Base64.DEFAULT)));

					Gson gson = new Gson();
					OrderVO info = gson.fromJson(resp.toString(),
							OrderVO.class);

					if (info != null && info.isOk()) {
						for (int i = 0; i < info.getRows().length; i++) {
							orders.add(info.getRows()[i]);
						}
						orderAdapter.setData(orders);
						orderAdapter.notifyDataSetChanged();
					} else {
						// A non-ok reply shows the server's errorMsg; if that key is absent,
						// getString throws and the generic failure toast is shown instead.
						toastPlay(resp.getString("errorMsg"), OrderActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("获取订单失败", OrderActivity.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initListener() {
		super.initListener();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_order);
		setTopText("我的订单");
		// The adapter is created and attached here, before onCreate starts the fetch whose
		// callback fills it.
		orderAdapter = new OrderAdapter(this);
		list = (ListView) findViewById(R.id.order_list);
		list.setAdapter(orderAdapter);
	}
	
}
