/*
 * Stand-in for the ShareSDK Sina Weibo platform in this project's stubs/ (not the vendor's code).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}
}
