/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * Turns map points into pixels of the map view and back, for the map's centre and zoom level at
 * the time it was made. It uses the Web Mercator projection: at zoom z the whole world is
 * 256 * 2^z pixels wide, and the map's centre sits in the middle of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	/** World pixel coordinates of the view's centre. */
	private final double centerX;
	private final double centerY;
	private final double worldSize;
	private final int width;
	private final int height;

	Projection(LatLng center, float zoom, int width, int height) {
		worldSize = 256 * Math.pow(2, zoom);
		centerX = worldX(center.longitude);
		centerY = worldY(center.latitude);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point(
				(int) Math.round(worldX(latLng.longitude) - centerX + width / 2.0),
				(int) Math.round(worldY(latLng.latitude) - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - width / 2.0 + centerX;
		double y = point.y - height / 2.0 + centerY;
		double longitude = x / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
