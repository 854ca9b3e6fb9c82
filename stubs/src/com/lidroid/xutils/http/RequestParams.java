// Stand-in for xUtils 2 RequestParams: form body parameters, sent URL-encoded as UTF-8.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestParams {

	private ArrayList<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/**
	 * The form body for HttpUtils; as in xUtils, a null value is sent as the bare name.
	 */
	public String getBodyString() {
		StringBuilder body = new StringBuilder();
		try {
			for (String[] param : bodyParams) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param[0], "UTF-8"));
				if (param[1] != null) {
					body.append('=').append(URLEncoder.encode(param[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return body.toString();
	}
}
