// Stand-in for the DeTuYun SDK's DetuYunException: a failed policy or upload.
package com.detuyun.api.utils;

public class DetuYunException extends Exception {

	public DetuYunException(String message) {
		super(message);
	}
}
