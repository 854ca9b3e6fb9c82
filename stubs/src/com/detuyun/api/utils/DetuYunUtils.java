// Stand-in for the DeTuYun SDK's DetuYunUtils: builds the upload policy, signs it and lays out the upload result.
package com.detuyun.api.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class DetuYunUtils {

	/**
	 * Base64 of a JSON object with save-key, expiration, bucket and every params entry.
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket,
			HashMap<String, Object> params) throws DetuYunException {
		try {
			JSONObject policy = new JSONObject();
			policy.put("save-key", saveKey);
			policy.put("expiration", expiration);
			policy.put("bucket", bucket);
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				policy.put(entry.getKey(), entry.getValue());
			}
			return java.util.Base64.getEncoder().encodeToString(policy.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new DetuYunException(e.toString());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new DetuYunException(e.toString());
		}
	}

	/** Lower-case MD5 hex of the text. */
	public static String signature(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One "name\nvalue" pair per line: width, height, then the saved path, then any other field.
	 */
	public static String getResultString(HashMap<String, Object> result) {
		StringBuilder text = new StringBuilder();
		text.append("image-width\n").append(result.get("image-width"))
				.append("\nimage-height\n").append(result.get("image-height"))
				.append("\nurl\n").append(result.get("url"));
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			String key = entry.getKey();
			if (!key.equals("image-width") && !key.equals("image-height") && !key.equals("url")) {
				text.append('\n').append(key).append('\n').append(entry.getValue());
			}
		}
		return text.toString();
	}
}
