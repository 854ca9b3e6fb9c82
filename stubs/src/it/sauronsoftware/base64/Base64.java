// Stand-in for javabase64's Base64: encodes a string's bytes in the given charset with java.util.Base64, unwrapped.
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {

	public static String encode(String str, String charset) {
		try {
			return java.util.Base64.getEncoder().encodeToString(str.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unsupported charset: " + charset, e);
		}
	}
}
