// Stand-in for QQ Connect's Tencent: signs in at once, with no key check, as the QQ user named by the km0.qq.openid setting.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

	private QQToken qqToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		// Shows no QQ sign-in, ignores scope, and answers only openid, with no access_token or
		// expires_in.
		qqToken = new QQToken(System.getProperty("km0.qq.openid", "qq-user-1"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject(Collections.singletonMap("openid", qqToken.getOpenId())));
			}
		});
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}
}
