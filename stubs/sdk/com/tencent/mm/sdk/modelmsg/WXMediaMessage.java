/*
 * Stand-in for the WeChat open SDK's message model (com.tencent.mm.sdk.modelmsg), which can't be had here.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}
