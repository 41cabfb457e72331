/*
 * Stand-in for the JPush SDK in this project's stubs/ (not the vendor's code).
 * There is no push service here: setAliasAndTags keeps the alias and tags it is given and
 * answers success (0) to the callback; the other calls are no-ops.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	/** The alias last set, null when none was given. */
	public static String alias;
	/** The tags last set. */
	public static Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias,
			Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		callback.gotResult(0, alias, tags);
	}
}
