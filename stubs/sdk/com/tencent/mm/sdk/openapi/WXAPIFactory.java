/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here.
 * No WeChat app is installed for it to talk to: the IWXAPI it makes writes to the log (tag "WXAPI")
 * what would have been registered or shared and answers false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id + ": 未安装微信");
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				String scene = req.scene == SendMessageToWX.Req.WXSceneTimeline ? "朋友圈" : "微信好友";
				String text = req.message.mediaObject != null ? req.message.mediaObject.text : null;
				Log.i(TAG, "分享到" + scene + " (" + req.transaction + "): " + text
						+ " / " + req.message.description + "; 未安装微信，未发送");
				return false;
			}
		};
	}
}
