/*
 * Stand-in for the ShareSDK framework in this project's stubs/ (not the vendor's code).
 * No share platform can be reached here, so there is nothing to start or stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
