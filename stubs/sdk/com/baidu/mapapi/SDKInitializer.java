/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * The stand-in map needs no engine or key, so initializing is a no-op.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
