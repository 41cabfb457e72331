/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * How the user's own location is shown: the mode, whether its direction is drawn, and its icon.
 */
package com.baidu.mapapi.map;

public class MyLocationConfigeration {

	public enum LocationMode {
		/** The location is drawn without moving the map. */
		NORMAL
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
