/*
 * Stand-in for the ShareSDK framework in this project's stubs/ (not the vendor's code).
 * A share platform, known by its name, and what is shared to it.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	/** The platform's name, e.g. "WechatMoments". */
	public abstract String getName();

	/** What is shared to a platform. */
	public static class ShareParams {
		public String title;
		public String text;
		/** The receiver's address. */
		public String address;
	}
}
