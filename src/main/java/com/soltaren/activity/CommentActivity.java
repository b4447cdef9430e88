/*
 * Lets the user rate and review the wash group of an order, then offers sharing. The EmpGroup
 * arrives through receiveDataFromPrevious before onCreate's body uses it, and it supplies the
 * group id, the group's current score and the orderId. Tapping the submit view calls
 * orderEvaluate, which posts the rating and text and, on an ok reply, swaps the edit box for
 * static text and the submit view for the share icon. The share icon and the back key both go
 * through weiXinShareWindow, which onCreate creates, so back closes an open share window before
 * leaving the screen.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.soltaren.view.WeiXinShareWindow;
import com.soltaren.vo.SubBlockVO;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

	private TextView soltaren_main_wash_tv;
	private EditText soltaren_communication_ed;
	private TextView soltaren_order_group_employe_name;
	/**
	 * Holds the user's new rating; soltaren_comment_my_rating only displays the group's existing
	 * score.
	 */
	private RatingBar soltaren_main_my_rating;
	private TextView soltaren_communication_tv;
	private ImageView soltaren_comment_share;
	private EmpGroup empGroup;
	private Dialog pd;
	private WeiXinShareWindow weiXinShareWindow;
	private RatingBar soltaren_comment_my_rating;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soltaren_order_group_employe_name.setText("洗车组:"+empGroup.getGroupId());
		// getScore must be a numeric string such as "4.5", since Float.parseFloat throws on null
		// or other text, and empGroup must already be set by receiveDataFromPrevious.
		soltaren_comment_my_rating.setRating(Float.parseFloat(empGroup.getScore()));
		weiXinShareWindow=new WeiXinShareWindow(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.soltaren_main_wash_tv:
			orderEvaluate();
			break;
		case R.id.soltaren_comment_share:
			// The share popup is anchored to layout_top.
			weiXinShareWindow.showWeiXinShareWindow(layout_top);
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
		soltaren_main_wash_tv.setOnClickListener(this);
		soltaren_comment_share.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_comment);
		setTopText("验车支付");
		soltaren_main_wash_tv =(TextView)findViewById(R.id.soltaren_main_wash_tv);
		soltaren_communication_ed=(EditText)findViewById(R.id.soltaren_communication_ed);
		soltaren_order_group_employe_name=(TextView)findViewById(R.id.soltaren_order_group_employe_name);
		soltaren_main_my_rating=(RatingBar)findViewById(R.id.soltaren_main_my_rating);
		soltaren_communication_tv=(TextView)findViewById(R.id.soltaren_communication_tv);
		soltaren_comment_share=(ImageView)findViewById(R.id.soltaren_comment_share);
		soltaren_comment_my_rating=(RatingBar)findViewById(R.id.soltaren_comment_my_rating);
	}
	
	@Override
	protected void receiveDataFromPrevious(ArrayList<DataPacket> dataLists) {
		// Only the first packet is read, and the cast requires it to be an EmpGroup.
		empGroup = (EmpGroup) dataLists.get(0);
		super.receiveDataFromPrevious(dataLists);
	}
	
	private void orderEvaluate() {
		// A new dialog is created for each submission, and pd always points at the latest one,
		// which both callbacks dismiss.
		pd = CommonDialog.ProgressDialog(this);
		if (pd != null) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL + "/service/washcar_orderEvaluate.action";
		// 封装数据
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			param.put("groupId", empGroup.getGroupId());

			// getRating() returns a float, so a three-star rating is sent as "3.0".
			param.put("score", soltaren_main_my_rating.getRating()+"");
			param.put("evaContent", soltaren_communication_ed.getText().toString());
			// groupId and orderId both come from the EmpGroup passed in, tying the review to that
			// order.
			param.put("orderId", empGroup.getOrderId());

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(),
				Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(),
				Base64.DEFAULT))));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A transport failure only closes the dialog; the form stays editable, so the user
				// can submit again.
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
					Gson gson = new Gson();
					SubBlockVO info = gson.fromJson(resp.toString(), SubBlockVO.class);

					// On success the typed text is frozen into soltaren_communication_tv and the
					// submit view is hidden, so a review can be sent only once per visit.
					if (info != null && info.isOk()) {
						toastPlay("评论成功", CommentActivity.this);
						soltaren_communication_tv.setText(soltaren_communication_ed.getText().toString());
						soltaren_communication_tv.setVisibility(View.VISIBLE);
						soltaren_communication_ed.setVisibility(View.GONE);
						soltaren_comment_share.setVisibility(View.VISIBLE);
						soltaren_main_wash_tv.setVisibility(View.GONE);
					} else {
						// A rejected evaluation shows the server's errorMsg; a reply without that
						// key throws JSONException and is only logged.
						toastPlay(resp.getString("errorMsg"), CommentActivity.this);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// isShowing lets back dismiss the share popup first; a second press leaves the screen.
		if(weiXinShareWindow.isShowing()){
			weiXinShareWindow.closeWeiXinShareWindow();
		}else{
			super.onBackPressed();
		}
	}
}
