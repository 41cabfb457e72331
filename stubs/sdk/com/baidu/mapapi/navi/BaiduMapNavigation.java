/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * Web navigation needs Baidu's web map, which cannot be reached from here (no network), so
 * opening it only keeps the route it was asked for.
 */
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	/** The route last asked for, kept for a run to read. */
	public static NaviPara lastAsked;

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		lastAsked = para;
	}
}
