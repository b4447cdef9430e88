/*
 * Shows the live state of one car-wash order: the wash group's map position, name and rating, a
 * four-step progress bar, and buttons to cancel, call the captain, or confirm the wash and pay. A
 * timer posts to a main-thread handler every five seconds to run findGroupInfo. Its success
 * handler draws the group and chains into orderState, whose state code restyles the screen and
 * sets the isCanPay and drawback flags that onClick reads. Every request sends a Base64 JSON
 * envelope as reqParam, signed with that string's MD5, and gets back a Base64 responInfo that Gson
 * parses.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.smssdk.gui.CommonDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.bean.EmpGroup;
import com.soltaren.bean.OrderItem;
import com.soltaren.model.DataPacket;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.BaseVO;
import com.soltaren.vo.SubBlockVO;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, AMap.OnMarkerClickListener {
    /**
     * Assigned in initUI and sent every lifecycle call (create, resume, pause, save, destroy), so
     * the map view's state follows the activity's.
     */
    private MapView mapView;
    /**
     * The order_state_* views form a four-step bar of steps and connector lines; orderState
     * switches their backgrounds to the selected drawables as the order advances, and no code
     * switches them back.
     */
    private TextView soltaren_main_order_cancel, soltaren_main_wash_tv,
            soltaren_order_group_employe_name, soltaren_drawback_connect,
            order_state_first, order_state_first_line, order_state_second,
            order_state_second_line, order_state_third,
            order_state_third_line, order_state_four;
    /**
     * Shows the wash group's score, set from the group info reply.
     */
    private RatingBar soltaren_main_my_rating;
    /**
     * The order being viewed; every request reads its user phone, order id or group id from here,
     * so it must be set before onCreate makes the first findGroupInfo call.
     */
    private OrderItem orderDetail;
    /**
     * Wash group from the latest successful findGroupInfo reply; while it is still null the call
     * and cancel buttons do nothing.
     */
    private EmpGroup empGroup;
    private AMap aMap;// 地图控制器对象
    /**
     * Callback that AMap passes to activate; location fixes are forwarded to it so the map draws
     * its own-position dot, and deactivate clears it.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed in deactivate, so at most one location stream is
     * active.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Progress dialog that only confimWashcarFinish shows, but every request callback dismisses it
     * on success or failure.
     */
    private Dialog pd;
    // 控制是否能够验车支付
    private boolean isCanPay;
    /**
     * Whether the cancel button may open the refund screen; starts true, state 1004 sets it false,
     * state 1005 sets it true again, and other states leave it unchanged.
     */
    private boolean drawback = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is dereferenced here, so it must already be assigned, and initUI is the only
        // place that assigns it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        pd = CommonDialog.ProgressDialog(this);
        // The extra is read only when present, so a missing extra leaves orderDetail as it was
        // instead of setting it to null.
        if (getIntent().getSerializableExtra("order") != null) {
            orderDetail = (OrderItem) getIntent().getSerializableExtra("order");
        }
        // The map controller must exist before any findGroupInfo reply arrives, because the
        // success handler calls drawMarkers on aMap.
        init();
        // 第一次进入时要隔一秒才开启时间器
        findGroupInfo();
        timer.schedule(task, 1000, 5000);
    }

    /**
     * The null check stops the controller and its listeners from being set up twice; zoomBy(8)
     * zooms the camera in eight levels from where it starts.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.moveCamera(CameraUpdateFactory.zoomBy(8));

            setUpMap();
        }
    }

    /**
     * Gives the own-position marker a custom icon and an invisible accuracy circle, registers this
     * activity as the location source, and turns on the locate button and the location layer so
     * that AMap will call activate.
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        // An alpha of 0 in argb makes the circle's border and fill fully transparent.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
        // This second strokeWidth call overrides the first, so the border width is 1.0f, but the
        // transparent stroke colour keeps it from showing.
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 意思的是设置显示定位按钮
        // 是否可触发定位并显示定位层
        aMap.setMyLocationEnabled(true);

        // Marker taps come to onMarkerClick, which returns false so the map still runs its default
        // marker handling.
        aMap.setOnMarkerClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Payment is allowed only after orderState has seen state 1005, the only place that
            // sets isCanPay to true.
            case R.id.soltaren_main_wash_tv:
                // 只有洗车完成以后才能验车付款
                if (isCanPay) {
                    // When a user phone is stored, the gesture-password screen must be passed
                    // first, and its result reaches onActivityResult. Without a stored phone the
                    // confirm request is sent at once.
                    if (Constants.userPhone != null) {
                        // 手势密码界面
                        Intent intent = new Intent(OrderDetailActivity.this,
                                UnlockGesturePasswordActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        confimWashcarFinish();
                    }
                } else {
                    toastPlay("未完成洗车，不能验车支付", OrderDetailActivity.this);
                }
                break;
            case R.id.soltaren_drawback_connect:
                // Dials the captain directly with ACTION_CALL, which needs the CALL_PHONE
                // permission. Nothing happens before group info has loaded or when the captain
                // phone is empty.
                if (empGroup != null) {
                    if (!TextUtils.isEmpty(empGroup.getCaptainPhone())) {
                        Intent phoneIntent = new Intent(
                                Intent.ACTION_CALL, Uri.parse("tel:"
                                        + empGroup.getCaptainPhone()));
                        startActivity(phoneIntent);
                    }
                }
                break;
            // Opens the refund screen with the wash group as payload. After state 1004 has cleared
            // drawback it shows a toast instead, and it does nothing while empGroup is still null.
            case R.id.soltaren_main_order_cancel:
                if (drawback) {
                    if (empGroup != null)
                        startToNextActivity(DrawBackActivity.class, empGroup);
                } else {
                    toastPlay("正在洗车,不能退单", OrderDetailActivity.this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Only the three action views handle clicks; the progress and rating views are display-only.
     */
    @Override
    protected void initListener() {
        super.initListener();
        soltaren_main_order_cancel.setOnClickListener(this);
        soltaren_main_wash_tv.setOnClickListener(this);
        soltaren_drawback_connect.setOnClickListener(this);
    }

    /**
     * Puts the order layout into the base screen's centre area and binds every view field; later
     * code assumes none of these lookups returned null.
     */
    @Override
    protected void initUI() {
        super.initUI();
        setCenterView(R.layout.activity_order_detail);

        setTopText("订单状态");
        mapView = (MapView) findViewById(R.id.soltaren_main_map);
        soltaren_main_order_cancel = (TextView) findViewById(R.id.soltaren_main_order_cancel);
        soltaren_main_wash_tv = (TextView) findViewById(R.id.soltaren_main_wash_tv);
        order_state_first = (TextView) findViewById(R.id.order_state_first);
        order_state_first_line = (TextView) findViewById(R.id.order_state_first_line);
        order_state_second = (TextView) findViewById(R.id.order_state_second);
        order_state_second_line = (TextView) findViewById(R.id.order_state_second_line);
        order_state_third = (TextView) findViewById(R.id.order_state_third);
        order_state_third_line = (TextView) findViewById(R.id.order_state_third_line);
        order_state_four = (TextView) findViewById(R.id.order_state_four);
        soltaren_order_group_employe_name = (TextView) findViewById(R.id.soltaren_order_group_employe_name);
        soltaren_drawback_connect = (TextView) findViewById(R.id.soltaren_drawback_connect);
        soltaren_main_my_rating = (RatingBar) findViewById(R.id.soltaren_main_my_rating);

    }

    /**
     * These android.location callbacks come in through AMapLocationListener and are left empty;
     * fixes are handled by the AMapLocation overload below.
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

    /**
     * Returning false leaves the tap unconsumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is passed on only while activate has supplied a listener and the fix is not null;
        // once deactivate clears mListener, late fixes are dropped.
        if (mListener != null && amapLocation != null) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Stores AMap's callback and creates the location manager only once, so a repeated
        // activate does not register a second update stream. Updates come from the "lbs" provider
        // with a minimum interval of 2000 ms and 10 m, and arrive in
        // onLocationChanged(AMapLocation).
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 参数依次为定位provider、最短时间间隔(毫秒)、距离间隔(米)、定位监听者
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 2000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clears the callback first so no late fix reaches it, then unregisters and destroys the
        // manager. Setting the field to null lets a later activate build a new manager, and a
        // second deactivate call does nothing more.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    /**
     * The map view writes its own state into the same bundle, which onCreate later passes back to
     * mapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);// 此方法必须重写
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();// 此方法必须重写
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();// 此方法必须重写
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks so findGroupInfo is not rescheduled, and
        // deactivate releases the location manager.
        super.onDestroy();
        timer.cancel();
        mapView.onDestroy();// 方法必须重写
        deactivate();
    }

    @Override
    protected void receiveDataFromPrevious(ArrayList<DataPacket> ls) {
        // Takes the first packet as the order, so the list must not be empty and its first element
        // must be an OrderItem, or the cast throws ClassCastException.
        orderDetail = (OrderItem) ls.get(0);
        super.receiveDataFromPrevious(ls);
    }

    /**
     * 获取订单状态
     */
    private void orderState() {
        // Asks the server for this order's current state and restyles the buttons and progress bar
        // to match; findGroupInfo's success handler is its only caller.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + Constants.URL
                + "/service/washcar_findOrderDetail.action";
        JSONObject reqParam = new JSONObject();
        try {
            // Uses the order's own user phone, not Constants.userPhone, which cancelOrders sends.
            reqParam.put("phone", orderDetail.getUserPhone());
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            param.put("orderId", orderDetail.getOrderId());
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // sign is the MD5 of exactly the Base64 string sent as reqParam, so any change to how
        // reqParam is encoded must be made in both places.
        params.put("reqParam",
                new String(Base64.encode(reqParam.toString().getBytes(),
                        Base64.DEFAULT)));
        params.put(
                "sign",
                MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
                        .getBytes(), Base64.DEFAULT))));
        // The response handler is created on the main thread, so its callbacks run there and can
        // update views directly.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // Dismissing here costs nothing when the dialog is not showing, and keeps it from
                // staying open after a failed request.
                if (pd != null) {
                    pd.dismiss();
                }

            }

            /**
             * 根据订单状态刷新按钮和进度显示
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (pd != null) {
                    pd.dismiss();
                }
                try {
                    // The outer reply is JSON whose responInfo field holds Base64 JSON; this code
                    // decodes it and lets Gson read the status into BaseVO. Only the MD5 of
                    // responInfo is logged.
                    String response = new String(responseBody);
                    String responInfo = new JSONObject(response)
                            .getString("responInfo");
                    LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
                    JSONObject resp = new JSONObject(new String(Base64.decode(
                            responInfo, Base64.DEFAULT)));
                    Gson gson = new Gson();
                    @SuppressWarnings("static-access")
                    BaseVO info = gson.fromJson(resp.toString(), BaseVO.class);
                    // The screen changes only for an ok reply; rows.orderState arrives as a string
                    // and is parsed to an int before the switch.
                    if (info != null && info.isOk()) {
                        switch (Integer.parseInt(resp.getJSONObject("rows")
                                .getString("orderState"))) {
                            // States 1001, 1002 and 1003 are drawn the same way: cancel enabled,
                            // pay button grey, and only the first step and its connector
                            // highlighted.
                            case 1001:
                                soltaren_main_order_cancel.setEnabled(true);
                                soltaren_main_wash_tv
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.gray));
                                order_state_first
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_first_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                break;
                            case 1002:
                                soltaren_main_order_cancel.setEnabled(true);
                                soltaren_main_wash_tv
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.gray));
                                order_state_first
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_first_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                break;
                            case 1003:
                                soltaren_main_order_cancel.setEnabled(true);
                                soltaren_main_wash_tv
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.gray));
                                order_state_first
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_first_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                break;
                            // State 1004 blocks refunds by clearing drawback, disables and greys
                            // the cancel button, greys the pay button, and lights steps one to
                            // three with their connectors.
                            case 1004:
                                drawback = false;
                                soltaren_main_order_cancel.setEnabled(false);
                                soltaren_main_order_cancel
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.gray));
                                soltaren_main_wash_tv
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.gray));
                                order_state_first
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_first_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                order_state_second
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_second_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                order_state_third
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_third_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                break;
                            // State 1005 is the only one that turns on isCanPay and allows refunds
                            // again. Both buttons get their rounded coloured backgrounds and all
                            // four steps light up. No code resets isCanPay, so later states still
                            // allow payment.
                            case 1005:
                                drawback = true;
                                soltaren_main_order_cancel.setEnabled(true);
                                soltaren_main_order_cancel
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.corner_view_red));
                                soltaren_main_wash_tv.setBackground(getResources()
                                        .getDrawable(R.drawable.corner_view));
                                // 此状态下即可验车支付
                                isCanPay = true;
                                order_state_first
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_first_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                order_state_second
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_second_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                order_state_third
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_third_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                order_state_four.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_select));
                                break;
                            // State 1013 disables and greys the cancel button, greys the pay
                            // button, and lights the first two steps; it leaves drawback and
                            // isCanPay unchanged.
                            case 1013:
                                soltaren_main_order_cancel.setEnabled(false);
                                soltaren_main_order_cancel
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.gray));
                                soltaren_main_wash_tv
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.gray));
                                order_state_first
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_first_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                order_state_second
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.soltaren_order_state_select));
                                order_state_second_line.setBackground(getResources()
                                        .getDrawable(R.drawable.soltaren_order_state_line_select));
                                break;
                            // An unknown code leaves the screen as the last handled state drew it.
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the trace is printed and the screen stays unchanged.
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 取消订单
     */
    private void cancelOrders() {
        // Sends a cancel request with fixed cause and description texts and the logged-in
        // Constants.userPhone. An ok reply shows a success toast and closes the screen; any other
        // reply shows the raw decoded reply as the toast text.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + Constants.URL
                + "/service/washcar_cancelOrder.action";
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("phone", Constants.userPhone);
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            param.put("orderId", orderDetail.getOrderId());
            param.put("return_cause", "退单原因");
            param.put("return_depict", "退单描述");
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("reqParam",
                new String(Base64.encode(reqParam.toString().getBytes(),
                        Base64.DEFAULT)));
        params.put(
                "sign",
                MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
                        .getBytes(), Base64.DEFAULT))));
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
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
                    JSONObject resp = new JSONObject(new String(Base64.decode(
                            responInfo, Base64.DEFAULT)));
                    Gson gson = new Gson();
                    @SuppressWarnings("static-access")
                    BaseVO info = gson.fromJson(resp.toString(), BaseVO.class);
                    if (info != null && info.isOk()) {
                        toastPlay("退单成功", OrderDetailActivity.this);
                        finish();
                    } else {
                        toastPlay(resp.toString(), OrderDetailActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 获取洗车组的信息
     */
    private void findGroupInfo() {
        // This is the polled request: onCreate calls it once, and every timer tick calls it again
        // through the handler. Its success handler is what starts orderState.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + Constants.URL
                + "/service/washcar_findGroupInfo.action";
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("phone", orderDetail.getUserPhone());
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            param.put("groupId", orderDetail.getGroupId());
            param.put("orderId", orderDetail.getOrderId());
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("reqParam",
                new String(Base64.encode(reqParam.toString().getBytes(),
                        Base64.DEFAULT)));
        params.put(
                "sign",
                MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
                        .getBytes(), Base64.DEFAULT))));
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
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
                    JSONObject resp = new JSONObject(new String(Base64.decode(
                            responInfo, Base64.DEFAULT)));
                    Gson gson = new Gson();
                    @SuppressWarnings("static-access")
                    SubBlockVO info = gson.fromJson(resp.toString(),
                            SubBlockVO.class);
                    // An ok reply becomes empGroup, which is tagged with this order's id and user
                    // phone so DrawBackActivity and CommentActivity receive the complete data.
                    if (info != null && info.isOk()) {
                        empGroup = info.getRows().getEmpgroup();
                        empGroup.setOrderId(orderDetail.getOrderId());
                        empGroup.setUserPhone(orderDetail.getUserPhone());
                        empGroup.setCaptainPhone(info.getRows().getEmpgroup()
                                .getCaptainPhone());
                        // The label shows the group id. For the rating, a score of "4.5" gives 4.5
                        // stars and a null score gives 0.
                        soltaren_order_group_employe_name.setText("洗车组:"
                                + info.getRows().getEmpgroup().getGroupId());
                        soltaren_main_my_rating
                                .setRating(info.getRows().getEmpgroup()
                                        .getScore() == null ? 0 : Float
                                        .parseFloat(info.getRows()
                                                .getEmpgroup().getScore()));

                        // 地图的标注
                        LatLng markerLatLng = new LatLng(Double
                                .parseDouble(empGroup.getLatitude()), Double
                                .parseDouble(empGroup.getLongitude()));
                        // The coordinates arrive as strings and are parsed to place the marker.
                        // orderState runs only after this point, so the progress bar refreshes at
                        // the poll rate and does not refresh while group requests fail.
                        drawMarkers(markerLatLng);

                        // 刷新订单状态
                        orderState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch reads resultCode, not requestCode. Only result 100 sends the confirm request;
        // any other result, such as RESULT_CANCELED (0), leaves the order unchanged.
        switch (resultCode) {
            // 如果密码验证成功调用确定洗完通知接口
            case 100:
                confimWashcarFinish();
                break;
        }
    }

    /**
     * 确定洗车完成
     */
    private void confimWashcarFinish() {
        // 等待界面开启
        if (pd != null) {
            // The dialog is shown here because this request follows a user action; both callbacks
            // below dismiss it.
            pd.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + Constants.URL
                + "/service/washcar_confimWashcarFinish.action";
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("phone", orderDetail.getUserPhone());
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            param.put("orderId", orderDetail.getOrderId());
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("reqParam",
                new String(Base64.encode(reqParam.toString().getBytes(),
                        Base64.DEFAULT)));
        params.put(
                "sign",
                MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
                        .getBytes(), Base64.DEFAULT))));
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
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
                    JSONObject resp = new JSONObject(new String(Base64.decode(
                            responInfo, Base64.DEFAULT)));
                    Gson gson = new Gson();
                    @SuppressWarnings("static-access")
                    SubBlockVO info = gson.fromJson(resp.toString(),
                            SubBlockVO.class);
                    // Success copies the order's group id onto empGroup, passes empGroup to the
                    // comment screen and closes this one. empGroup is already filled at this
                    // point, because isCanPay is only set by a state reply, and state is only
                    // requested after group info has loaded.
                    if (info != null && info.isOk()) {
                        empGroup.setGroupId(orderDetail.getGroupId());
                        // 跳转至评分界面
                        startToNextActivity(CommentActivity.class, empGroup);
                        finish();
                    } else {
                        // A failed reply shows the server's errorMsg. If that key is missing,
                        // getString throws a JSONException, which the catch below prints.
                        toastPlay(resp.getString("errorMsg"),
                                OrderDetailActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    // 在地图上标注洗车组位置
    public void drawMarkers(LatLng currentLatLng) {
        // clear removes every marker and overlay added so far, so each poll leaves exactly one
        // group marker.
        aMap.clear();// 清空之前的点
        aMap.addMarker(new MarkerOptions()
                .position(currentLatLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.location_marker))
                .draggable(true));
    }

    /**
     * The Timer runs task on its own background thread; onCreate schedules it and onDestroy
     * cancels it.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The task runs on the timer thread and cannot touch views, so it only posts message 1
            // to handler.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and findGroupInfo runs on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only what == 1 is handled; it is the only code the timer task sends.
            if (msg.what == 1) {
                findGroupInfo();
            }
            super.handleMessage(msg);
        };
    };
}
