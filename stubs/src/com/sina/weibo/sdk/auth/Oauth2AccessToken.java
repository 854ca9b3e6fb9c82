// Stand-in for the Weibo SDK's Oauth2AccessToken: the uid and token of a sign-in bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid;
	private String token;

	/**
	 * Drops expires_in; the Weibo SDK keeps it as expiry.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = bundle.getString("uid");
		accessToken.token = bundle.getString("access_token");
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token);
	}

	public String getUid() {
		return uid;
	}
}
