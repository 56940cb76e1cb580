// Stand-in for the QQ (Tencent) open SDK's entry point, a sign-in and sharing service: a
// sign-in completes at once with the QQ identity written in stubs/social/identities.properties
// (onCancel when there is none); API requests complete through their listeners, successfully
// only while the session (openid, access token, expiry) is valid, and t/add_pic_t only with a
// picture under "pic"; a share to QQ is handed to the QQ app, needs no session and is done for
// the picture its imageUrl names. Each answer is logged under the tag "Tencent".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import social.Identities;

public class Tencent {
	/** The answer's "ret" when the session is not valid. */
	private static final int NOT_AUTHORIZED = 100030;
	/** The answer's "ret" when the picture to post or share is missing or not a picture. */
	private static final int NO_PICTURE = -1;
	private String openId;
	private String accessToken;
	private long expiresAt;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void setOpenId(String openId) {
		this.openId = openId == null || openId.isEmpty() ? null : openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken == null || accessToken.isEmpty() ? null : accessToken;
		try {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		} catch (RuntimeException e) {
			expiresAt = 0;
		}
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openid = Identities.get("qq.openid");
		String token = Identities.get("qq.access_token");
		String expiresIn = Identities.get("qq.expires_in");
		if (openid == null || token == null || expiresIn == null) {
			listener.onCancel();
			return 0;
		}
		setOpenId(openid);
		setAccessToken(token, expiresIn);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		values.put("openid", openid);
		values.put("access_token", token);
		values.put("expires_in", expiresIn);
		listener.onComplete(new JSONObject(values));
		return 0;
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return login(activity, scope, listener);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	/** A sign-in here completes at once, so no result waits to be delivered. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * user/get_simple_userinfo answers the nickname of the signed-in identity; t/add_pic_t posts
	 * the picture under "pic".
	 */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) {
		Map<String, Object> answer = new HashMap<String, Object>();
		String nickname = Identities.get("qq.nickname");
		if (!isSessionValid() || !openId.equals(Identities.get("qq.openid"))) {
			answer.put("ret", NOT_AUTHORIZED);
			answer.put("msg", "not signed in");
		} else if ("t/add_pic_t".equals(graphPath) && !isPicture(params.getByteArray("pic"))) {
			answer.put("ret", NO_PICTURE);
			answer.put("msg", "no picture");
		} else {
			answer.put("ret", 0);
			if ("user/get_simple_userinfo".equals(graphPath) && nickname != null) {
				answer.put("nickname", nickname);
			}
		}
		Log.i("Tencent", graphPath + " -> " + answer.get("ret"));
		return new JSONObject(answer);
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener,
			Object state) {
		listener.onComplete(request(graphPath, params, httpMethod), state);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		byte[] picture;
		try {
			picture = Files.readAllBytes(new File(params.getString("imageUrl")).toPath());
		} catch (IOException | RuntimeException e) {
			picture = null;
		}
		if (!isPicture(picture)) {
			Log.i("Tencent", "shareToQQ -> " + NO_PICTURE);
			listener.onError(new UiError(NO_PICTURE, "imageUrl is not a readable picture"));
			return;
		}
		Log.i("Tencent", "shareToQQ -> 0");
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("ret", 0);
		listener.onComplete(new JSONObject(answer));
	}

	private static boolean isPicture(byte[] data) {
		try {
			return data != null && ImageIO.read(new ByteArrayInputStream(data)) != null;
		} catch (IOException e) {
			return false;
		}
	}
}
