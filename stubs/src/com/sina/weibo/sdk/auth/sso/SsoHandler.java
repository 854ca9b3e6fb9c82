// Stand-in for the Weibo SDK's SsoHandler: signs in at once, with no key check, as the Weibo user named by the km0.weibo.uid setting.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		String uid = System.getProperty("km0.weibo.uid", "1000001");
		values.putString("uid", uid);
		values.putString("access_token", "token-" + uid);
		values.putString("expires_in", "86400");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** No Weibo activity is started, so no result comes back. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
