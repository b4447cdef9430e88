/*
 * Shows and edits a user's car: plate, model, colour, body type and photo. Starting values come
 * from a CarInfo packet, from intent extras, or from tapping one of the user's saved cars, which
 * getCarList fetches. Plate and colour are edited in child activities, and the model is picked
 * from brands fetched by getCarBrands. The confirm button either hands the fields back to the
 * caller or sends them to the server through uploadImg and editCarInfo. Every request has the same
 * shape: a Base64 reqParam JSON signed with the MD5 of that same Base64 string, and a reply whose
 * responInfo field is Base64-encoded JSON.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.adapter.MyCarListAdapter;
import com.soltaren.bean.CarType;
import com.soltaren.model.CarInfo;
import com.soltaren.model.DataPacket;
import com.soltaren.utils.Constants;
import com.soltaren.utils.FileUtil;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.view.ChoosePhotoWindow;
import com.soltaren.view.ChooseShareWindow;
import com.soltaren.view.MyListView;
import com.soltaren.vo.CarInfoListVO;
import com.soltaren.vo.CarTypeVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity {
	private RelativeLayout soltaren_carinfo_carno_layout;
	private RelativeLayout soltaren_carinfo_cartype_layout;
	private RelativeLayout soltaren_carinfo_carcolor_layout;

	private ChoosePhotoWindow choosePhotoWindow;
	private ChooseShareWindow chooseShareWindow;
	/**
	 * Brand names from the last getCarBrands reply, in the same order as carTpyes, so index i
	 * names carTpyes.get(i).
	 */
	private String[] cars;

	private TextView soltaren_carinfo_carno;
	private TextView soltaren_carinfo_cartype;
	private TextView soltaren_carinfo_carcolor;

	private ImageView soltaren_carinfo_iv;
	private RadioButton soltaren_carinfo_car;
	private RadioButton soltaren_carinfo_mpv;
	private Dialog pd;

	private String num;
	private String type;
	private String color;
	/**
	 * Local file path of the photo chosen by the user or passed in as an extra; stays null until
	 * one is picked.
	 */
	private String imgPath;
	private CarInfo carInfo;
	private MyListView myListView;
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	/**
	 * Stays true unless receiveDataFromPrevious receives a non-null CarInfo. It decides whether
	 * confirm uploads the photo first, which opType editCarInfo sends, and whether a newly picked
	 * photo is uploaded at once.
	 */
	private boolean isNewCreate = true;
	private List<CarType> carTpyes = new ArrayList<CarType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		choosePhotoWindow = new ChoosePhotoWindow(this);
		// Fills the fields from carInfo only if it was already set before this point. Intent
		// extras read below then overwrite any field they supply.
		if (carInfo != null) {
			soltaren_carinfo_carno.setText(carInfo.getCarPlateNo());
			soltaren_carinfo_cartype.setText(carInfo.getCarModels());
			soltaren_carinfo_carcolor.setText(carInfo.getCarColor());
			if ("0".equals(carInfo.getCarVersion())) {
				soltaren_carinfo_car.setChecked(true);
			} else {
				soltaren_carinfo_mpv.setChecked(true);
			}
			MainApplication.bitmapUtils.display(soltaren_carinfo_iv, "http://"
					+ Constants.URL + "/" + carInfo.getCarPhoto());
		}
		num = getIntent().getStringExtra("num");
		type = getIntent().getStringExtra("type");
		color = getIntent().getStringExtra("color");
		imgPath = getIntent().getStringExtra("imgPath");
		if (num != null) {
			soltaren_carinfo_carno.setText(num);
		}
		if (type != null) {
			soltaren_carinfo_cartype.setText(type);
		}
		if (color != null) {
			soltaren_carinfo_carcolor.setText(color);
		}
		if (imgPath != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
			soltaren_carinfo_iv.setImageBitmap(bitmap);
		}
		// One progress dialog is shared by all requests; each response handler dismisses it.
		pd = CommonDialog.ProgressDialog(this);
		// The saved-car list and its adapter only exist when a user phone is known, so
		// carListAdapter stays null otherwise.
		if (Constants.userPhone != null) {
			carListAdapter = new MyCarListAdapter(this);
			myListView.setAdapter(carListAdapter);
			getCarList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.soltaren_carinfo_iv:
			choosePhotoWindow.showChoosePhotoWindow(layout_top);
			break;
		case R.id.soltaren_carinfo_carno_layout:
			// Each child is sent the same number as both the request code and the "result" extra;
			// onActivityResult matches on the resultCode it returns.
			startActivityForResult(
					new Intent(CarInfoActivity.this, EditActivity.class)
							.putExtra("top", "我的车牌").putExtra("tips", "请输入您的车牌")
							.putExtra("result", 21), 21);
			break;
		case R.id.soltaren_carinfo_cartype_layout:
			getCarBrands();
			break;
		case R.id.soltaren_carinfo_carcolor_layout:
			startActivityForResult(
					new Intent(CarInfoActivity.this, CarColorActivity.class)
							.putExtra("top", "车辆颜色").putExtra("tips", "请输入您的车辆的颜色")
							.putExtra("result", 23), 23);
			break;
		case R.id.bt_right:
			// Checks run in order plate, model, colour, and only the first failure is toasted.
			// Empty text counts as missing, and so does each field's default label.
			if (TextUtils.isEmpty(soltaren_carinfo_carno.getText().toString())
					|| "车牌号".equals(soltaren_carinfo_carno.getText().toString())) {
				toastPlay("请填写您的车牌号", CarInfoActivity.this);
			} else if (TextUtils.isEmpty(soltaren_carinfo_cartype.getText()
					.toString())
					|| "汽车系列".equals(soltaren_carinfo_cartype.getText()
							.toString())) {
				toastPlay("请选择您的车系", CarInfoActivity.this);
			} else if (TextUtils.isEmpty(soltaren_carinfo_carcolor.getText()
					.toString())
					|| "颜色".equals(soltaren_carinfo_carcolor.getText()
							.toString())) {
				toastPlay("请填写您的爱车颜色", CarInfoActivity.this);
			} else {
				Intent data = new Intent();
				// A caller that passed result 104 gets the fields and the photo path back, and
				// nothing is sent to the server.
				if (getIntent().getIntExtra("result", 0) == 104) {
					data.putExtra("num", soltaren_carinfo_carno.getText()
							.toString());
					data.putExtra("color", soltaren_carinfo_carcolor.getText()
							.toString());
					data.putExtra("type", soltaren_carinfo_cartype.getText()
							.toString());
					data.putExtra("imgPath", imgPath);
					setResult(104, data);
					finish();
				} else {
					if (pd != null) {
						pd.show();
					}
					// uploadImg and editCarInfo both start without waiting for each other; only
					// editCarInfo's reply closes the dialog and the screen.
					if (isNewCreate) {
						uploadImg(imgPath);
					}
					editCarInfo();
				}
			}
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
		soltaren_carinfo_carno_layout.setOnClickListener(this);
		soltaren_carinfo_cartype_layout.setOnClickListener(this);
		soltaren_carinfo_carcolor_layout.setOnClickListener(this);
		soltaren_carinfo_iv.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// Choosing a saved car copies its fields and photo into the form. isNewCreate and imgPath
		// are left as they were.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				soltaren_carinfo_carno.setText(carInfos.get(position)
						.getCarPlateNo());
				soltaren_carinfo_cartype.setText(carInfos.get(position)
						.getCarModels());
				soltaren_carinfo_carcolor.setText(carInfos.get(position)
						.getCarColor());
				// carVersion "0" selects the car button; any other value, null included, selects
				// MPV.
				if ("0".equals(carInfos.get(position).getCarVersion())) {
					soltaren_carinfo_car.setChecked(true);
				} else {
					soltaren_carinfo_mpv.setChecked(true);
				}
				MainApplication.bitmapUtils.display(soltaren_carinfo_iv,
						"http://" + Constants.URL + "/"
								+ carInfos.get(position).getCarPhoto());
			}
		});
	}

	@Override
	protected void initUI() {
		super.initUI();
		// The layout must be set first, because every findViewById below looks in it.
		setCenterView(R.layout.activity_carinfo);
		setTopText("车辆信息");
		soltaren_carinfo_carno_layout = (RelativeLayout) findViewById(R.id.soltaren_carinfo_carno_layout);
		soltaren_carinfo_cartype_layout = (RelativeLayout) findViewById(R.id.soltaren_carinfo_cartype_layout);
		soltaren_carinfo_carcolor_layout = (RelativeLayout) findViewById(R.id.soltaren_carinfo_carcolor_layout);
		soltaren_carinfo_carno = (TextView) findViewById(R.id.soltaren_carinfo_carno);
		soltaren_carinfo_cartype = (TextView) findViewById(R.id.soltaren_carinfo_cartype);
		soltaren_carinfo_carcolor = (TextView) findViewById(R.id.soltaren_carinfo_carcolor);
		soltaren_carinfo_iv = (ImageView) findViewById(R.id.soltaren_carinfo_iv);
		soltaren_carinfo_car = (RadioButton) findViewById(R.id.soltaren_carinfo_car);
		soltaren_carinfo_mpv = (RadioButton) findViewById(R.id.soltaren_carinfo_mpv);
		myListView = (MyListView) findViewById(R.id.soltaren_mycarlist);
		setRightButton(View.VISIBLE);
		setRightButton("确定");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 21, 22 and 23 carry the new plate, model or colour under "result"; an empty
		// string leaves the field as it was.
		if (21 == resultCode) {
			String strResult = data.getExtras().getString("result");
			if (!"".equals(strResult)) {
				soltaren_carinfo_carno.setText(strResult);
			}

		}
		if (22 == resultCode) {
			String strResult = data.getExtras().getString("result");
			if (!"".equals(strResult)) {
				soltaren_carinfo_cartype.setText(strResult);
			}
		}
		if (23 == resultCode) {
			String strResult = data.getExtras().getString("result");
			if (!"".equals(strResult)) {
				soltaren_carinfo_carcolor.setText(strResult);
			}
		} else {
			choosePhotoWindow.onActivityResult(requestCode, resultCode, data,
					new ChoosePhotoWindow.Upload() {
						@Override
						public void upload(String path) {
							// Keeps the chosen path so that confirm or the upload below can read
							// the file again.
							imgPath = path;
							BitmapFactory.Options opts = new BitmapFactory.Options();
							Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
							soltaren_carinfo_iv.setImageBitmap(bitmap);
							// An existing car gets its new photo uploaded right away
							if (!isNewCreate
									&& !TextUtils
											.isEmpty(soltaren_carinfo_carno
													.getText().toString())
									&& !"车牌号".equals(soltaren_carinfo_carno
											.getText().toString())) {
								uploadImg(imgPath);
							}
						}
					});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the brand picker, then the photo picker. Only when neither is showing
		// does it return plate, colour and model with result 104, without the photo path.
		if (chooseShareWindow != null && chooseShareWindow.isShowing()) {
			chooseShareWindow.closeChooseShareWindow();
			return;
		}
		if (choosePhotoWindow.isShowing()) {
			choosePhotoWindow.closeChoosePhotoWindow();
		} else {
			Intent data = new Intent();
			data.putExtra("num", soltaren_carinfo_carno.getText().toString());
			data.putExtra("color", soltaren_carinfo_carcolor.getText()
					.toString());
			data.putExtra("type", soltaren_carinfo_cartype.getText()
					.toString());
			setResult(104, data);
			super.onBackPressed();
		}
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect on the output; the bytes are
	 * Base64-encoded with Base64.DEFAULT line wrapping.
	 */
	private String bitmapToBase64(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	@Override
	protected void receiveDataFromPrevious(ArrayList<DataPacket> dataLists) {
		// Expects at least one packet, because get(0) throws on an empty list. The first packet is
		// cast to CarInfo, and a non-null one marks the screen as editing an existing car.
		carInfo = (CarInfo) dataLists.get(0);
		if (carInfo != null) {
			isNewCreate = false;
		}
		super.receiveDataFromPrevious(dataLists);
	}

	private void uploadImg(String filePath) {

		AsyncHttpClient client = new AsyncHttpClient();
		String service = "http://%s/service/washcar_uploadImage.action";
		String url = String.format(service, Constants.URL);

		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			// If reading the file or building the JSON throws, the method returns and no request
			// is made.
			byte[] tempByte = FileUtil
					.getBytesFromFile(new File(filePath));

			JSONObject param = new JSONObject();
			// Sends image type "1002" and the plate trimmed of surrounding spaces, together with
			// the file bytes as text.
			param.put("imgType", "1002");
			param.put("imgByte", FileUtil.byteArrayToString(tempByte));
			param.put("carPlateNo", soltaren_carinfo_carno.getText().toString()
					.trim());
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		RequestParams params = new RequestParams();
		// Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline. The sign is
		// the MD5 of this exact string, so both values must be built from the same encoding.
		params.put("reqParam",
				new String(Base64.encode(reqParam.toString().getBytes(),
						Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(
				reqParam.toString().getBytes(), Base64.DEFAULT))));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody);

					JSONObject jsonObject = new JSONObject(response);

					String responInfo = jsonObject.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(
							Base64.decode(responInfo, Base64.DEFAULT)));
					// The server's image path becomes Constants.carPhoto and is also stored under
					// "carPhoto" in the "soltaren" preferences. A failed parse or a failed request
					// is dropped without any message.
					Constants.carPhoto = resp.getJSONObject("rows").getString(
							"imgPath");
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"soltaren", MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.putString("carPhoto", Constants.carPhoto);
					editor.commit();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	/**
	 * Saves the form fields to the server and, on an accepted reply, mirrors them into preferences
	 * and closes the screen.
	 */
	private void editCarInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String service = "http://%s/service/washcar_editUserCarInfo.action";

		String url = String.format(service, Constants.URL);

		JSONObject reqParam = new JSONObject();
		try {

			reqParam.put("phone", Constants.userPhone);
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			param.put("carModels", soltaren_carinfo_cartype.getText().toString());
			param.put("carPlateNo", soltaren_carinfo_carno.getText().toString()
					.trim());
			param.put("carColor", soltaren_carinfo_carcolor.getText().toString());
			param.put("carRemark", "");
			// opType is "1001" for a new car and "1002" when editing an existing one.
			if (isNewCreate) {
				param.put("opType", "1001");
			} else {
				param.put("opType", "1002");
			}
			param.put("carDisplacement", "");
			// Sends "0" when the car button is checked; otherwise 1 + "" gives "1".
			param.put("carVersion",
					soltaren_carinfo_car.isChecked() ? "0" : 1 + "");
			param.put("carYear", "");

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam",
				new String(Base64.encode(reqParam.toString().getBytes(),
						Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(
				reqParam.toString().getBytes(), Base64.DEFAULT))));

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
					JSONObject resp = new JSONObject(new String(
							Base64.decode(responInfo, Base64.DEFAULT)));
					// Only errorCode "551001" saves the four values under "soltaren" and finishes;
					// any other code shows the server's errorMsg. Parse errors are ignored and the
					// screen stays open.
					if (resp.getString("errorCode").equals("551001")) {
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"soltaren", MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.putString("carColor",
								soltaren_carinfo_carcolor.getText().toString());
						editor.putString("carModels",
								soltaren_carinfo_cartype.getText().toString());
						// Stores whatever Constants.carPhoto holds at reply time, which may still
						// be the earlier value if the upload reply has not arrived yet.
						editor.putString("carPhoto", Constants.carPhoto);
						editor.putString("carPlateNo",
								soltaren_carinfo_carno.getText().toString());
						editor.commit();
						Toast.makeText(CarInfoActivity.this, "成功",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						toastPlay(resp.getString("errorMsg"),
								CarInfoActivity.this);
					}
				} catch (Exception e) {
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

	/**
	 * Fetches all car brands and opens the brand picker with them. The progress dialog is shown
	 * before the request and dismissed in both callbacks.
	 */
	private void getCarBrands() {
		if(pd != null){
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String service = "http://%s/service/washcar_findAllCarBrand.action";
		String url = String.format(service, Constants.URL);

		
		JSONObject reqParam = new JSONObject();
		try {
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();

			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("reqParam",
				new String(Base64.encode(reqParam.toString().getBytes(),
						Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(
				reqParam.toString().getBytes(), Base64.DEFAULT))));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(pd != null){
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);

					JSONObject jsonObject = new JSONObject(response);

					String responInfo = jsonObject.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(
							Base64.decode(responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					CarTypeVO info = gson.fromJson(resp.toString(),
							CarTypeVO.class);
					// Rebuilds cars and carTpyes together from the rows so their indexes match,
					// then opens a new picker. Example: three rows give cars of length 3 and three
					// entries in carTpyes.
					if (info != null && info.isOk()) {
						carTpyes.clear();
						cars = new String[info.getRows().length];
						for (int i = 0; i < info.getRows().length; i++) {
							cars[i] = info.getRows()[i].getBrandName();
							carTpyes.add(info.getRows()[i]);
						}
						chooseShareWindow = new ChooseShareWindow(
								CarInfoActivity.this, cars, carTpyes);
						// A picked brand returns through activityRequestCall, which writes the
						// text into the model field.
						chooseShareWindow.setActivityRequestCall(activityRequestCall);
						chooseShareWindow.showChooseShareWindow(layout_top);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if(pd != null){
					pd.dismiss();
				}
			}
		});
	}
	
	private ChooseShareWindow.ActivityRequestCall activityRequestCall = new ChooseShareWindow.ActivityRequestCall() {
		@Override
		public void ActivityRequest(String str) {
			soltaren_carinfo_cartype.setText(str);
		}
	};
	
	private MyCarListAdapter carListAdapter;
	
	/**
	 * Loads the user's saved cars into the list. The old entries are cleared before the request,
	 * so the list stays empty if the call fails.
	 */
	private void getCarList() {
		carInfos.clear();
		AsyncHttpClient client = new AsyncHttpClient();
		String service = "http://%s/service/washcar_findUserCarInfo.action";
		String url = String.format(service, Constants.URL);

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
		params.put("reqParam",
				new String(Base64.encode(reqParam.toString().getBytes(),
						Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(
				reqParam.toString().getBytes(), Base64.DEFAULT))));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(pd != null){
					pd.dismiss();
				}
				try {
					String response = new String(responseBody);

					JSONObject jsonObject = new JSONObject(response);

					String responInfo = jsonObject.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(
							Base64.decode(responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					CarInfoListVO info = gson.fromJson(resp.toString(),
							CarInfoListVO.class);
					if (info != null && info.isOk()) {
						// Rows with an empty or null plate are skipped, so positions in carInfos
						// match the list rows the item listener reads.
						for (int i = 0; i < info.getRows().length; i++) {
							if (!TextUtils.isEmpty(info.getRows()[i]
									.getCarPlateNo())) {
								carInfos.add(info.getRows()[i]);
							}
						}
						carListAdapter.setData(carInfos);
						carListAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if(pd != null){
					pd.dismiss();
				}
			}
		});
	}
	
	   /**
	    * Converts density-independent pixels to whole pixels for the current display. Example: 10
	    * dp at density 2.0 gives 20, and any fraction is truncated by the int cast.
	    */
	   private int dp2px (int dp) {
	        return(int) TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	    }
}
