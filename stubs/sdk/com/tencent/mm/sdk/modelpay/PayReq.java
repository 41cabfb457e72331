/*
 * Stand-in for the WeChat SDK in this project's stubs/ (not the vendor's code).
 * A payment request to send to WeChat through IWXAPI.sendReq, as the merchant server prepared it.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
