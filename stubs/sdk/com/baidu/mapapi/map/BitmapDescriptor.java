/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * An icon for the map, kept as the drawable resource it comes from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
