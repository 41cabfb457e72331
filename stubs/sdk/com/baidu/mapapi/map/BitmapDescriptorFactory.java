/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * Makes map icons.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
