/*
 * Stand-in for the Baidu location SDK in this project's stubs/ (not the vendor's code).
 *
 * Where the fix comes from: there is no GPS or location service here, so the point is read, at
 * each fix, from the Java system properties "location.latitude" and "location.longitude"
 * (decimal degrees, taken to be in the coordinate type the option asks for, e.g. bd09ll).
 * With both set, a fix of that point is delivered, of type BDLocation.TypeGpsLocation when the
 * option opened GPS and BDLocation.TypeNetWorkLocation otherwise. With either one not set, the
 * fix says there is none: type BDLocation.TypeCriteriaException (62) and both coordinates
 * 4.9E-324.
 *
 * start() delivers a fix to the registered listeners on the main looper, and then again every
 * scan span (when it is 1000 ms or more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private volatile BDLocation lastKnownLocation;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			lastKnownLocation = location;
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			synchronized (LocationClient.this) {
				if (started && option.scanSpan >= 1000) {
					handler.postDelayed(this, option.scanSpan);
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts locating; a client already started goes on as it is. */
	public synchronized void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public synchronized void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	/** The last fix delivered, null before the first one. */
	public BDLocation getLastKnownLocation() {
		return lastKnownLocation;
	}

	private BDLocation locate() {
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (latitude == null || longitude == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
		}
		return new BDLocation(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
				Double.parseDouble(latitude), Double.parseDouble(longitude));
	}
}
