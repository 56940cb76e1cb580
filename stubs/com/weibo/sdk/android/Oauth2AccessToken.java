// Stand-in for the Sina Weibo SDK: an access token and when it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private long expiresAt;

	/** expiresIn: seconds from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		} catch (RuntimeException e) {
			expiresAt = 0;
		}
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresAt;
	}
}
