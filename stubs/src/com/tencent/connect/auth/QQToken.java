// Stand-in for QQ Connect's QQToken: the signed-in QQ identity.
package com.tencent.connect.auth;

public class QQToken {

	private final String openId;

	/**
	 * QQ Connect builds its QQToken from the app id.
	 */
	public QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
