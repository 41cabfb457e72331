/*
 * Stand-in for the Baidu location SDK in this project's stubs/ (not the vendor's code).
 * Receives the fixes of a LocationClient, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
