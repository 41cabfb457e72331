/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * The start and end of a route to navigate.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

	public LatLng startPoint;
	public LatLng endPoint;
}
