/*
 * Collects the details for a car wash order and hands them to the confirmation screen. The contact
 * name, phone, car and location fields start from a SharedPreferences draft and from launch extras
 * or a passed-in group, then change through child activities whose answers arrive in
 * onActivityResult. A one-shot AMap location fix and a reverse-geocode query fill the address
 * text. A signed POST looks up the nearest wash group and another looks up coupons. The service
 * checkboxes and the chosen coupon set the shown price. The submit button checks every field in a
 * fixed order, saves a draft and starts MakeSureOrderActivity with an OrderDetail.
 */
package com.soltaren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.gui.CommonDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.bean.EmpGroup;
import com.soltaren.bean.OrderDetail;
import com.soltaren.bean.WashCoupons;
import com.soltaren.model.DataPacket;
import com.soltaren.model.GroupList;
import com.soltaren.utils.Constants;
import com.soltaren.utils.DateTimePickDialogUtil;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.utils.ToastUtil;
import com.soltaren.view.ChooseTimeWindow;
import com.soltaren.view.SlideDateTimeListener;
import com.soltaren.vo.AppointmentWashcarVO;
import com.soltaren.vo.WashCouponsVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the reverse-geocode callback and as the AMap location listener, so the
 * results of getAddress and of the location request both come back to this instance.
 */
public class OrderWashCarActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener,AMapLocationListener {
	private RelativeLayout order_cheliangxinxi_layout;
    private RelativeLayout order_weizhi_layout;
    private LinearLayout order_yuyueshijian_layout;
    private Button soltaren_order_complete_btn; 
    private Dialog pd;
    private TextView soltaren_order_group_state,soltaren_group_employe_weizhi,soltaren_order_group_employe_name,soltaren_order_top_tv;
    private RatingBar soltaren_main_my_rating;
    private View soltaren_order_location_line;
    private TextView soltaren_order_username ,soltaren_order_phone,soltaren_order_carinfo,soltaren_order_location,soltaren_order_ordertime;
    private CheckBox soltaren_order_wash_checkbox,soltaren_order_allcar_checkbox,soltaren_order_dala_checkbox,soltaren_order_neishi_checkbox;
    private RelativeLayout soltaren_order_username_layout,soltaren_order_userphone_layout,soltaren_order_carinfo_layout,soltaren_order_location_layout,soltaren_order_youhui_layout,soltaren_order_time_layout;
    private TextView soltaren_order_youhui_price,soltaren_order_price;
    private RelativeLayout soltaren_paychose_layout;
    private EmpGroup empGroup;
	/**
	 * Sum of the checked service prices, recomputed only when a checkbox changes; it stays 0 until
	 * the first change.
	 */
	private int price;
	/**
	 * Coordinates for the group lookup, reverse geocoding and the order. Each source that sets
	 * them (launch extras, passed group, map result) overwrites both.
	 */
	private Double lati,longti;
	/**
	 * num, type, color and imgPath describe the car and are kept between visits through
	 * SharedPreferences; groupID and cityCode come from whichever group or location was matched
	 * last.
	 */
	private String num,type,color,imgPath,groupID,cityCode;
	/**
	 * Non-null only when receiveDataFromPrevious has delivered a group; showcache and the submit
	 * check both branch on it.
	 */
	private GroupList groupList;
    private int rollId;
    private GeocodeSearch geocoderSearch;//获取详细地址位置  
    private String addressName;   
    private List<WashCoupons> washCoupons =new ArrayList<WashCoupons>();//卡卷信息集合
    /**
     * Coupon amount in whole yuan; -1 means none chosen, and any value not above 0 leaves the
     * price undiscounted.
     */
    private int coupons=-1;//卡卷金额
    private int noInputType=0;
    private ChooseTimeWindow chooseTimeWindow;
    private LocationManagerProxy locationManager;
    

    /**
     * Saves the form as a draft before leaving so showcache can restore it next time; the keys
     * written here are the ones showcache reads back.
     */
    @Override
	public void onBackPressed() {
		SharedPreferences mySharedPreferences= getSharedPreferences("soltaren_order", Activity.MODE_PRIVATE); 
    	SharedPreferences.Editor editor = mySharedPreferences.edit();
    	editor.putString("userName", soltaren_order_username.getText().toString());
    	editor.putString("userPhone", soltaren_order_phone.getText().toString());
    	editor.putString("carinfo", soltaren_order_carinfo.getText().toString());
    	editor.putString("carlocation", soltaren_order_location.getText().toString());
    	editor.putBoolean("soltaren_order_wash_checkbox", soltaren_order_wash_checkbox.isChecked());
    	editor.putBoolean("soltaren_order_allcar_checkbox", soltaren_order_allcar_checkbox.isChecked());
    	editor.putBoolean("soltaren_order_dala_checkbox", soltaren_order_dala_checkbox.isChecked());
    	editor.putBoolean("soltaren_order_neishi_checkbox", soltaren_order_neishi_checkbox.isChecked());
    	// commit writes synchronously, so the draft is stored before the activity finishes.
    	editor.commit();
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	 
        super.onCreate(savedInstanceState);
        
        // Asks for GPS updates every 1000 ms or 10 m. The first non-null fix in onLocationChanged
        // removes them again, so in practice one fix is used.
        locationManager = LocationManagerProxy.getInstance(this);
        //此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
		//注意设置合适的定位时间的间隔，并且在合适时间调用removeUpdates()方法来取消定位请求
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
		
        // A single progress dialog shared by both network callbacks, which dismiss it whether they
        // succeed or fail.
        pd = CommonDialog.ProgressDialog(this);
        
        geocoderSearch = new GeocodeSearch(this);//初始化地址位置信息查询
        geocoderSearch.setOnGeocodeSearchListener(this);
        
        // showcache reads the bound view fields, so the views must already be found by initUI
        // before this line runs.
        showcache();
        chooseTimeWindow = new ChooseTimeWindow(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
	}
    
    /**
     * Restores the form and picks the location source. The saved order name, phone and car text
     * come first, then the draft values from onBackPressed overwrite them when present. The
     * checkbox states, coupon rows and reverse geocoding follow.
     */
    private void showcache(){
    	SharedPreferences mySharedPreferences= getSharedPreferences("soltaren_order", Activity.MODE_PRIVATE);
    	String userName = mySharedPreferences.getString("userName", null);
    	String userPhone = mySharedPreferences.getString("userPhone", null);
    	String carinfo = mySharedPreferences.getString("carinfo", null);
    	String type= mySharedPreferences.getString("type", null);
    	
    	soltaren_order_username.setText(mySharedPreferences.getString("orderName", "请填写联系人姓名"));
    	soltaren_order_phone.setText(mySharedPreferences.getString("orderPhone", "请填写联系人电话"));
    	soltaren_order_carinfo.setText(mySharedPreferences.getString("orderCarTpye", "请填写车辆信息"));
    	num=mySharedPreferences.getString("num", null);
    	this.type=mySharedPreferences.getString("cartype", null);
    	color=mySharedPreferences.getString("color", null);
    	imgPath=mySharedPreferences.getString("imgPath", null);
    	// Without a passed group, the coordinates come from launch extras (or 0.0/0.0 with
    	// cityCode "0"), and appointmentWashcar asks the server for the nearest group.
    	if(groupList==null){
    		 if(!TextUtils.isEmpty(getIntent().getStringExtra("type"))&&getIntent().getStringExtra("type").equals("1")){
    	    		soltaren_order_time_layout.setVisibility(View.GONE);
    	    		soltaren_order_location_line.setVisibility(View.GONE);
    		 }else if(!TextUtils.isEmpty(getIntent().getStringExtra("type"))&&getIntent().getStringExtra("type").equals("2")){
    			 soltaren_order_top_tv.setText("预约洗车");
    		 }
    		 if(!TextUtils.isEmpty(getIntent().getStringExtra(type))&&getIntent().getStringExtra(type).equals("1")){
     			soltaren_order_time_layout.setVisibility(View.GONE);
     			soltaren_order_location_line.setVisibility(View.GONE);
     		 }
    		 //如果启动时携带经纬度
    		 if(getIntent().getStringExtra("lati")!=null&&getIntent().getStringExtra("long")!=null){
	    		lati=Double.parseDouble(getIntent().getStringExtra("lati"));
				longti=Double.parseDouble(getIntent().getStringExtra("long"));
				cityCode=getIntent().getStringExtra("citycode");
    		 }else{
    			cityCode="0";
    			lati=0.0;
  				longti=0.0;
    		 }
    		 // Runs asynchronously; empGroup is set only when its response arrives, so an early
    		 // submit can still find no group.
    		 appointmentWashcar();
    	}else{
    		// With a passed group, its values are shown directly and no lookup is made. Distance
    		// is taken in metres, so "2500" is shown as 2.5公里.
    		soltaren_order_group_employe_name.setText("洗车组:"+groupList.getGroupId());
			soltaren_main_my_rating.setRating(Integer.parseInt(groupList.getScore()));
			soltaren_group_employe_weizhi.setText(Double.parseDouble(groupList.getDistance())/1000+"公里");
			groupID=groupList.getGroupId();
			lati=Double.parseDouble(groupList.getLatitude());
			longti=Double.parseDouble(groupList.getLongitude());
			cityCode=groupList.getCityCode();
    	}
    	// Draft values saved by onBackPressed override the submitted-order values set above, but
    	// only when the draft key is non-null.
    	if(userName!=null)
    	  soltaren_order_username.setText(userName);
    	if(userPhone!=null)
    	  soltaren_order_phone.setText(userPhone);
    	if(carinfo!=null)
    	  soltaren_order_carinfo.setText(carinfo);
    	//发送请求，讲经纬度转换成地址
    	LatLonPoint latLonPoint = new LatLonPoint(lati,longti);
    	getAddress(latLonPoint);
    	soltaren_order_wash_checkbox.setChecked(mySharedPreferences.getBoolean("soltaren_order_wash_checkbox", false));
    	soltaren_order_allcar_checkbox.setChecked(mySharedPreferences.getBoolean("soltaren_order_allcar_checkbox", false));
    	soltaren_order_dala_checkbox.setChecked(mySharedPreferences.getBoolean("soltaren_order_dala_checkbox", false));
    	soltaren_order_neishi_checkbox.setChecked(mySharedPreferences.getBoolean("soltaren_order_neishi_checkbox", false));
    	// When Constants.rollCount is null or "0", the coupon and pay rows are hidden.
    	// getWashCoupons shows them again only if the server returns at least one coupon.
    	if(Constants.rollCount==null||"0".equals(Constants.rollCount)){
    		soltaren_order_youhui_layout.setVisibility(View.GONE);
    		soltaren_paychose_layout.setVisibility(View.GONE);
    		//查询卡券
    		getWashCoupons();
    	}
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        //移除定位请求
        if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
    }

	@Override
	protected void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();
	}

	@Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
	        case R.id.soltaren_order_username_layout:
	    		// The placeholder text is sent as an empty string so the editor opens blank rather
	    		// than pre-filled with the prompt.
	    		startActivityForResult(new Intent(OrderWashCarActivity.this,EditActivity.class).putExtra("top", "联系人").putExtra("tips", "请输入联系人").putExtra("content", soltaren_order_username.getText().toString().equals("请填写联系人姓名")?"":soltaren_order_username.getText().toString()).putExtra("result", 102), 102);
	    		break;
	        case R.id.soltaren_order_userphone_layout:
	        	startActivityForResult(new Intent(OrderWashCarActivity.this,EditActivity.class).putExtra("top", "联系电话").putExtra("tips", "请输入联系电话").putExtra("content", soltaren_order_phone.getText().toString().equals("请填写联系人电话")?"":soltaren_order_phone.getText().toString()).putExtra("result", 103), 103);
	    		break;
	        case R.id.soltaren_order_carinfo_layout:
	        	// Sends the current car fields so CarInfoActivity can pre-fill them; its answer
	        	// comes back under code 104.
	        	startActivityForResult(new Intent(OrderWashCarActivity.this,CarInfoActivity.class).putExtra("num", num).putExtra("type", type).putExtra("color", color).putExtra("imgPath", imgPath).putExtra("result", 104), 104);
	    		break;
	        case R.id.soltaren_order_location_layout:
	        	// Passes the current coordinates and geocoded address to the map. The casts unbox
	        	// the Double fields, which are always assigned by showcache before any click can
	        	// occur.
	        	startActivityForResult(new Intent(OrderWashCarActivity.this,MapActivity.class).putExtra("lati", (double) lati).putExtra("long", (double) longti).putExtra("addr", addressName).putExtra("result", 105), 105);
	    		break;
	        case R.id.soltaren_order_time_layout:
	        	// The picker is seeded with the current time in the same format it writes back
	        	// into soltaren_order_ordertime, whose text later becomes the order time.
	        	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        		String str = formatter.format(new Date());
        		DateTimePickDialogUtil dateTimePicKDialog = new 
        				DateTimePickDialogUtil(OrderWashCarActivity.this,str);
        		dateTimePicKDialog
        				.dateTimePicKDialog(soltaren_order_ordertime);
	    		break;
	        case R.id.soltaren_order_youhui_layout:
	        	
	        	// The chosen coupon comes back under code 101 and holds its amount and rollId.
	        	startActivityForResult(new Intent(OrderWashCarActivity.this,MyWashCouponsActivity.class).putExtra("result", 101),101);
	    		break;
	        // Submit validates in a fixed order and shows the first failing message: group
	        // matched, name, phone, car info, location, at least one service. A field still
	        // showing its placeholder text counts as empty.
	        case R.id.soltaren_order_complete_btn:
	        	
	        	//判断是否选择
	        	if(empGroup!=null||groupList!=null){
	        		//判断用户输入信息
		        	if(!TextUtils.isEmpty(soltaren_order_username.getText().toString())&&!"请填写联系人姓名".equals(soltaren_order_username.getText().toString())){
		        		if(!TextUtils.isEmpty(soltaren_order_phone.getText().toString())&&!"请填写联系人电话".equals(soltaren_order_phone.getText().toString())){
		        			if(!TextUtils.isEmpty(soltaren_order_carinfo.getText().toString())&&!"请填写车辆信息".equals(soltaren_order_carinfo.getText().toString()))
		        			{
		        				if(!TextUtils.isEmpty(soltaren_order_location.getText().toString())&&!"停放位置".equals(soltaren_order_location.getText().toString())){
		        					
		        					if(soltaren_order_wash_checkbox.isChecked()||soltaren_order_allcar_checkbox.isChecked()||soltaren_order_dala_checkbox.isChecked()||soltaren_order_neishi_checkbox.isChecked()){
				        				// Service names are joined with no separator in checkbox
				        				// order. For example, wash plus wax gives 外观精细打蜡(含洗车).
				        				String service="";
				        				
				        				if(soltaren_order_wash_checkbox.isChecked()){
				        					service += "外观精细";
				        				}
				        				if(soltaren_order_allcar_checkbox.isChecked()){
				        					service += "整车清洗";
				        				}
				        				if(soltaren_order_dala_checkbox.isChecked()){
				        					service += "打蜡(含洗车)";
				        				}
				        				if(soltaren_order_neishi_checkbox.isChecked()){
				        					service += "内饰(含洗车)";
				        				}
				        				
				        				//订单入库缓存
					                    SharedPreferences mySharedPreferences= getSharedPreferences("soltaren_order", Activity.MODE_PRIVATE);
					                	// Clears the draft keys so the next visit falls back to
					                	// the order values written here. The car fields and the
					                	// placeholder-or-value texts are kept for reuse, and all
					                	// checkboxes are reset to unchecked.
					                	SharedPreferences.Editor editor = mySharedPreferences.edit();
					                	editor.putString("userName", null);
					                	editor.putString("userPhone", null);
					                	editor.putString("carinfo", null);
					                	editor.putString("carlocation", null);
					                	editor.putString("distance", null);
					                	editor.putString("groupID", null);
					                	editor.putString("introdce", null);
					                	editor.putString("groupName", null);
					                	editor.putString("orderName", "请填写联系人姓名".equals(soltaren_order_username.getText().toString())?"请填写联系人姓名":soltaren_order_username.getText().toString());
					                	editor.putString("orderPhone", "请填写联系人电话".equals(soltaren_order_phone.getText().toString())?"请填写联系人电话":soltaren_order_phone.getText().toString());
					                	editor.putString("orderCarTpye","请填写车辆信息".equals(soltaren_order_carinfo.getText().toString())?"请填写车辆信息":soltaren_order_carinfo.getText().toString());
					                	editor.putString("num", num);
					                	editor.putString("cartype", type);
					                	editor.putString("color", color);
					                	editor.putString("imgPath", imgPath);
					                	// Records "2" when the screen was opened without a "type"
					                	// extra, otherwise "1", whatever that extra held.
					                	editor.putString("type", getIntent().getStringExtra("type")==null?"2":"1");
					                	
					                	editor.putBoolean("soltaren_order_wash_checkbox", false);
				        		    	editor.putBoolean("soltaren_order_allcar_checkbox", false);
				        		    	editor.putBoolean("soltaren_order_dala_checkbox", false);
				        		    	editor.putBoolean("soltaren_order_neishi_checkbox", false);
					                	editor.commit();
					                	
					                	
					                	//跳转至订单确认页面，传入订单信息
					                	OrderDetail orderDetail = new OrderDetail();
					                	orderDetail.setUserName(soltaren_order_username.getText().toString());
					                	orderDetail.setUserPhone(soltaren_order_phone.getText().toString());
				        				orderDetail.setCarInfo(num);
				        				orderDetail.setCarColor(color);
				        				orderDetail.setCarType(type);
				        				// Prefers the passed groupList when no group was matched
				        				// by appointmentWashcar; the outer check guarantees at
				        				// least one of them is non-null.
				        				orderDetail.setCaptainPhone(empGroup==null?groupList.getCaptainPhone():empGroup.getCaptainPhone());
				        				orderDetail.setCarLocation(soltaren_order_location.getText().toString());
				        				orderDetail.setOrderTime(soltaren_order_ordertime.getText().toString());
				        				orderDetail.setAmonut(soltaren_order_price.getText().toString());
				        				orderDetail.setService(service);
				        				orderDetail.setGroupId(groupID);
				        				orderDetail.setCityCode(cityCode);
				        				orderDetail.setLatitude(""+lati);
				        				orderDetail.setLongitude(""+longti);
				        				
				        				// Coupon fields are attached only for a positive amount,
				        				// so an order without a coupon leaves rollId and rollMoney
				        				// unset.
				        				if(coupons>0){
				        					orderDetail.setRollId(rollId+"");
				        					orderDetail.setRollMoney(coupons+"");
				        				}
				        				
				        				// This plate check comes after the draft was already
				        				// written, so a rejected submit has still cleared the
				        				// draft and reset the checkboxes.
				        				if(!"车牌号".equals(num))
				        					startToNextActivity(MakeSureOrderActivity.class, orderDetail);
				        				else
				        					toastPlay("请输入汽车的车牌号", OrderWashCarActivity.this);
			        		}else{
		        				toastPlay("请输入至少一项服务", OrderWashCarActivity.this);
		        			}
			        	}else{
		        			toastPlay("请输入车辆位置信息", OrderWashCarActivity.this);
		        		}
		        	}else{
	        			toastPlay("请输入车辆信息", OrderWashCarActivity.this);
	        		}
		        }else{
	    			toastPlay("请输入联系电话", OrderWashCarActivity.this);
	    		}
		    }else{
				toastPlay("请输入联系人姓名", OrderWashCarActivity.this);
			}
			
		}else{
			toastPlay("抱歉，附近没有匹配小组!", OrderWashCarActivity.this);
		}
	        	break;
	        default:
	        	break;
        
        }
    }
	
	
	/**
	 * Shared by all four service checkboxes. Both branches add the same fixed prices for every box
	 * currently checked, so the total reflects the boxes' state after the change, whichever way it
	 * went.
	 */
	private CompoundButton.OnCheckedChangeListener orderCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Starts from zero each time so the sum never builds up across changes.
			price=0;
			if(isChecked){
				if(soltaren_order_wash_checkbox.isChecked()){
					price = price + 25;
				}
				if(soltaren_order_allcar_checkbox.isChecked()){
					price = price + 30;
				}
				if(soltaren_order_neishi_checkbox.isChecked()){
					price = price + 230;
				}
				if(soltaren_order_dala_checkbox.isChecked()){
					price = price + 180;
				}
			}else{
				if(soltaren_order_wash_checkbox.isChecked()){
					price = price + 25;
				}
				if(soltaren_order_allcar_checkbox.isChecked()){
					price = price + 30;
				}
				if(soltaren_order_neishi_checkbox.isChecked()){
					price = price + 230;
				}
				if(soltaren_order_dala_checkbox.isChecked()){
					price = price + 180;
				}
			}
			// Deducts the coupon only when the price exceeds it. For example, wash 25 plus wax 180
			// gives 205; with a 20-yuan coupon this shows 185. With price 25 and a 30-yuan coupon
			// it shows 25.
			soltaren_order_price.setText((coupons>0&&price>coupons?price-coupons:price)+"");
		}
	};
	@Override
	protected void initData() {
    	super.initData();
    }

    @Override
	protected void initListener() { 
    	super.initListener();
    	order_cheliangxinxi_layout.setOnClickListener(this);
    	order_weizhi_layout.setOnClickListener(this);
    	order_yuyueshijian_layout.setOnClickListener(this);
    	soltaren_order_complete_btn.setOnClickListener(this);
    	soltaren_order_username_layout.setOnClickListener(this);
    	soltaren_order_userphone_layout.setOnClickListener(this);
    	soltaren_order_carinfo_layout.setOnClickListener(this);
    	soltaren_order_location_layout.setOnClickListener(this);
    	soltaren_order_youhui_layout.setOnClickListener(this);
    	soltaren_order_time_layout.setOnClickListener(this);
    	//checkbox监听
    	soltaren_order_dala_checkbox.setOnCheckedChangeListener(orderCheckedChangeListener);
    	soltaren_order_neishi_checkbox.setOnCheckedChangeListener(orderCheckedChangeListener);
    	soltaren_order_allcar_checkbox.setOnCheckedChangeListener(orderCheckedChangeListener);
    	soltaren_order_wash_checkbox.setOnCheckedChangeListener(orderCheckedChangeListener);
    }

    @Override
	protected void initUI() {
    	super.initUI();
    	setCenterView(R.layout.activity_orderwashcar);
	    setTopText("上门洗车");
	    
	    order_cheliangxinxi_layout = (RelativeLayout) findViewById(R.id.soltaren_order_carinfo_layout);
        order_weizhi_layout = (RelativeLayout) findViewById(R.id.soltaren_order_location_layout);
        order_yuyueshijian_layout = (LinearLayout) findViewById(R.id.order_yuyueshijian_layout);
        soltaren_order_complete_btn = (Button) findViewById(R.id.soltaren_order_complete_btn);
        soltaren_order_youhui_price =(TextView) findViewById(R.id.soltaren_order_youhui_price);
        soltaren_order_price =(TextView) findViewById(R.id.soltaren_order_price);
        soltaren_order_username =(TextView) findViewById(R.id.soltaren_order_username);
        soltaren_order_phone =(TextView) findViewById(R.id.soltaren_order_phone);
        soltaren_order_carinfo =(TextView) findViewById(R.id.soltaren_order_carinfo);
        soltaren_order_location =(TextView) findViewById(R.id.soltaren_order_location);
        soltaren_order_ordertime =(TextView) findViewById(R.id.soltaren_order_ordertime);
        soltaren_order_wash_checkbox =(CheckBox) findViewById(R.id.soltaren_order_wash_checkbox);
        soltaren_order_allcar_checkbox =(CheckBox) findViewById(R.id.soltaren_order_allcar_checkbox);
        soltaren_order_dala_checkbox =(CheckBox) findViewById(R.id.soltaren_order_dala_checkbox);
        soltaren_order_neishi_checkbox =(CheckBox) findViewById(R.id.soltaren_order_neishi_checkbox);
        soltaren_order_username_layout =(RelativeLayout) findViewById(R.id.soltaren_order_username_layout);
        soltaren_order_userphone_layout =(RelativeLayout) findViewById(R.id.soltaren_order_userphone_layout);
        soltaren_order_carinfo_layout =(RelativeLayout) findViewById(R.id.soltaren_order_carinfo_layout);
        soltaren_order_location_layout =(RelativeLayout) findViewById(R.id.soltaren_order_location_layout);
        soltaren_order_time_layout=(RelativeLayout) findViewById(R.id.soltaren_order_time_layout);
        soltaren_order_youhui_layout =(RelativeLayout) findViewById(R.id.soltaren_order_youhui_layout);
        soltaren_order_group_employe_name=(TextView) findViewById(R.id.soltaren_order_group_employe_name);
        soltaren_order_group_state=(TextView) findViewById(R.id.soltaren_order_group_state);
        soltaren_group_employe_weizhi=(TextView) findViewById(R.id.soltaren_group_employe_weizhi);
        soltaren_order_location_line=findViewById(R.id.soltaren_order_location_line);
        soltaren_main_my_rating=(RatingBar) findViewById(R.id.soltaren_main_my_rating);
        soltaren_paychose_layout = (RelativeLayout) findViewById(R.id.soltaren_paychose_layout);
        soltaren_order_top_tv = (TextView) findViewById(R.id.soltaren_order_top_tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(20==resultCode){
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
		}else if(101==resultCode){
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			// The coupon result is divided by 100 with integer division, so "2000" gives 20 and
			// "2050" also gives 20.
			coupons= Integer.parseInt(result)/100;
			rollId=Integer.parseInt(data.getExtras().getString("rollId"));
			if(coupons>0){
				soltaren_order_youhui_price.setText("-"+coupons+"元");
			}
			// Uses the stored price. If no checkbox has changed yet, price is 0 and the shown
			// total is 0 whatever the coupon.
			soltaren_order_price.setText((coupons>0&&price>coupons?price-coupons:price)+"");
		}else if(102==resultCode){
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			soltaren_order_username.setText(result);
		}else if(103==resultCode){
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			// A phone is accepted only if it is exactly 11 characters and all digits. Otherwise
			// the old text stays and a toast is shown.
			if(result.length()!=11){
				toastPlay("请输入正确的手机号码", OrderWashCarActivity.this);
				return;
			}
			if(isNumeric(result))
				soltaren_order_phone.setText(result);
			else
				toastPlay("请输入正确的手机号码", OrderWashCarActivity.this);
		}else if(104==resultCode){
			
			// Plates of 10 or more characters are rejected, and none of the four car fields is
			// updated.
			if(data.getExtras().getString("num").length()<10){
			num = data.getExtras().getString("num");
			type = data.getExtras().getString("type");
			color = data.getExtras().getString("color");
			imgPath = data.getExtras().getString("imgPath");
			// Each field still equal to its placeholder (车牌号, 汽车系列, 颜色) is left out of the
			// summary. For example, num filled, type placeholder and color filled gives 车牌号:num
			// 颜色:color, and all three placeholders restore the prompt text.
			if("车牌号".equals(num)||"汽车系列".equals(type)||"颜色".equals(color)){
				if("车牌号".equals(num)&&"汽车系列".equals(type)&&"颜色".equals(color))
					soltaren_order_carinfo.setText("请填写车辆信息");
				else if("车牌号".equals(num)){
					if("汽车系列".equals(type))
						soltaren_order_carinfo.setText("颜色:"+color);
					else if("颜色".equals(color))
						soltaren_order_carinfo.setText("车型:"+type);
					else
						soltaren_order_carinfo.setText("车型:"+type+" 颜色:"+color);
				}else if("汽车系列".equals(type)){
					if("车牌号".equals(num))
						soltaren_order_carinfo.setText("颜色:"+color);
					else if("颜色".equals(color))
						soltaren_order_carinfo.setText("车牌号:"+num);
					else
						soltaren_order_carinfo.setText("车牌号:"+num+" 颜色:"+color);
				}else if("颜色".equals(color)){
					if("汽车系列".equals(type))
						soltaren_order_carinfo.setText("车牌号:"+num);
					else if("车牌号".equals(num))
						soltaren_order_carinfo.setText("汽车类型:"+type);
					else
						soltaren_order_carinfo.setText("车牌号:"+num+" 车型:"+type);
				}
			}else{
				// None of the fields is a placeholder, so all three are shown.
				soltaren_order_carinfo.setText("车牌号:"+num+" 车型:"+type+" 颜色:"+color);
			}
			}else{
				
				toastPlay("请输入正确的车牌号", OrderWashCarActivity.this);
			}
		}else if(105==resultCode){
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			// The map returns the longitude under "longti", while it was sent under "long"; the
			// keys differ in each direction.
			lati = Double.parseDouble(data.getExtras().getString("lati"));
			longti =Double.parseDouble(data.getExtras().getString("longti"));
			cityCode=data.getExtras().getString("cityCode");
			soltaren_order_location.setText(result);
			// A new location invalidates any matched or passed group, so both are cleared before
			// the lookup below runs again.
			if(empGroup!=null||groupList!=null){
				groupList = null;
				empGroup=null;
			}
			
			// Until this response arrives, empGroup and groupList are both null, so a submit in
			// that window reports that no group is nearby.
			appointmentWashcar();
			
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override  
	public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {  
	    
	}  
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
            	// The address is stored with 附近 appended, and that is the text passed to the map
            	// on the next location click.
            	addressName =result.getRegeocodeAddress().getFormatAddress()
            			+"附近";
                soltaren_order_location.setText(addressName);
                // Fills the shared Constants.userLocation only while it is still the empty string,
                // so an earlier value is never overwritten here.
                if("".equals(Constants.userLocation)){
                	Constants.userLocation = addressName;
                }
            } else {
                ToastUtil.show(OrderWashCarActivity.this, "无法定位您的位置");
            }
        } else if (rCode == 27) {
            ToastUtil.show(OrderWashCarActivity.this, "网络不给力，无法定位您的位置");
        } else if (rCode != 32) {
            ToastUtil.show(OrderWashCarActivity.this, "无法定位您的位置");
        }
    }

    /**
     * Searches within 200 m of the point using AMap coordinates. The call returns at once and the
     * result comes back in onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			//发送请求，讲经纬度转换成地址
	    	LatLonPoint latLonPoint = new LatLonPoint(geoLat,geoLng);
	    	getAddress(latLonPoint);
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager.destory();
			}
			locationManager = null;
		}
		
	}
	
	/**
	 * Matches any run of ASCII digits, including none, so a length check is needed alongside it,
	 * as in the code-103 branch.
	 */
	public boolean isNumeric(String str) {  
		Pattern pattern = Pattern.compile("[0-9]*");  
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {  
			return false;  
		}  
		return true;  
	} 
	@Override
	protected void receiveDataFromPrevious(ArrayList<DataPacket> dataLists) {
		groupList = (GroupList) dataLists.get(0);
		super.receiveDataFromPrevious(dataLists);
	}
    
	//预约洗车接口
		private void appointmentWashcar(){
			final AsyncHttpClient client = new AsyncHttpClient();		//创建AsyncHttpClient对象
			final String url = "http://" + Constants.URL + "/service/washcar_appointmentWashcar.action";
			// A JSONException here leaves a partly built body, which is still encoded and sent.
			JSONObject reqParam = new JSONObject();
			try {
				reqParam.put("phone", Constants.userPhone);
				reqParam.put("tokenId", Constants.TOKENID);
				
				JSONObject param = new JSONObject();
				param.put("longitude", longti+"");
				param.put("latitude", lati+"");
				param.put("cityCode", cityCode);
				
				reqParam.put("param", param);
				reqParam.put("osName", "android");
				reqParam.put("version", "1.0");
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			RequestParams params = new RequestParams();					//创建RequestParams对象
			// The request is the JSON body Base64-encoded with Base64.DEFAULT, which adds line
			// breaks. The sign is the MD5 of that same encoded string, so both must be built from
			// identical text.
			params.put("reqParam",  new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
			params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));
			
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					if(pd!=null){
						pd.dismiss();
					}
					toastPlay("获取失败", OrderWashCarActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					// The dialog is dismissed even though no shown code in this class calls show
					// on it; dismiss is harmless on a dialog that is not showing.
					if(pd!=null){
						pd.dismiss();
					}
					
					try {
						String response = new String(responseBody);
						JSONObject resp = new JSONObject(response);
						String responInfo = resp.getString("responInfo");
						LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
						// The reply wraps a Base64 payload in its responInfo field, and that
						// payload is decoded and parsed again as JSON before Gson maps it.
						resp = new JSONObject(new String(Base64.decode(responInfo, Base64.DEFAULT)));
						Gson gson = new Gson();
						AppointmentWashcarVO info = gson.fromJson(resp.toString(), AppointmentWashcarVO.class);
						if(info!=null &&info.isOk()) {
							// Only index 0 is used, so the first group in the server's order is
							// the one that is matched.
							if(info.getRows().getEmpGroup().length>0){
								soltaren_order_group_employe_name.setVisibility(View.VISIBLE);
								soltaren_main_my_rating.setVisibility(View.VISIBLE);
								soltaren_group_employe_weizhi.setVisibility(View.VISIBLE);
								empGroup =info.getRows().getEmpGroup()[0];
								groupID = empGroup.getGroupId();
								soltaren_order_group_employe_name.setText("洗车组:"+empGroup.getGroupId());
								soltaren_main_my_rating.setRating(Float.parseFloat(empGroup.getScore()));
								// Distance is in metres: "1500" is shown as 1.5公里.
								soltaren_group_employe_weizhi.setText(Double.parseDouble(empGroup.getDistance())/1000+"公里");
							}else{
								//当前没有可匹配小组，请返回首页重新选择
								soltaren_order_group_employe_name.setVisibility(View.GONE);
								// With no groups, empGroup keeps its previous value. After a
								// location change it was already set to null, so submit is
								// blocked.
								soltaren_main_my_rating.setRating(0);
								soltaren_group_employe_weizhi.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toastPlay("获取失败", OrderWashCarActivity.this);
					}
				}
			});
		}
	//查询抵用券
	private  void getWashCoupons(){
		// Loads up to 100 coupons on page 1 using the same encode-and-sign scheme as
		// appointmentWashcar, and only controls whether the coupon rows are visible.
		final AsyncHttpClient client = new AsyncHttpClient();		//创建AsyncHttpClient对象
		final String url = "http://" + Constants.URL + "/service/washcar_findAllFavorableRoll.action";
		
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
		
		RequestParams params = new RequestParams();					//创建RequestParams对象
		params.put("reqParam",  new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
		params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if(pd!=null){
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(pd!=null){
					pd.dismiss();
				}
				
				try {
					String response = new String(responseBody);
					JSONObject resp = new JSONObject(response);
					String responInfo = resp.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					resp = new JSONObject(new String(Base64.decode(responInfo, Base64.DEFAULT)));
					Gson gson = new Gson();
					WashCouponsVO info = gson.fromJson(resp.toString(), WashCouponsVO.class);
					if(info!=null &&info.isOk()) {
						// Rows are appended without clearing washCoupons first, so each call adds
						// to the list.
						for(int i=0;i<info.getRows().length;i++){
							washCoupons.add(info.getRows()[i]);
						}
						// The coupon and pay rows are shown only when at least one coupon exists;
						// they stay hidden after a failure or an empty reply.
						if(washCoupons.size()>0){
							soltaren_order_youhui_layout.setVisibility(View.VISIBLE);
							soltaren_paychose_layout .setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
 
	/**
	 * Both callbacks are empty, so a date reported through this listener changes nothing in the
	 * form.
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
			
        }

        @Override
        public void onDateTimeCancel() {
        }
    };
}
