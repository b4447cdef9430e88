/*
 * Shows the user's trade records in a list. onCreate attaches an adapter to the list view found in
 * initUI, shows a progress dialog and calls getTradeRecords. That method posts a Base64-encoded,
 * MD5-signed JSON request. Its async callback dismisses the dialog, decodes the Base64 reply,
 * fills tradeRecords and hands them to the adapter, or else shows a toast or a re-login dialog.
 * The list, adapter and dialog fields are shared between onCreate and that callback.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import cn.smssdk.gui.CommonDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.adapter.BalanceDetailAdapter;
import com.soltaren.bean.TradeRecord;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.utils.TipDialog;
import com.soltaren.vo.TradeOrderVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceDetailActivity extends BaseActivity {
    private ListView soltaren_mycarlist;
    /**
     * Only appended to, in the success callback; getTradeRecords runs once per onCreate, so each
     * row is added once per load.
     */
    private List<TradeRecord> tradeRecords =new ArrayList<TradeRecord>();
    private BalanceDetailAdapter balanceDetailAdapter;
    private Dialog pd;
    private TipDialog tipDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        balanceDetailAdapter = new BalanceDetailAdapter(this);
        // soltaren_mycarlist is assigned only in initUI, so initUI must already have run inside
        // super.onCreate or this line throws NullPointerException.
        soltaren_mycarlist.setAdapter(balanceDetailAdapter);
        // Both response callbacks dismiss this dialog, null-checked the same way as here.
        pd = CommonDialog.ProgressDialog(this);
        if(pd != null) pd.show();
        //从服务器获取数据
        getTradeRecords();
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
    }

    @Override
    protected void initUI() {
        super.initUI();
        setCenterView(R.layout.list);
        setTopText("余额明细");
        soltaren_mycarlist = (ListView)findViewById(R.id.soltaren_mycarlist);
    }

    //从服务器获取数据
    private void getTradeRecords(){
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://"+Constants.URL+"/service/washcar_findTradeOrders.action";
        // The request wraps the user's phone and token around a nested query for trade_type 0,
        // page 1, up to 100 rows; a JSONException here is only printed, so a partly filled object
        // is still sent.
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("phone", Constants.userPhone);
            reqParam.put("tokenId", Constants.TOKENID);
            JSONObject param = new JSONObject();
            param.put("trade_type", "0");
            param.put("pageSize", "100");
            param.put("pageNum", "1");
            reqParam.put("param", param);
            reqParam.put("osName", "android");
            reqParam.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
        // The sign is the MD5 of exactly the Base64 string sent as reqParam, so both lines must
        // encode the same JSON with the same flags.
        params.put("sign", MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT))));
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(pd != null) pd.dismiss();
                // Any transport or HTTP failure shows the same toast as an empty or unreadable
                // result.
                toastPlay("没有消费信息", BalanceDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(pd != null) pd.dismiss();
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    String responInfo = jsonObject.getString("responInfo");
                    LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
                    // The payload sits Base64-encoded in the responInfo field, so it is decoded
                    // and parsed a second time before errorCode is read.
                    JSONObject obj = new JSONObject(new String(Base64.decode(responInfo, Base64.DEFAULT)));
                    // Only this errorCode leads to row parsing; any other code shows the
                    // no-records toast.
                    if("551001".equals(obj.getString("errorCode"))){
                        Gson gson = new Gson();
                        TradeOrderVO info = gson.fromJson(obj.toString(), TradeOrderVO.class);
                        if (info != null && info.isOk()) {
                            for(int i=0;i<info.getRows().length;i++){
                                tradeRecords.add(info.getRows()[i]);
                                // When real_money exceeds trade_money, an extra record of type
                                // 1005 with the difference is listed right after the row, with the
                                // same pay time: real_money 50 and trade_money 30 add a record of
                                // 20.
                                if(Integer.parseInt(info.getRows()[i].getReal_money()) > Integer.parseInt(info.getRows()[i].getTrade_money())){
                                    TradeRecord tradeRecord =new TradeRecord();
                                    tradeRecord.setTrade_money((Integer.parseInt(info.getRows()[i].getReal_money())-Integer.parseInt(info.getRows()[i].getTrade_money()))+"");
                                    tradeRecord.setTrade_type("1005");
                                    tradeRecord.setPay_time(info.getRows()[i].getPay_time());
                                    tradeRecords.add(tradeRecord);
                                }
                            }
                            balanceDetailAdapter.setData(tradeRecords);
                            balanceDetailAdapter.notifyDataSetChanged();
                        }else if(info != null && info.isRegister()){
                            tipDialog = new TipDialog(BalanceDetailActivity.this, "您的账号在别处登录，请重新登录！", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startToNextActivity(LoginActivity.class);
                                }
                            }, "重新登录");
                            tipDialog.show();
                        }
                    }else{
                        toastPlay("没有消费信息", BalanceDetailActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastPlay("没有消费信息", BalanceDetailActivity.this);
                }
            }
        });
    }
}
