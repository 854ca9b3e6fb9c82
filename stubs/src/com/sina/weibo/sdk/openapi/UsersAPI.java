// Stand-in for the Weibo SDK's UsersAPI: answers users/show with a profile read from the km0.weibo.* and km0.province/km0.city settings.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/**
	 * The Weibo SDK sends this request to Weibo with the access token; this stub makes no request
	 * and ignores the constructor's arguments.
	 */
	public void show(long uid, final RequestListener listener) {
		LinkedHashMap<String, String> user = new LinkedHashMap<String, String>();
		user.put("id", String.valueOf(uid));
		user.put("name", System.getProperty("km0.weibo.name", "weibo-user-" + uid));
		user.put("avatar_large", System.getProperty("km0.weibo.avatar", ""));
		user.put("location", System.getProperty("km0.province", "广东") + " " + System.getProperty("km0.city", "深圳市"));
		final String json = new JSONObject(user).toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
