/*
 * Shows every car brand and passes the tapped brand on to the type list. onCreate shows a progress
 * dialog and calls getCarBrands, which posts the standard envelope with phone, tokenId and an
 * empty param object. The callback decodes the nested Base64 reply into CarTypeVO rows, appends
 * them to carTypes and refreshes the adapter. Tapping a row starts CarItemTypeActivity with that
 * row's brandId and finishes this screen.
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
import com.soltaren.adapter.CarAdapter;
import com.soltaren.bean.CarType;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.CarTypeVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CartypeActivity extends BaseActivity {

	private ListView soltaren_mycarlist;
	/**
	 * Rows in the order the server returned them; the click listener reads this list by adapter
	 * position.
	 */
	private List<CarType> carTypes=new ArrayList<CarType>();
	private CarAdapter adapter;
	private Dialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Relies on initUI having bound soltaren_mycarlist during super.onCreate.
		adapter=new CarAdapter(this);
		soltaren_mycarlist.setAdapter(adapter);
		pd = CommonDialog.ProgressDialog(this);
		if (pd != null) {
			pd.show();
		}
		getCarBrands();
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
		soltaren_mycarlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(CartypeActivity.this, CarItemTypeActivity.class);
				// CarItemTypeActivity reads this extra with getStringExtra, which yields null
				// unless the value was stored as a String.
				intent.putExtra("brandId", carTypes.get(position).getBrandId());
				startActivity(intent);
				// Finishing here means a back press from the type list does not return to the
				// brand list.
				finish();
			}});
		
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_mycarlist);
		setTopText("汽车类型");
		soltaren_mycarlist=(ListView)findViewById(R.id.soltaren_mycarlist);
	}
	
	private void getCarBrands() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL + "/service/washcar_findAllCarBrand.action";
		// 封装数据
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			// The brand query takes no filters, so param is sent as an empty object.
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// Same encoding as every request in these screens: Base64 of the JSON envelope, with sign
		// the MD5 of that encoded text; Base64.DEFAULT inserts line breaks, and the signed text
		// includes them.
		params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(),
				Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(),
				Base64.DEFAULT))));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				toastPlay("获取失败", CartypeActivity.this);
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
					// Only a digest of the payload is logged, not the payload itself.
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(Base64.decode(
							responInfo.getBytes(), Base64.DEFAULT)));
					Gson gson = new Gson();
					CarTypeVO info = gson.fromJson(resp.toString(), CarTypeVO.class);

					// Rows are appended, not replaced, and setData receives the same list instance
					// that the click listener indexes.
					if (info != null && info.isOk()) {
					
						for (int i = 0; i < info.getRows().length; i++) {
							carTypes.add(info.getRows()[i]);
						}
						
						adapter.setData(carTypes);
						adapter.notifyDataSetChanged();
						

					}

				} catch (JSONException e) {
					e.printStackTrace();
					toastPlay("获取失败", CartypeActivity.this);
				}

			}
		});
	}
}
