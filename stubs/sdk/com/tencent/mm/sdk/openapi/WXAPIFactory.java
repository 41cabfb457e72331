/*
 * Stand-in for the WeChat SDK in this project's stubs/ (not the vendor's code).
 * There is no WeChat here: the IWXAPI it makes says WeChat is not installed, registers nothing
 * and sends no request, so nothing is paid. Only a test can make it answer as a WeChat that
 * takes the payment, through answerPaidForTest; the answer then only goes as far as sendReq
 * returning true, since WeChat would report the outcome to an activity the app does not have.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static volatile boolean paidForTest;

	/**
	 * Test hook, not called by the app: when true, the IWXAPI says WeChat is installed and
	 * supported and sendReq takes the payment. The default is false.
	 */
	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return paidForTest;
			}

			@Override
			public boolean isWXAppInstalled() {
				return paidForTest;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return paidForTest;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return paidForTest;
			}
		};
	}
}
