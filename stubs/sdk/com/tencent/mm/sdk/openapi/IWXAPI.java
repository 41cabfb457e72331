/*
 * Stand-in for the WeChat SDK in this project's stubs/ (not the vendor's code).
 * The app's link to WeChat, made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	/** Registers the app's WeChat app id; true when WeChat took it. */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Whether the installed WeChat supports this API. */
	boolean isWXAppSupportAPI();

	/** Sends the request to WeChat; true when it was sent. */
	boolean sendReq(PayReq req);
}
