/*
 * Shows the user's wash coupons fetched from the server and lets the user either pick one to hand
 * back to a calling screen or transfer it to a friend by phone number. onCreate shows a progress
 * dialog and calls getWashCoupons, whose async callback fills the shared washCoupons list and
 * refreshes the adapter. Tapping a row stores it in coupons. When the activity was started with
 * result extra 101, an unused coupon is returned to the caller. Otherwise a tip dialog opens
 * EditActivity for a phone number, and onActivityResult passes that number to rollTransfer, which
 * drops the coupon from the list on success.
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
import com.soltaren.adapter.WashCouponsAdapter;
import com.soltaren.bean.WashCoupons;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.utils.TipDialog;
import com.soltaren.utils.ToastUtil;
import com.soltaren.vo.WashCouponsVO;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWashCouponsActivity extends BaseActivity{
	private ListView soltaren_mycarlist;
	private Dialog pd;
	private WashCouponsAdapter washCouponsAdapter;
	/**
	 * Backing list shared by the fetch and transfer callbacks; the adapter receives this same list
	 * through setData, and fetched rows are appended to it rather than replacing it.
	 */
	private List<WashCoupons> washCoupons=new ArrayList<WashCoupons>();
	private TipDialog tipDialog;
	/**
	 * Row last tapped; rollTransfer reads its rollId and removes it on success, so onItemClick
	 * must set it before the transfer flow starts.
	 */
	private WashCoupons coupons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		washCouponsAdapter = new WashCouponsAdapter(this);
		// Only initUI assigns soltaren_mycarlist, so it must already have run by the time
		// super.onCreate returns, or this call has no list view.
		soltaren_mycarlist.setAdapter(washCouponsAdapter);
		// The dialog stays up until either callback of getWashCoupons dismisses it; every show and
		// dismiss tolerates a null dialog.
		pd = CommonDialog.ProgressDialog(this);
		if ( pd != null ){
			pd.show();
		}
		getWashCoupons();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void initData(){
		super.initData();
	}

	@Override
	protected void initListener() {
		super.initListener();
		soltaren_mycarlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				coupons=washCoupons.get(position);
				
				// Selection mode applies only when the starter passed result 101; a missing extra
				// reads as 0 and opens the transfer prompt instead.
				if(getIntent().getIntExtra("result", 0)==101){
					// Only state "1001" is returned to the caller; "1002" and "1003" each show a
					// toast, and any other state does nothing.
					if(washCoupons.get(position).getState().equals("1001")){
						Intent data = new Intent();
						data.putExtra("result", washCoupons.get(position).getMoney());
						data.putExtra("rollId", washCoupons.get(position).getRollId());
						// The caller receives result code 101 with the coupon's money under
						// "result" and its rollId, then this screen closes.
						setResult(101,data);
						finish();
						
					}else if (washCoupons.get(position).getState().equals("1002")) {
						ToastUtil.show(MyWashCouponsActivity.this, "该使用券已经使用");
					}else if (washCoupons.get(position).getState().equals("1003")) {
						ToastUtil.show(MyWashCouponsActivity.this, "该使用券已经过期");
					}
				}else{
					tipDialog = new TipDialog(MyWashCouponsActivity.this, "优惠券可以转让给您的朋友哦!", new View.OnClickListener() {
						public void onClick(View v) {
							// EditActivity is told to answer with result code 30, which is the
							// code onActivityResult checks before reading the entered phone
							// number.
							startActivityForResult(new Intent(MyWashCouponsActivity.this, EditActivity.class)
							.putExtra("top", "转让优惠券")
							.putExtra("tips", "请输入您的朋友的手机号码")
							.putExtra("result", 30), 30);
							tipDialog.dismiss();
						}
					} , "转让", new View.OnClickListener() {
						public void onClick(View v) {
							tipDialog.dismiss();
						}
					} ,"取消");
					tipDialog.showDialog();
				}
			}
		});
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_mycarlist);
		setTopText("洗车券");
		soltaren_mycarlist=(ListView) findViewById(R.id.soltaren_mycarlist);

	}
	/**
	 * Sends a single request for page 1 with a page size of 100, so only the first 100 coupons are
	 * ever loaded into the list.
	 */
	private void getWashCoupons(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL+ "/service/washcar_findAllFavorableRoll.action";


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
		
		// The sign is the MD5 of the exact Base64 text sent as reqParam, so both must be built
		// from the same JSON string.
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put(
				"sign",
				MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
						.getBytes(), Base64.DEFAULT))));
		client.post(url, params,new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					if ( pd != null ){
						pd.dismiss();
					}
					toastPlay("获取失败", MyWashCouponsActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if ( pd != null ){
						pd.dismiss();
					}
					try {
						String response = new String(responseBody);

						// The reply carries a Base64-encoded JSON document under responInfo; it is
						// decoded here and mapped onto WashCouponsVO by Gson.
						String responInfo = new JSONObject(response).getString("responInfo");

						LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
						JSONObject resp = new JSONObject(new String(Base64.decode(responInfo, Base64.DEFAULT)));

						Gson gson = new Gson();
						WashCouponsVO info = gson.fromJson(resp.toString(),
								WashCouponsVO.class);
						
						// When info is null or not ok, the dialog is closed but no message is
						// shown and the list is left unchanged.
						if (info != null && info.isOk()) {
							for (int i = 0; i < info.getRows().length; i++) {
								washCoupons.add(info.getRows()[i]);
							}
							washCouponsAdapter.setData(washCoupons);
							washCouponsAdapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						toastPlay("获取失败", MyWashCouponsActivity.this);
					}
				}
			});
	}
	public Date stringToDate(String time) { 
        // With the ParsePosition form, text that does not match yyyy-MM-dd HH:mm:ss yields null
        // instead of an exception, and any text after a full match is ignored.
        ParsePosition pos = new ParsePosition(0); 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(time, pos);
    } 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects data to carry a "result" string extra holding the phone number typed in
		// EditActivity.
		if(30 == resultCode){
			String result = data.getExtras().getString("result");
			// Only the length is checked, so any 11-character string is passed to rollTransfer.
			if(result.length() != 11){
				toastPlay("请输入正确的手机号码", this);
				return;
			}else{
				rollTransfer(result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 优惠券转让
	 * @param tel
	 */
	private void rollTransfer(final String tel){
		// Uses the same envelope and sign scheme as getWashCoupons, with param holding the tapped
		// coupon's rollId and the target phone number.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL+ "/service/washcar_rollTransfer.action";


		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			param.put("rollId", this.coupons.getRollId());
			param.put("transferPhone", tel);

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put(
				"sign",
				MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
						.getBytes(), Base64.DEFAULT))));
		client.post(url, params,new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					if ( pd != null ){
						pd.dismiss();
					}
					toastPlay("转赠失败", MyWashCouponsActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if ( pd != null ){
						pd.dismiss();
					}
					try {
						String response = new String(responseBody);

						String responInfo = new JSONObject(response).getString("responInfo");

						LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
						JSONObject resp = new JSONObject(new String(Base64.decode(responInfo, Base64.DEFAULT)));

						Gson gson = new Gson();
						WashCouponsVO info = gson.fromJson(resp.toString(),WashCouponsVO.class);
						
						// On an ok reply the transferred coupon is removed from the shared list
						// and the adapter is refreshed; an error reply or an unparsable body shows
						// the failure toast.
						if (info != null && info.isOk()) {
							washCoupons.remove(coupons);
							washCouponsAdapter.setData(washCoupons);
							washCouponsAdapter.notifyDataSetChanged();
							toastPlay("转赠成功", MyWashCouponsActivity.this);
						}else{
							toastPlay("转赠失败", MyWashCouponsActivity.this);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						toastPlay("转赠失败", MyWashCouponsActivity.this);
					}
				}
			});
	}
}
