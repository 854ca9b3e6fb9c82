// Stand-in for the Weibo SDK's AuthInfo: the app key and redirect, not checked here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
