/*
 * Keeps a static, insertion-ordered list of activities that callers add and remove themselves, and
 * finishes groups of them on demand.
 */
package com.jaldefen.utils;

import android.app.Activity;

import com.jaldefen.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，按打开顺序
 */
public class ActivityCollector {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static List<Activity> getActivities() {
		// Returns the live list, not a copy.
		return activities;
	}

	/**
	 * @return 最后打开的Activity
	 */
	public static Activity getTopActivity() {
		// Returns the last added activity even if it is already finishing; null when the list is
		// empty.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * @return 最先打开且未在关闭的Activity(一般是MainActivity)
	 */
	public static Activity getBottomActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	public static void finishAll() {
		// Loops over a copy so an activity removing itself while finishing cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭MainActivity之上的所有Activity
	 */
	public static void backMainActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!(activity instanceof MainActivity) && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
