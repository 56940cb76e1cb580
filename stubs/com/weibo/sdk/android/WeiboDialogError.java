// Stand-in for the Sina Weibo SDK: a failure of the sign-in screen.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
