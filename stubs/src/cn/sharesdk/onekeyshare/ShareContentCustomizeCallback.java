// Stand-in for ShareSDK OneKeyShare's ShareContentCustomizeCallback: fills the share fields for the chosen platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
