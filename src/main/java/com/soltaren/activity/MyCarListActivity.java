/*
 * Shows the user's cars in a swipeable list, loading them from the server each time the screen
 * resumes and deleting one when its swipe-menu button is tapped. getCarList and delete build the
 * same signed request, post it asynchronously, and update the shared carInfos list and its adapter
 * in their response callbacks. The progress dialog pd is shown before each request and dismissed
 * in both the success and the failure callbacks. index carries the tapped row from the menu click
 * to the delete callback, which removes the row only after the server answers.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.adapter.MyCarListAdapter;
import com.soltaren.model.CarInfo;
import com.soltaren.swipemenulistview.SwipeMenu;
import com.soltaren.swipemenulistview.SwipeMenuCreator;
import com.soltaren.swipemenulistview.SwipeMenuItem;
import com.soltaren.swipemenulistview.SwipeMenuListView;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.CarInfoListVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarListActivity extends BaseActivity {
	private SwipeMenuListView soltaren_mycarlist;
	private MyCarListAdapter carListAdapter;
	/**
	 * The adapter is given this same list through setData, so getCarList's refill and delete's
	 * removal change what it shows. Click handlers read it by position, so it must stay in the
	 * order of the visible rows.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();
	private Dialog pd;
	/**
	 * Row position of the car whose delete request is in flight; set in onMenuItemClick and read
	 * in delete's success callback.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view field is assigned only in initUI, so initUI must have run before these
		// calls or setAdapter throws a NullPointerException.
		carListAdapter = new MyCarListAdapter(MyCarListActivity.this);
		soltaren_mycarlist.setAdapter(carListAdapter);
		pd = CommonDialog.ProgressDialog(this);
		// Each swipe menu has a single delete button, so any menu click in the listener below
		// means delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));

				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		soltaren_mycarlist.setMenuCreator(creator);
		soltaren_mycarlist
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The row is saved so the success callback removes the right entry; the
						// menu's own index argument is ignored because the menu has only one
						// button.
						MyCarListActivity.this.index = position;
						CarInfo item = carInfos.get(position);
						if(pd!=null){
							pd.show();
						}
						delete(item.getCarPlateNo());
						return false;
					}
				});
		soltaren_mycarlist.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		soltaren_mycarlist
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, not only on creation, so cars added or edited in
		// CarInfoActivity appear when the user returns.
		if(pd!=null){
			pd.show();
		}
		getCarList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The header's right button opens CarInfoActivity without a car, while tapping a row
		// passes the tapped CarInfo.
		case R.id.bt_right:
			Intent intent = new Intent(this,CarInfoActivity.class);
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
		soltaren_mycarlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyCarListActivity.this.startToNextActivity(CarInfoActivity.class, carInfos.get(position));
				
			}
		});
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.mycarlist);
		setTopText("我的车库");
		setRightButton(View.VISIBLE);
		setRightButton("增加");
		soltaren_mycarlist = (SwipeMenuListView) findViewById(R.id.soltaren_mycarlist);
	}
	/**
	 * Request format: a JSON object with phone, tokenId, an empty param object, osName and version
	 * is Base64-encoded as reqParam. sign is the MD5 of that same Base64 text, so both values must
	 * come from identical bytes. A JSONException is only printed, and the request is still sent.
	 */
	private void getCarList() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_findUserCarInfo.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign",
				MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
						.getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if(pd!=null){
					pd.dismiss();
				}
				toastPlay("获取失败", MyCarListActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(pd!=null){
					pd.dismiss();
				}
				try {
					// The reply carries a Base64 string under responInfo, which is decoded and
					// parsed as JSON again before Gson maps it to CarInfoListVO.
					String response = new String(responseBody);
					String responInfo = new JSONObject(response)
							.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					CarInfoListVO info = gson.fromJson(resp.toString(),
							CarInfoListVO.class);
					// On success the list is rebuilt from scratch, skipping rows with an empty
					// plate number, because the plate number is the value delete sends.
					if (info != null && info.isOk()) {
						carInfos.clear();
						for (int i = 0; i < info.getRows().length; i++) {
							if(!TextUtils.isEmpty(info.getRows()[i].getCarPlateNo())){
								carInfos.add(info.getRows()[i]);
							}
							
						}
						carListAdapter.setData(carInfos);
						carListAdapter.notifyDataSetChanged();
					} else {
						// If the result is not ok, the server's errorMsg is shown; any
						// JSONException shows the generic fetch-failure toast instead.
						toastPlay(resp.getString("errorMsg"), MyCarListActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("获取失败", MyCarListActivity.this);
				}
			}

		});
	}
	/**
	 * Converts dp to pixels for the screen's density. For example, at density 2.0, 90dp becomes
	 * 180 px; any fraction is truncated by the int cast.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
	/**
	 * Uses the same envelope and signing as getCarList, with carPlateNo inside param.
	 */
	private void delete(String carPlateNo) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_deleteUserCar.action";
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);
			JSONObject param = new JSONObject();
			param.put("carPlateNo", carPlateNo);
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam", new String(Base64.encode(reqParam.toString()
				.getBytes(), Base64.DEFAULT)));
		params.put("sign",
				MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
						.getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if(pd!=null){
					pd.dismiss();
				}
				toastPlay("删除失败", MyCarListActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(pd!=null){
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);
					String responInfo = new JSONObject(response)
							.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responInfo, Base64.DEFAULT)));
					// Only this exact errorCode string counts as a successful delete; then the row
					// at index is removed and the adapter is refreshed. Any other code or a parse
					// error leaves the list unchanged and shows the delete-failure toast.
					if ("551001".equals(resp.getString("errorCode"))) {
						carInfos.remove(index);
						carListAdapter.setData(carInfos);
						carListAdapter.notifyDataSetChanged();
					} else {
						toastPlay("删除失败",
								MyCarListActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("删除失败", MyCarListActivity.this);
				}
			}

		});
	}


}
