/*
 * Stand-in for the ShareSDK WeChat Moments platform in this project's stubs/ (not the vendor's code).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
