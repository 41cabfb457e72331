/*
 * Stand-in for the UnionPay (UPPay) SDK in this project's stubs/ (not the vendor's code).
 * There is no UPPay plugin here and none can be installed, so startPay answers -1 (plugin not
 * installed) and nothing is paid. Only a test can make it answer paid, through
 * answerPaidForTest: startPay then returns 0 and, on the main looper, hands the activity a
 * result whose "pay_result" extra is "success", as the plugin would through onActivityResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	/** startPay's answer when the UPPay plugin is not installed. */
	private static final int PLUGIN_NOT_FOUND = -1;
	private static final int STARTED = 0;
	/** Request code of the plugin's result. */
	private static final int REQUEST_CODE = 10;

	private static volatile boolean paidForTest;

	/**
	 * Test hook, not called by the app: when true, startPay pays. The default is false.
	 */
	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * Pays the order with transaction number tn in the given server mode ("00" production).
	 * 
	 * @return 0 when the payment was started, -1 when the UPPay plugin is not installed
	 */
	public static int startPay(final Activity activity, String spId, String sysProvider,
			String tn, String mode) {
		if (!paidForTest) {
			return PLUGIN_NOT_FOUND;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", "success");
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return STARTED;
	}

	/**
	 * Would offer the UPPay plugin for install; there is none to offer here.
	 * 
	 * @return false: nothing was installed
	 */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
