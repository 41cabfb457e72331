/*
 * Stand-in for the Baidu location SDK in this project's stubs/ (not the vendor's code).
 * A location fix made by LocationClient. getLocType() tells what kind of fix it is, or that
 * there is none (TypeCriteriaException), in which case latitude and longitude are 4.9E-324.
 * The stand-in knows only the point, so radius, speed and satellite count are 0 and there is no
 * address.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	/** A fix from GPS. */
	public static final int TypeGpsLocation = 61;
	/** No fix: nothing to locate by. */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network. */
	public static final int TypeNetWorkLocation = 161;

	private final String time;
	private final int locType;
	private final double latitude;
	private final double longitude;

	/**
	 * A fix made now.
	 */
	BDLocation(int locType, double latitude, double longitude) {
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** When the fix was made, as "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return 0;
	}

	/** Speed in km/h, for GPS fixes. */
	public float getSpeed() {
		return 0;
	}

	/** Satellites used, for GPS fixes. */
	public int getSatelliteNumber() {
		return 0;
	}

	/** The address of the point, for network fixes. */
	public String getAddrStr() {
		return null;
	}
}
