// Stand-in for the Sina Weibo SDK's entry point (a sign-in and sharing service): one instance
// for the app key; sign-in goes through sso.SsoHandler.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
