/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * A view shown at a point of the map, with a listener for clicks on it.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View view;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.listener = listener;
	}

	/** Host hook (not vendor API): the view shown. */
	public View getView() {
		return view;
	}

	/** Host hook (not vendor API): a tap on the window, handed to its listener. */
	public void performClick() {
		listener.onInfoWindowClick();
	}
}
