/*
 * Stand-in for the Baidu location SDK in this project's stubs/ (not the vendor's code).
 * Settings of a LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS and network together. */
		Hight_Accuracy
	}

	/** Whether GPS may be used; fixes are then reported as GPS fixes. */
	boolean openGps;
	/** Coordinate system of the fixes, e.g. "bd09ll". */
	String coorType;
	/** Milliseconds between fixes; below 1000 a start gives a single fix. */
	int scanSpan;
	LocationMode locationMode;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}
}
