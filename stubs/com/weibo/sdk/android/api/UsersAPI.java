// Stand-in for the Sina Weibo SDK's users API: show answers the name of the signed-in identity
// written in stubs/social/identities.properties.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.Identities;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(long uid, RequestListener listener) {
		String name = Identities.get("weibo.name");
		if (token == null || !token.isSessionValid() || !token.getToken().equals(Identities.get("weibo.access_token"))) {
			listener.onError(new WeiboException("invalid access token"));
		} else if (!String.valueOf(uid).equals(Identities.get("weibo.uid")) || name == null) {
			listener.onError(new WeiboException("no such user: " + uid));
		} else {
			Map<String, Object> user = new HashMap<String, Object>();
			user.put("id", uid);
			user.put("name", name);
			listener.onComplete(new JSONObject(user).toString());
		}
	}
}
