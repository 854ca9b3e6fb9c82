// Stand-in for QQ Connect's UiError: why a request failed.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
