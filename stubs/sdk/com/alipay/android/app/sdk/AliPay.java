/*
 * Stand-in for the Alipay SDK in this project's stubs/ (not the vendor's code).
 * No Alipay client or service can be reached here, so pay() answers that the order was not
 * paid: resultStatus 4000 (payment failed). The answer is returned and also sent to the Handler
 * given, as the message's obj, in the form
 *     resultStatus={code};memo={text};result={text}
 * Only a test can make it answer paid (resultStatus 9000), through answerPaidForTest.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class AliPay {

	private static volatile boolean paidForTest;

	private final Activity activity;
	private final Handler handler;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Test hook, not called by the app: when true, pay() answers that the order was paid.
	 * The default is false.
	 */
	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * Pays the order described by orderInfo; blocks until answered, so it is called off the main
	 * thread.
	 */
	public String pay(String orderInfo) {
		String result;
		if (paidForTest) {
			result = "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		} else {
			result = "resultStatus={4000};memo={无法连接支付宝，订单未支付};result={}";
		}
		Message.obtain(handler, 0, result).sendToTarget();
		return result;
	}
}
