/*
 * Shows one wash group's details and its customer reviews. receiveDataFromPrevious supplies the
 * GroupList and initUI binds the views. onCreate then fills name, distance and rating from that
 * GroupList, shows a progress dialog and calls findGroupInfo. findGroupInfo posts a signed,
 * Base64-encoded request for the group; on success it decodes the reply into SubBlockVO and feeds
 * the reviews to the EvaluateAdapter. The order button forwards the same GroupList to
 * OrderWashCarActivity.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.adapter.EvaluateAdapter;
import com.soltaren.bean.OrderEvaluate;
import com.soltaren.model.DataPacket;
import com.soltaren.model.GroupList;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.SubBlockVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 小组信息界面
 * 
 */
public class SubBlockActivity extends BaseActivity {
	private TextView soltaren_group_employe_order;
	private TextView soltaren_group_employe_name;
	private TextView soltaren_employe_state;
	private Dialog pd;
	private EvaluateAdapter adapter;
	/**
	 * Backing list handed to adapter; findGroupInfo appends to it without clearing it first.
	 */
	private List<OrderEvaluate> orderEvaluates = new ArrayList<OrderEvaluate>();
	private TextView soltaren_group_employe_weizhi;
	private TextView soltaren_employe_service;
	private ListView employe_list;
	/**
	 * Set in receiveDataFromPrevious; onCreate and findGroupInfo both dereference it without a
	 * null check.
	 */
	private GroupList groupList;
	private RatingBar soltaren_main_my_rating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new EvaluateAdapter(SubBlockActivity.this);
		// The views and groupList are used right after super.onCreate, so initUI and
		// receiveDataFromPrevious must both have run by this point.
		employe_list.setAdapter(adapter);
		soltaren_group_employe_name.setText("洗车组:" + groupList.getGroupId());
		// getDistance is parsed as a double and divided by 1000, so "2500" displays as 2.5公里. A
		// null or non-numeric value throws here.
		soltaren_group_employe_weizhi.setText(Double.parseDouble(groupList.getDistance())/1000.0
				+ "公里");
		// A null score shows as 0 stars; a non-numeric score throws NumberFormatException.
		soltaren_main_my_rating.setRating(Float.parseFloat(groupList.getScore()==null?"0":groupList.getScore()));
		pd = CommonDialog.ProgressDialog(this);
		if (pd != null) {
			pd.show();
		}
		findGroupInfo();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.soltaren_group_employe_order:
			// Passes the same GroupList on and finishes, so going back from the order screen skips
			// this one.
			startToNextActivity(OrderWashCarActivity.class, groupList);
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
		soltaren_group_employe_order.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_subblock);
		setTopText("小组信息");
		soltaren_group_employe_order = (TextView) findViewById(R.id.soltaren_group_employe_order);
		soltaren_group_employe_name = (TextView) findViewById(R.id.soltaren_order_group_employe_name);
		soltaren_employe_state = (TextView) findViewById(R.id.soltaren_order_group_state);
		soltaren_group_employe_weizhi = (TextView) findViewById(R.id.soltaren_group_employe_weizhi);
		soltaren_employe_service = (TextView) findViewById(R.id.soltaren_employe_service);
		employe_list = (ListView) findViewById(R.id.employe_list);
		soltaren_main_my_rating = (RatingBar) findViewById(R.id.soltaren_main_my_rating);
	}

	@Override
	protected void receiveDataFromPrevious(
			ArrayList<DataPacket> dataLists) {
		// Only the first packet is used, and it must be a GroupList; an empty list or another type
		// throws here.
		groupList = (GroupList) dataLists.get(0);
		super.receiveDataFromPrevious(dataLists);
	}

	private void findGroupInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL + "/service/washcar_findGroupInfo.action";
		JSONObject reqParam = new JSONObject();
		try {
			// Unlike registration, this request carries the session token and a version field,
			// with groupId nested under param.
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			param.put("groupId", groupList.getGroupId());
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
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pd != null) {
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					String responInfo = jsonObject.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					// responInfo holds Base64 JSON; once decoded, Gson maps it onto SubBlockVO.
					jsonObject = new JSONObject(new String(Base64.decode(
							responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					SubBlockVO info = gson.fromJson(jsonObject.toString(),
							SubBlockVO.class);
					// A null or not-ok result leaves the list and the service count unchanged; the
					// dialog has already been dismissed above.
					if (info == null || !info.isOk()) {
					} else {
						soltaren_employe_service.setText("已经为"
								+ info.getRows().getTotalCount() + "名用户服务");
						// Copies every review into orderEvaluates, then refreshes the adapter once
						// with setData and notifyDataSetChanged.
						for (int i = 0; i < info.getRows().getOrderEvaluate().length; i++) {
							orderEvaluates.add(info.getRows()
									.getOrderEvaluate()[i]);
						}
						adapter.setData(orderEvaluates);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("获取失败", SubBlockActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On failure only the dialog is dismissed; no message is shown and the list stays
				// empty.
				if (pd != null) {
					pd.dismiss();
				}
			}
		});
	}

}
