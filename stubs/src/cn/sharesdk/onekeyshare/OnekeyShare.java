// Stand-in for ShareSDK's OnekeyShare: lists the platforms in a dialog; the chosen one gets the customised fields and is reported as shared (nothing is sent).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	private static final String[] PLATFORM_LABELS = { "QQ", "QQ空间", "微信好友", "微信朋友圈", "微信收藏" };

	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	/** No platform signs in here, so there is no SSO to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	/** Nothing is sent, so no progress notification is shown. */
	public void setNotification(int icon, String title) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Platform platform = createPlatform(context, which);
						Platform.ShareParams params = new Platform.ShareParams();
						if (customizeCallback != null) {
							customizeCallback.onShare(platform, params);
						}
						if (callback != null) {
							// The platform's share is never called, and the result map is empty.
							// ShareSDK reports completion only after the platform answers.
							callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
						}
					}
				}).show();
	}

	private static Platform createPlatform(Context context, int which) {
		switch (which) {
		case 0:
			return new QQ(context);
		case 1:
			return new QZone(context);
		case 2:
			return new Wechat(context);
		case 3:
			return new WechatMoments(context);
		default:
			return new WechatFavorite(context);
		}
	}
}
