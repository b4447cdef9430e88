/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here.
 * There is no WeChat app to hand requests to: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	/** Registers the app id with WeChat; false when WeChat can't be reached. */
	boolean registerApp(String appId);

	/** Hands a share request to WeChat; false when it was not sent. */
	boolean sendReq(SendMessageToWX.Req req);
}
