/*
 * Stand-in for the ShareSDK one-key-share kit in this project's stubs/ (not the vendor's code).
 * Lets the app change what is shared just before it goes to a platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
