/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * The map of a MapView. It draws no tiles; it keeps its state (type, centre and zoom, the user's
 * location and how it is shown, the overlays added, the info window shown) and hands marker
 * clicks to the listener set for them.
 *
 * The app has no way to click a marker here, so performMarkerClick is added for the host (a test)
 * to click one, and getters for what the map shows; they are not part of the vendor's API.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		/**
		 * @return true when the click was handled
		 */
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng center = new LatLng(0, 0);
	private float zoom = 12;
	private boolean myLocationEnabled;
	private MyLocationConfigeration myLocationConfigeration;
	private MyLocationData myLocationData;
	private OnMarkerClickListener onMarkerClickListener;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfigeration configeration) {
		myLocationConfigeration = configeration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * Adds the overlay the options describe; MarkerOptions give a Marker.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Moves the map at once; there is no animation to show. */
	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
	}

	public Projection getProjection() {
		return new Projection(center, zoom, mapView.getWidth(), mapView.getHeight());
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** Host hook (not vendor API): the point the map is centred on. */
	public LatLng getCenter() {
		return center;
	}

	/** Host hook (not vendor API): the user's location drawn on the map, or null. */
	public LatLng getMyLocation() {
		return myLocationData == null ? null
				: new LatLng(myLocationData.latitude, myLocationData.longitude);
	}

	/** Host hook (not vendor API): the info window shown, or null. */
	public InfoWindow getShownInfoWindow() {
		return infoWindow;
	}

	/**
	 * Host hook (not vendor API): clicks the index-th marker added to this map, counting from 0,
	 * as a tap on it would.
	 * 
	 * @return what the marker click listener answered, false when none is set
	 */
	public boolean performMarkerClick(int index) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		Marker marker = markers.get(index);
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}
}
