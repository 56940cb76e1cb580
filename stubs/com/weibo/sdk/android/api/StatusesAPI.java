// Stand-in for the Sina Weibo SDK's statuses API: upload posts a picture with a text while the
// access token is valid, answering the new status through the listener.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
		} else if (file == null || !new File(file).isFile()) {
			listener.onIOException(new FileNotFoundException(file));
		} else {
			Map<String, Object> status = new HashMap<String, Object>();
			status.put("id", System.currentTimeMillis());
			status.put("text", content);
			listener.onComplete(new JSONObject(status).toString());
		}
	}
}
