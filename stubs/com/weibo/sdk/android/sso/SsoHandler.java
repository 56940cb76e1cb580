// Stand-in for the Sina Weibo SDK's sign-in: completes at once with the Weibo identity written
// in stubs/social/identities.properties, or calls onCancel when there is none.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import social.Identities;

public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = Identities.get("weibo.uid");
		String token = Identities.get("weibo.access_token");
		String expiresIn = Identities.get("weibo.expires_in");
		if (uid == null || token == null || expiresIn == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", expiresIn);
		values.putString("uid", uid);
		listener.onComplete(values);
	}

	/** The sign-in completes at once, so no result waits to be delivered. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
