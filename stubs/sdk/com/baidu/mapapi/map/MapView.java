/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * A plain view holding a BaiduMap; it can be inflated from layouts. It draws no map, so its
 * lifecycle calls have nothing to pause, resume or release.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
