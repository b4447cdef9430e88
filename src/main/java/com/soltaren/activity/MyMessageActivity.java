/*
 * Shows the user's system messages in a list and opens each one in WebActivity when it is tapped.
 * onCreate creates the progress dialog and the adapter, then calls systemMessage. systemMessage
 * posts a Base64 request envelope with an MD5 sign, asking for page 1 with up to 100 messages. The
 * success callback appends the decoded rows to messages, which the adapter shares and the click
 * handler reads by position.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.soltaren.adapter.MyMessageAdapter;
import com.soltaren.bean.Message;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.MessageVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity {
	private ListView soltaren_mycarlist;
	private MyMessageAdapter messageAdapter;
	private Dialog pd;
	/**
	 * Shared by the adapter and the click listener; a row's position is its index in this list.
	 */
	private List<Message> messages = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pd must exist before systemMessage runs, because that method shows it straight away.
		pd = CommonDialog.ProgressDialog(this);
		messageAdapter = new MyMessageAdapter(MyMessageActivity.this);
		soltaren_mycarlist.setAdapter(messageAdapter);
		systemMessage();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initListener() {
		super.initListener();
		soltaren_mycarlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyMessageActivity.this,WebActivity.class);
				intent.putExtra("top", messages.get(position).getMessage_title());
				// The tapped message's title becomes the WebActivity header, and its message_Id is
				// passed as a query parameter on the message page URL.
				intent.putExtra("url", "http://" + Constants.URL + "/page/html/message.jsp?message_Id="+messages.get(position).getMessage_Id());
				MyMessageActivity.this.startActivity(intent);
			}
		});

	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_mycarlist);
		setTopText("我的消息");
		soltaren_mycarlist = (ListView) findViewById(R.id.soltaren_mycarlist);
	}

	private void systemMessage() {
		if (pd != null) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_systemMessage.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			// Page number and size are sent as strings. Only the first page of at most 100 is
			// requested, and no later page is fetched.
			param.put("pageNum", "1");
			param.put("pageSize", "100");
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		// sign is the MD5 of the exact Base64 text sent as reqParam.
		params.put("sign",
				MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
						.getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				toastPlay("获取失败", MyMessageActivity.this);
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
					// responInfo holds Base64-encoded JSON, which is decoded and parsed again
					// before Gson maps it to MessageVO.
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					MessageVO info = gson.fromJson(resp.toString(),
							MessageVO.class);
					// Each row is appended to messages, and after every addition the adapter is
					// given the same list and refreshed.
					if (info != null && info.isOk()) {
						for (int i = 0; i < info.getRows().length; i++) {
							
								messages.add(info.getRows()[i]);
								messageAdapter.setData(messages);
								messageAdapter.notifyDataSetChanged();
							
						}

					} else {
						// A result that is not ok and a JSON parse error both end in the same
						// fetch-failure toast.
						if (pd != null) {
							pd.dismiss();
						}
						toastPlay("获取失败", MyMessageActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("获取失败", MyMessageActivity.this);
				}
			}

		});
	}

}
