/*
 * Stand-in for the ShareSDK framework in this project's stubs/ (not the vendor's code).
 * Told how an action (such as a share) on a platform ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
