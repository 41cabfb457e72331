/*
 * Stand-in for the ShareSDK one-key-share kit in this project's stubs/ (not the vendor's code).
 * It keeps what it is asked to share, and the last share shown. show() takes the first platform
 * it offers (WeChat Moments, then Sina Weibo, leaving out hidden ones), lets the customize
 * callback see the content for it, and then tells the callback through onError that the platform
 * could not be reached, since no platform client or network is there. With every platform hidden
 * the error names no platform.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

	/** The last share that was shown, kept for a run to read. */
	public static OnekeyShare lastShown;

	/** The action code of a share, as passed to PlatformActionListener. */
	private static final int ACTION_SHARE = 9;

	private int notificationIcon;
	private String notificationTitle;
	private String address;
	private String title;
	private String text;
	/** false: the edit page would be shown before sharing. */
	private boolean silent;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	private List<String> hiddenPlatforms = new ArrayList<String>();

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/** Leaves the named platform out of the share list. */
	public void addHiddenPlatform(String name) {
		hiddenPlatforms.add(name);
	}

	public String getText() {
		return text;
	}

	public void show(Context context) {
		lastShown = this;
		Platform platform = null;
		if (!hiddenPlatforms.contains(WechatMoments.NAME)) {
			platform = new WechatMoments();
		} else if (!hiddenPlatforms.contains(SinaWeibo.NAME)) {
			platform = new SinaWeibo();
		}
		if (platform != null) {
			Platform.ShareParams params = new Platform.ShareParams();
			params.title = title;
			params.text = text;
			params.address = address;
			customizeCallback.onShare(platform, params);
		}
		callback.onError(platform, ACTION_SHARE, new Throwable(
				"no share platform can be reached"));
	}
}
