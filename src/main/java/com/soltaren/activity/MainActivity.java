/*
 * Shows the main map screen for ordering a car wash: it tracks the device location on an AMap map,
 * reverse-geocodes the map centre to a city code, and polls a server for nearby groups that it
 * draws as markers. Location fixes and camera moves both write the shared lati, longti and
 * cityCode fields, which checkCity, getGroups and the order dialogs then read. A Timer posts to a
 * main-thread Handler every 3 seconds so getGroups redraws the markers, and it keeps overlyMarks
 * and groupLists index-aligned so a marker click can find its group. onResume reloads the saved
 * login and car data into Constants and switches the top bar and side drawer between logged-in and
 * logged-out states. Every server call sends a Base64 JSON envelope with an MD5 sign and decodes a
 * Base64 JSON reply into GroupVO.
 */
package com.soltaren.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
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
import com.soltaren.model.GroupList;
import com.soltaren.utils.AppManager;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.utils.TipDialog;
import com.soltaren.utils.ToastUtil;
import com.soltaren.utils.Tools;
import com.soltaren.vo.GroupVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面activity
 *
 */
public class MainActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener,
        AMap.OnCameraChangeListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Set in activate from the platform GPS provider state; the provider actually requested there
     * depends on isNetworkAvailable, not on this flag.
     */
    boolean isGPSEnabled = false;

    private AMap aMap;
    private MapView mapView;
    /**
     * Callback the map passes to activate; onLocationChanged forwards fixes only while it is
     * non-null, and deactivate nulls it so fixes arriving afterwards are dropped.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and also acts as the "updates already requested" guard, so a
     * repeated activate does not register twice; deactivate destroys it and sets it back to null.
     */
    private LocationManagerProxy mAMapLocationManager;
    private LocationManager locationManager;
    private int i = 0;
    private int TIME = 1000;
    private Fragment fragment;
    private TextView textView_person_title;
    private long exitTime = 0;
    //定位显示 蓝点样式
    private MyLocationStyle myLocationStyle;
    private LatLng latlng = new LatLng(20.061, 109.834);

    /**
     * Parallel to groupLists: the marker at index k belongs to the group at index k. getGroups
     * fills both in one loop and onMarkerClick depends on the match.
     */
    private List<Marker> overlyMarks = new ArrayList<Marker>();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView main_left;
    /**
     * False until the first location fix; onLocationChanged then records the camera target once
     * and sets it true, and nothing resets it.
     */
    private boolean isDrag = false;
    private LatLng mTarget;
    //搜索
    private GeocodeSearch geocoderSearch;
    private String type = "weixin";
    private List<GroupList> groupLists = new ArrayList<GroupList>();

    private LayoutInflater inflater;

    private RelativeLayout soltaren_main_top, soltaren_main_left_wodecheku_layout, soltaren_main_left_wodedingdan_layout, soltaren_main_left_wodexiaoxi_layout,
            soltaren_main_left_wodexichequan_layout, soltaren_main_left_chongzhishuoming_layout, soltaren_main_left_setting_layout, soltaren_main_left_yijianfankui_layout;
    private ImageView soltaren_main_top_image, soltaren_main_left_login_btn, soltaren_main_top_login, soltaren_main_left_login_img;
    private TextView soltaren_main_top_car_no_tv, soltaren_main_top_car_no_tv_left, soltaren_main_order, soltaren_main_wash_tv;
    private LinearLayout soltaren_left_layout_charge_layout;
    private TextView soltaren_main_top_balance_left, soltaren_left_layout_charge_tv, soltaren_left_layout_charge_details_tv;
    private RelativeLayout soltaren_main_left_yaoqingpengyou_layout,soltaren_main_left_huoquyouhui_layout;

    /**
     * Both stay "0" until the first fix or the first camera settle, and onClick reads "0"/"0" as
     * not located yet. Device fixes and the map centre both overwrite them, so they hold whichever
     * came last.
     */
    private String lati = "0";
    private String longti = "0";

    /**
     * Written by onLocationChanged and onRegeocodeSearched; read by checkCity, getGroups, the poll
     * Handler and the order screen extras.
     */
    private String cityCode;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TipDialog dialog;
    private TipDialog tipDialog;
    /**
     * True when the "soltaren_order" preferences held a userName at creation; onResume shows the
     * restore-order dialog once and then clears it.
     */
    private boolean cache;
    private LinearLayout soltaren_home_setting_layout;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView is read on the next line, so initUI must already have assigned it by this point;
        // mapView.onCreate must also run before init calls getMap.
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // The geocoder and its listener are set up before init, because init enables the camera
        // listener, and onCameraChangeFinish calls getAddress, which uses geocoderSearch.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        init();
        // This local shadows the preferences field and reads the "soltaren_order" file, which is
        // separate from the "soltaren" file that initGolbel loads.
        SharedPreferences preferences = getSharedPreferences("soltaren_order", MODE_PRIVATE);
        String userName = preferences.getString("userName", null);
        cache = userName != null;
        // The first poll runs 1000 ms after creation and then every 3000 ms until onDestroy
        // cancels the timer.
        timer.schedule(task, 1000, 3000);
    }

    /**
     * The wash and booking buttons share one location check and pass order type "1" or "2" through
     * checkCity to the order screen. The account entries check Constants.userPhone, which
     * initGolbel refreshes in each onResume, and send the user to LoginActivity when it is empty.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 点击原地洗车
            case R.id.soltaren_main_wash_tv:
                // Only both fields still at "0" counts as unlocated; once a fix or a camera settle
                // has written either one, the city check goes ahead.
                if ("0".equals(lati) && "0".equals(longti)) {
                    toastPlay("正在定位您的位置，请稍等", this);
                } else {
                    checkCity("1");
                }
                break;
            // 点击预约洗车
            case R.id.soltaren_main_order:
                if ("0".equals(lati) && "0".equals(longti)) {
                    toastPlay("正在定位您的位置，请稍等", this);
                } else {
                    checkCity("2");
                }
                break;
            // 左侧栏按钮
            case R.id.main_left:
                // Gravity.START opens the drawer on the start side for the current layout
                // direction.
                drawerLayout.openDrawer(Gravity.START);// 打开左侧栏
                break;
            // 点击右上角登录
            case R.id.soltaren_main_top_login:
            // Falls through, so the top-bar login icon and the drawer login button both open
            // LoginActivity.
            case R.id.soltaren_main_left_login_btn:
                Intent intentLogin = new Intent(this, LoginActivity.class);
                startActivity(intentLogin);
                break;
            // 点击余额明细按钮
            case R.id.soltaren_left_layout_charge_details_tv:
                startToNextActivity(BalanceDetailActivity.class);
                break;
            // 点击充值
            case R.id.soltaren_left_layout_charge_tv:
                startToNextActivity(PayActivity.class);
                break;
            // 点击我的车库
            case R.id.soltaren_main_left_wodecheku_layout:
                // A null or empty phone means not logged in, so the user goes to login instead of
                // the garage.
                if (!TextUtils.isEmpty(Constants.userPhone)) {
                    Intent intentGarage = new Intent(this, MyCarListActivity.class);
                    startActivity(intentGarage);
                } else {
                    startToNextActivity(LoginActivity.class);
                }
                break;
            // 点击我的订单
            case R.id.soltaren_main_left_wodedingdan_layout:
                if (!TextUtils.isEmpty(Constants.userPhone)) {
                    Intent intentOrderList = new Intent(this, OrderActivity.class);
                    startActivity(intentOrderList);
                } else {
                    startToNextActivity(LoginActivity.class);
                }
                break;
            // 点击我的消息
            case R.id.soltaren_main_left_wodexiaoxi_layout:
                if (!TextUtils.isEmpty(Constants.userPhone)) {
                    Intent intentMessage = new Intent(this, MyMessageActivity.class);
                    startActivity(intentMessage);
                } else {
                    startToNextActivity(LoginActivity.class);
                }
                break;
            // 点击我的洗车券
            case R.id.soltaren_main_left_wodexichequan_layout:
                if (!TextUtils.isEmpty(Constants.userPhone)) {
                    Intent intentCoupons = new Intent(this, MyWashCouponsActivity.class);
                    startActivity(intentCoupons);
                } else {
                    startToNextActivity(LoginActivity.class);
                }
                break;
            // 点击充值说明
            case R.id.soltaren_main_left_chongzhishuoming_layout:
                Intent intentWeb = new Intent(this, WebActivity.class);
                // The help page is served from the same host as the API, and WebActivity gets the
                // title to show in its top bar.
                intentWeb.putExtra("url", "http://" + Constants.URL + "/page/html/recharge.html");
                intentWeb.putExtra("top", "充值说明");
                startActivity(intentWeb);
                break;
            // 点击设置
            case R.id.soltaren_main_left_setting_layout:
                startToNextActivity(SettingActivity.class);
                break;
            // 点击意见反馈
            case R.id.soltaren_main_left_yijianfankui_layout:
                startToNextActivity(CommunicationActivity.class);
                break;
            // 点击邀请朋友
            case R.id.soltaren_main_left_yaoqingpengyou_layout:
                startToNextActivity(ShareActivity.class);
                break;
            //点击获取优惠
            case R.id.soltaren_main_left_huoquyouhui_layout:
                startToNextActivity(FavourableActivity.class);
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
        soltaren_main_top_login.setOnClickListener(this);
        soltaren_main_wash_tv.setOnClickListener(this);
        soltaren_main_left_wodecheku_layout.setOnClickListener(this);
        soltaren_main_left_wodedingdan_layout.setOnClickListener(this);
        soltaren_main_left_wodexiaoxi_layout.setOnClickListener(this);
        main_left.setOnClickListener(this);
        soltaren_main_left_login_btn.setOnClickListener(this);
        soltaren_main_order.setOnClickListener(this);
        soltaren_main_left_wodexichequan_layout.setOnClickListener(this);
        soltaren_main_left_chongzhishuoming_layout.setOnClickListener(this);
        soltaren_left_layout_charge_details_tv.setOnClickListener(this);
        soltaren_left_layout_charge_tv.setOnClickListener(this);
        soltaren_main_left_yijianfankui_layout.setOnClickListener(this);
        soltaren_main_left_setting_layout.setOnClickListener(this);
        soltaren_main_left_yaoqingpengyou_layout.setOnClickListener(this);
        soltaren_main_left_huoquyouhui_layout.setOnClickListener(this);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The layout must be attached before the findViewById lookups below, since all of the ids
        // come from activity_main.
        setCenterView(R.layout.activity_main);
        setTopVisable(View.GONE);
        mapView = (MapView) findViewById(R.id.soltaren_main_map);

        inflater = LayoutInflater.from(this);

        soltaren_main_top = (RelativeLayout) findViewById(R.id.soltaren_main_top);
        // 125/255 is about 0.49 alpha, so the map shows through the top bar.
        soltaren_main_top.setAlpha(125 / 255f);
        soltaren_main_top_login = (ImageView) findViewById(R.id.soltaren_main_top_login);
        soltaren_main_wash_tv = (TextView) findViewById(R.id.soltaren_main_wash_tv);
        soltaren_main_left_wodecheku_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_wodecheku_layout);
        soltaren_main_left_wodedingdan_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_wodedingdan_layout);
        soltaren_main_left_wodexiaoxi_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_wodexiaoxi_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        main_left = (TextView) findViewById(R.id.main_left);
        soltaren_main_top_image = (ImageView) findViewById(R.id.soltaren_main_top_image);
        soltaren_main_top_car_no_tv = (TextView) findViewById(R.id.soltaren_main_top_car_no_tv);
        soltaren_main_left_login_btn = (ImageView) findViewById(R.id.soltaren_main_left_login_btn);
        soltaren_main_top_car_no_tv_left = (TextView) findViewById(R.id.soltaren_main_top_car_no_tv_left);
        soltaren_main_order = (TextView) findViewById(R.id.soltaren_main_order);
        soltaren_main_left_wodexichequan_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_wodexichequan_layout);
        soltaren_main_left_chongzhishuoming_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_chongzhishuoming_layout);
        soltaren_main_top_balance_left = (TextView) findViewById(R.id.soltaren_main_top_balance_left);
        soltaren_left_layout_charge_layout = (LinearLayout) findViewById(R.id.soltaren_left_layout_charge_layout);
        soltaren_left_layout_charge_details_tv = (TextView) findViewById(R.id.soltaren_left_layout_charge_details_tv);
        soltaren_left_layout_charge_tv = (TextView) findViewById(R.id.soltaren_left_layout_charge_tv);
        soltaren_main_left_setting_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_setting_layout);
        soltaren_main_left_yijianfankui_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_yijianfankui_layout);
        soltaren_main_left_login_img = (ImageView) findViewById(R.id.soltaren_main_left_login_img);
        soltaren_main_left_yaoqingpengyou_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_yaoqingpengyou_layout);
        soltaren_main_left_huoquyouhui_layout = (RelativeLayout) findViewById(R.id.soltaren_main_left_huoquyouhui_layout);
    }

    @Override
    public void onBackPressed() {
        toastPlayForExit();
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard makes the map setup run once; zoomBy(8) zooms in 8 levels from the map's
        // starting zoom.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.moveCamera(CameraUpdateFactory.zoomBy(8));
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        // An alpha-0 stroke and fill with zero width hide the accuracy circle, so only the
        // location icon is drawn.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);

        // The location source is registered before location is enabled, so enabling it makes the
        // map call activate on this activity.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);
        // Camera settles drive the reverse geocode, which in turn refreshes cityCode and the
        // markers.
        aMap.setOnCameraChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Being offline only shows a toast; the rest of the resume still runs.
        if (!isNetworkAvailable(this)) {
            toastPlay("客官，小优联不上网～", this);
        }
        if (cache) {
            // The listener passed before "不用了" only dismisses. The one before "恢复" opens
            // OrderWashCarActivity with type "1" and the current coordinates, which may still be
            // "0" if no fix has arrived yet.
            dialog = new TipDialog(this, "客官,小优检测到您有未完成的订单，是否恢复到订单中?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            }, "不用了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intentOrder = new Intent(MainActivity.this, OrderWashCarActivity.class);
                    intentOrder.putExtra("lati", lati);
                    intentOrder.putExtra("long", longti);
                    intentOrder.putExtra("citycode", cityCode);
                    intentOrder.putExtra("type", "1");
                    startActivity(intentOrder);
                }
            }, "恢复");
            // Cleared before show so later resumes don't offer the restore again.
            cache = false;
            dialog.show();
        }
        // The MapView must get the activity's resume to restart rendering.
        mapView.onResume();
        // Runs before the checks below so Constants reflect the latest saved values, for example
        // after returning from LoginActivity.
        initGolbel();
        //判断是否显示余额布局
        if (!TextUtils.isEmpty(Constants.userBalance)) {
            // The balance is stored in hundredths. For example "1250" moves two places left to
            // 12.50, drops the trailing zero, and shows "余额:12.5"; "100" shows "余额:1". A
            // non-numeric value makes the BigDecimal constructor throw.
            soltaren_main_top_balance_left.setText("余额:" + new BigDecimal(Constants.userBalance).movePointLeft(2).stripTrailingZeros().toPlainString());
            soltaren_main_top_balance_left.setVisibility(View.VISIBLE);
            soltaren_left_layout_charge_layout.setVisibility(View.VISIBLE);
        } else {
            soltaren_main_top_balance_left.setVisibility(View.GONE);
            soltaren_left_layout_charge_layout.setVisibility(View.GONE);
            soltaren_main_top_car_no_tv_left.setText("客官，您尚未登录哦～");
            soltaren_main_top_login.setVisibility(View.VISIBLE);
            soltaren_main_left_login_btn.setVisibility(View.VISIBLE);
            soltaren_main_left_login_btn.setVisibility(View.VISIBLE);
            soltaren_main_top_image.setImageDrawable(getResources().getDrawable(R.drawable.chetub));
            soltaren_main_left_login_img.setImageDrawable(getResources().getDrawable(R.drawable.chetub));
        }
        // This runs after the balance branch and can hide the login buttons that branch just
        // showed, so the phone check wins when both apply.
        if (!TextUtils.isEmpty(Constants.userPhone)) {
            MainApplication.bitmapUtils.display(soltaren_main_top_image, "http://" + Constants.URL + "/" + Constants.carPhoto);
            MainApplication.bitmapUtils.display(soltaren_main_left_login_img, "http://" + Constants.URL + "/" + Constants.carPhoto);
            soltaren_main_top_login.setVisibility(View.GONE);
            soltaren_main_left_login_btn.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(Constants.carPlateNo)) {
                // The label is the masked phone from Tools.showPhoneNum with the plate in
                // parentheses when one is set.
                soltaren_main_top_car_no_tv_left.setText(Tools.showPhoneNum(Constants.userPhone) + "(" + Constants.carPlateNo + ")");
            } else {
                soltaren_main_top_car_no_tv_left.setText(Tools.showPhoneNum(Constants.userPhone));
            }
        }
        if (!TextUtils.isEmpty(Constants.carPlateNo)) {
            soltaren_main_top_car_no_tv.setVisibility(View.VISIBLE);
            soltaren_main_top_car_no_tv.setText(Constants.carPlateNo);
        } else {
            soltaren_main_top_car_no_tv.setText("暂未设置");

        }
        // The car image opens CarInfoActivity only while no car photo is saved; once a photo
        // exists the listener is removed and tapping does nothing.
        if (TextUtils.isEmpty(Constants.carPhoto)) {
            soltaren_main_top_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToNextActivity(CarInfoActivity.class);
                }
            });
        } else {
            soltaren_main_top_image.setOnClickListener(null);

        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must receive the activity's pause as well.
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further polls; deactivate then stops location updates and
        // destroys the proxy.
        mapView.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        deactivate();
    }

    /**
     * These platform LocationListener callbacks are required by the interface and are empty; fixes
     * arrive through the AMapLocation overload below.
     */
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
        // Fixes that arrive after deactivate has nulled mListener, or that are null, are ignored.
        if (mListener != null && aLocation != null) {
            cityCode = aLocation.getCityCode();
            lati = aLocation.getLatitude() + "";
            longti = aLocation.getLongitude() + "";
            // Forwarding the fix to the map's listener draws the location dot.
            mListener.onLocationChanged(aLocation);// 显示系统小蓝点
            // Only the first fix records the camera target, because isDrag stays true afterwards.
            if (!isDrag) {
                mTarget = aMap.getCameraPosition().target;
                isDrag = true;
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // Updates are requested once per proxy; a call while the proxy exists only swaps in the
        // new listener.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            //LocationManager类主要用于提供系统定位服务
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            //获取GPS的状态
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 参数依次为定位provider、最短时间间隔（毫秒）、距离间隔（米）、定位监听者
            if (isNetworkAvailable(this)) {
                // Uses the "lbs" provider when any network is connected and GPS otherwise, with a
                // minimum of 2000 ms and 10 m between updates in both cases.
                mAMapLocationManager.requestLocationUpdates(
                        "lbs", 2000, 10, this);
            } else {
                mAMapLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 2000, 10, this);
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The listener is nulled first so no fix is forwarded during teardown; the proxy is set to
        // null so a later activate builds a new one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            // 定位结束后销毁定位管理器
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    public void drawMarkers(GroupList groupList) {
        // Group coordinates arrive as strings; a non-numeric value throws NumberFormatException,
        // which nothing in this method catches.
        LatLng latLng = new LatLng(Double.parseDouble(groupList.getLatitude()), Double.parseDouble(groupList.getLongitude()));
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.location_icon))
                .draggable(true));
        // Appended right after the caller adds the group to groupLists, so both lists grow in
        // step.
        overlyMarks.add(marker);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's position in overlyMarks selects its group; returning true consumes the
        // click so the map takes no default action.
        final GroupList groupList = groupLists.get(overlyMarks.indexOf(marker));
        // Only groups in state "1001" open SubBlockActivity; clicks on any other group are
        // consumed with no effect.
        if (groupList.getState().equals("1001")) {
            startToNextActivity(SubBlockActivity.class, groupList);
        }
        return true;
    }

    private void initGolbel() {

        // Each key is read with a null default, so a missing key leaves the Constants field null,
        // which the TextUtils.isEmpty checks in onResume and onClick treat as not set.
        SharedPreferences mySharedPreferences = getSharedPreferences("soltaren",
                MODE_PRIVATE);
        Constants.userName= mySharedPreferences.getString("userName", null);
        Constants.userBalance= mySharedPreferences.getString("userBalance", null);
        Constants.userFavicon= mySharedPreferences.getString("userFavicon", null);
        Constants.prefere_code= mySharedPreferences.getString("prefere_code", null);
        Constants.addDate= mySharedPreferences.getString("addDate", null);
        Constants.carColor= mySharedPreferences.getString("carColor", null);
        Constants.favourable_code= mySharedPreferences.getString("favourable_code", null);
        Constants.carDisplacement= mySharedPreferences.getString("carDisplacement", null);
        Constants.carModels= mySharedPreferences.getString("carModels", null);
        Constants.carPhoto= mySharedPreferences.getString("carPhoto", null);
        Constants.carPlateNo= mySharedPreferences.getString("carPlateNo", null);
        Constants.carRemark= mySharedPreferences.getString("carRemark", null);
        Constants.carVersion= mySharedPreferences.getString("carVersion", null);
        Constants.carYear= mySharedPreferences.getString("carYear", null);
        Constants.userPhone= mySharedPreferences.getString("userPhone", null);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The map centre now becomes lati and longti, so after a pan the order and group requests
        // use the centre rather than the device position.
        mTarget = aMap.getCameraPosition().target;
        lati = mTarget.latitude+"";
        longti = mTarget.longitude+"";
        LatLonPoint latLonPoint = new LatLonPoint(mTarget.latitude, mTarget.longitude);
        // The reverse geocode is asynchronous; its result arrives in onRegeocodeSearched.
        getAddress(latLonPoint);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // The cast only succeeds for BitmapDrawable; any other Drawable type throws
        // ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }


    @Override
    public View getInfoContents(Marker marker) {
        // The marker is not read, so every marker gets the same inflated custom_info_contents
        // view; the parent is null, so the view is not attached here.
        View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents,
                null);
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // As with the contents view, every marker gets the same custom_info_window layout,
        // inflated with no parent.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window,
                null);
        return infoWindow;

    }

    public void render(Marker marker, View view) {


    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 105 matches the MapActivity picker launched from checkCity. Animating to the
        // picked point triggers onCameraChangeFinish, which rewrites lati and longti and
        // reverse-geocodes the new centre.
        if (105 == resultCode) {
            String lati = data.getExtras().getString("lati");
            String longti = data.getExtras().getString("longti");
            LatLng latLng = new LatLng(Double.parseDouble(lati), Double.parseDouble(longti));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            aMap.animateCamera(cameraUpdate);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //搜索
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Code 0 counts as success only when a formatted address exists; then cityCode is replaced
        // and the groups are reloaded for it. Code 27 shows the network toast, 32 shows nothing,
        // and any other code shows the generic failure toast.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                cityCode = result.getRegeocodeAddress().getCityCode();
                getGroups(cityCode);

            } else {
                ToastUtil.show(MainActivity.this, "无发定位您的位置");
            }
        } else if (rCode == 27) {
            ToastUtil.show(MainActivity.this, "网络不给力，无法定位您的位置");
        } else if (rCode != 32) {
            ToastUtil.show(MainActivity.this, "无发定位您的位置");
        }
    }

    //根据经纬度查询地址
    public void getAddress(LatLonPoint latLonPoint) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        // Searches within 200 m of the point using the map's own coordinate system; the listener
        // set in onCreate receives the reply.
        geocoderSearch.getFromLocationAsyn(query);
    }

    //获取所有组名
    private void getGroups(String cityCode) {

        // Builds the envelope {tokenId, param:{cityCode, longitude, latitude}, osName, version}
        // from the current shared fields, so a poll before any fix sends "0" coordinates and
        // whatever cityCode is held.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + Constants.URL+"/service/washcar_findGroupList.action";
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            param.put("cityCode", cityCode);
            param.put("longitude", longti);
            param.put("latitude", lati);
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The JSON is sent as Base64 with Base64.DEFAULT, which wraps lines, and the sign on the
        // next line is the MD5 of that same Base64 string, line breaks included.
        params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
        params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));

        client.post(url,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            // The reply wraps its payload in a Base64 "responInfo" field; its MD5
                            // is logged, then the field is decoded to JSON and mapped to GroupVO
                            // by Gson.
                            String responInfo = new JSONObject(response).getString("responInfo");
                            LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
                            JSONObject resp = new JSONObject(
                                    new String(Base64.decode(responInfo, Base64.DEFAULT)));
                            Gson gson = new Gson();
                            GroupVO info = gson.fromJson(
                                    resp.toString(), GroupVO.class);
                            // Old markers are removed only when a reply is OK, so a failed,
                            // rejected or unparsable reply leaves the current markers on the map.
                            if (info != null && info.isOk()) {
                                for (Marker marker : overlyMarks) {
                                    marker.destroy();
                                }
                                overlyMarks.clear();
                                groupLists.clear();
                                // Each row is added to groupLists before drawMarkers appends its
                                // marker, which keeps the two lists index-aligned for
                                // onMarkerClick.
                                for (int i = 0; i < info.getRows().length; i++) {
                                    groupLists.add(info.getRows()[i]);
                                    drawMarkers(info.getRows()[i]);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }
                });
    }

    //退出登录
    private void userLogout() {

        // Uses the same signed envelope with an empty param object; an OK reply exits the app
        // through AppManager.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + Constants.URL+"/service/washcar_userLogout.action";
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
        params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));

        client.post(url,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            String responInfo = new JSONObject(response).getString("responInfo");
                            LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
                            JSONObject resp = new JSONObject(
                                    new String(Base64.decode(responInfo, Base64.DEFAULT)));
                            Gson gson = new Gson();
                            GroupVO info = gson.fromJson(
                                    resp.toString(), GroupVO.class);
                            if (info != null && info.isOk()) {
                                AppManager.getAppManager().AppExit(MainActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }
                });
    }

    /**
     * The TimerTask runs on the Timer's own background thread, so it only posts message 1 and
     * leaves the map work to the Handler.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * A Handler built with no Looper binds to the thread that constructs the activity, so
     * getGroups and its marker changes run on the main thread about every 3 s.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getGroups(cityCode);
            }
            super.handleMessage(msg);
        }
    };
    /* 判断网络是否可用 */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
        // a null network list returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Asks the server whether cityCode is served. An OK reply opens the order screen with
     * orderType, a reply flagged isRegister prompts a fresh login, and anything else offers to
     * pick a location by hand.
     */
    private void checkCity(final String orderType) {

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + Constants.URL+"/service/washcar_checkCity.action";
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            param.put("cityCode", cityCode);
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
        params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));

        client.post(url,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            String responInfo = new JSONObject(response).getString("responInfo");
                            LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
                            JSONObject resp = new JSONObject(
                                    new String(Base64.decode(responInfo, Base64.DEFAULT)));
                            Gson gson = new Gson();
                            GroupVO info = gson.fromJson(
                                    resp.toString(), GroupVO.class);
                            if (info != null && info.isOk()) {
                                // The order screen gets the coordinate strings as they stand, so
                                // it sees the map centre if the map was panned.
                                Intent intentOrder = new Intent(MainActivity.this, OrderWashCarActivity.class);
                                intentOrder.putExtra("lati", lati);
                                intentOrder.putExtra("long", longti);
                                intentOrder.putExtra("citycode", cityCode);
                                intentOrder.putExtra("type", orderType);
                                startActivity(intentOrder);

                            } else if (info != null && info.isRegister()) {
                                // Tapping "重新登录" opens login without dismissing this dialog.
                                tipDialog = new TipDialog(MainActivity.this, "您的账号在别处登录，请重新登录！", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startToNextActivity(LoginActivity.class);
                                    }
                                }, "重新登录");
                                tipDialog.show();
                            } else {
                                tipDialog = new TipDialog(MainActivity.this, "客官，您的当前位置，暂时不在我们的服务区域，小优也会努力扩大服务范围，为此小优万分抱歉!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // MapActivity gets the current coordinates as doubles and
                                        // 105 as both the "result" extra and the request code; its
                                        // reply comes back in onActivityResult.
                                        startActivityForResult(new Intent(MainActivity.this, MapActivity.class).putExtra("lati", Double.parseDouble(lati))
                                                .putExtra("long", Double.parseDouble(longti)).putExtra("result", 105), 105);
                                        tipDialog.dismiss();
                                    }
                                }, "手动设置", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipDialog.dismiss();
                                    }
                                }, "知道了");
                                tipDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply shows the same offline toast as a transport
                            // failure in onFailure below.
                            toastPlay("客官，小优联不上网～", MainActivity.this);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        toastPlay("客官，小优联不上网～", MainActivity.this);
                    }
                });
    }
}
