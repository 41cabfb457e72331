/*
 * The view's touch events go to a GestureDetector that calls back this same object, whose onFling
 * picks a direction and delegates to the overridable left() or right().
 */
package com.jaldefen.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 左右滑动手势监听，作为OnTouchListener绑定到视图上，
 * 向左滑动回调left()，向右滑动回调right()，子类覆写这两个方法处理翻页
 */
public class GestureListener extends SimpleOnGestureListener implements OnTouchListener {
	// 水平滑动的最小距离(像素)
	private static final int MIN_DISTANCE = 100;
	// 水平滑动的最小速度(像素/秒)
	private static final int MIN_VELOCITY = 50;

	private GestureDetector gestureDetector;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	/**
	 * 向左滑动(手指从右向左)
	 */
	public boolean left() {
		// The default returns true, marking the fling as handled without doing anything.
		return true;
	}

	/**
	 * 向右滑动(手指从左向右)
	 */
	public boolean right() {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 没有收到按下事件时e1为null
		if (e1 == null) {
			return false;
		}
		// Distance alone decides direction; speed only has to exceed 50 px/s either way. Example:
		// x going from 400 to 250 at -800 px/s moves 150 > 100, so left() runs.
		if (e1.getX() - e2.getX() > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
			return left();
		} else if (e2.getX() - e1.getX() > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
			return right();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 交给手势检测器处理
		return gestureDetector.onTouchEvent(event);
	}
}
