/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * Web navigation needs Baidu's web map, which cannot be reached from here (no network), so
 * opening it does nothing.
 */
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
	}
}
