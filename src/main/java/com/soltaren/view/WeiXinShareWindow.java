/*
 * Full-screen popup that offers two WeChat share targets. The constructor creates and registers
 * the WeChat API client, then inflates the layout and builds the popup, so every other method can
 * rely on both. Tapping either option dismisses the popup and calls share with the matching scene,
 * which sends a fixed text message: one option targets the timeline (Moments) and the other a chat
 * session. Callers open the popup with showWeiXinShareWindow, anchored to a view.
 */
package com.soltaren.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.soltaren.R;

/**
 * 微信分享
 */
public class WeiXinShareWindow implements View.OnClickListener {
	private View view;
	private PopupWindow chooseShareWindow;
	private RelativeLayout share_weixin;
	private RelativeLayout share_penyouquan;
	private Context context;
	/**
	 * The same ID both creates the client and registers the app.
	 */
	private String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	public WeiXinShareWindow(Context context) {
		this.context = context;
		// The third argument asks the SDK to check the app's signature; registering before any
		// sendReq lets WeChat recognise the app.
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
		init();
	}

	public PopupWindow getPopupWindow() {
		return chooseShareWindow;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.weixin_share, null);

		share_penyouquan = (RelativeLayout) view.findViewById(R.id.share_penyouquan);
		share_weixin = (RelativeLayout) view.findViewById(R.id.share_weixin);

		share_penyouquan.setOnClickListener(this);
		share_weixin.setOnClickListener(this);

		// The window fills the screen. Being focusable lets it
		// take the back key and outside touches.
		chooseShareWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		chooseShareWindow.setFocusable(true);
		chooseShareWindow.setAnimationStyle(R.style.AnimBottom);
	}

	@Override
	public void onClick(View view) {
		// Clicks on any other view ID are ignored.
		switch (view.getId()) {
		case R.id.share_penyouquan:
			// The popup is dismissed before sending, so it is already closed when WeChat takes
			// over the screen.
			closeWeiXinShareWindow();
			// 朋友圈
			share(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.share_weixin:
			closeWeiXinShareWindow();
			// 微信好友
			share(SendMessageToWX.Req.WXSceneSession);
			break;
		}
	}

	public void showWeiXinShareWindow(View v) {
		if (chooseShareWindow != null) {
			// The popup is placed below the anchor, offset by -1 pixel on each axis.
			chooseShareWindow.showAsDropDown(v, -1, -1);
		}
	}

	public boolean isShowing() {
		return chooseShareWindow.isShowing();
	}

	public void closeWeiXinShareWindow() {
		if (chooseShareWindow.isShowing()) {
			chooseShareWindow.dismiss();
		}
	}

	public void share(int scene) {
		// The same string serves as both the message text and its description.
		String text = "优优洗车，方便快捷！";

		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction ID is "text" followed by the current time in milliseconds.
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// The scene is passed straight through, unchecked.
		req.scene = scene;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
