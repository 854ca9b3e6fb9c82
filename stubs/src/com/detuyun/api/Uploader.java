// Stand-in for the DeTuYun SDK's Uploader: sends the file to the local stub server's /upload endpoint.
package com.detuyun.api;

import com.detuyun.api.utils.DetuYunException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Uploader {

	/**
	 * Blocking. The save_name of the policy tells the server where to store the file; the answer's
	 * fields (url, image-width, image-height) come back as a map.
	 */
	public static HashMap<String, Object> upload(String policy, String signature, String bucket,
			String filePath) throws DetuYunException {
		HttpURLConnection connection = null;
		try {
			JSONObject policyJson = new JSONObject(new String(java.util.Base64.getDecoder().decode(policy), "UTF-8"));
			// Unlike the DeTuYun SDK, this stub uploads to the km0.server root rather than to a
			// DeTuYun host, and it never sends or checks the signature and bucket arguments.
			String url = System.getProperty("km0.server", "http://127.0.0.1:8765") + "/upload?save_name="
					+ URLEncoder.encode(policyJson.getString("save_name"), "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			InputStream file = new FileInputStream(filePath);
			copy(file, out);
			file.close();
			out.close();
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new DetuYunException(status + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
				String key = keys.next();
				result.put(key, answer.get(key));
			}
			return result;
		} catch (IOException e) {
			throw new DetuYunException(e.toString());
		} catch (JSONException e) {
			throw new DetuYunException(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
