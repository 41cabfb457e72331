/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * Describes an overlay to add to the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** Makes the overlay these options describe. */
	abstract Overlay createOverlay();
}
