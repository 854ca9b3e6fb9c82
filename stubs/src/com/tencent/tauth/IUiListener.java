// Stand-in for QQ Connect's IUiListener: the answer to a sign-in or API request.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
