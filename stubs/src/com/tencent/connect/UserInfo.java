// Stand-in for QQ Connect's UserInfo: answers get_user_info with a profile read from the km0.qq.* and km0.province/km0.city settings.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
		// No request goes to QQ: the profile comes from system properties and has no ret field.
		info.put("nickname", System.getProperty("km0.qq.nickname", token.getOpenId()));
		info.put("figureurl_qq_2", System.getProperty("km0.qq.figureurl", ""));
		info.put("province", System.getProperty("km0.province", "广东"));
		info.put("city", System.getProperty("km0.city", "深圳市"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject(info));
			}
		});
	}
}
