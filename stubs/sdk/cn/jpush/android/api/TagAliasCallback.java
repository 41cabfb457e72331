/*
 * Stand-in for the JPush SDK in this project's stubs/ (not the vendor's code).
 * Told the outcome of JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/**
	 * @param code 0 when the alias and tags were set
	 */
	void gotResult(int code, String alias, Set<String> tags);
}
