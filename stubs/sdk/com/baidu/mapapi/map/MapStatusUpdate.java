/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * A change of the map's centre and, if zoom is not NaN, of its zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
