/*
 * Reads one text value from the app's own manifest meta-data. It falls back to the caller's
 * default when the meta-data bundle, the key or the package lookup is missing.
 */
package com.tallatia.km0.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel from the manifest meta-data "UMENG_CHANNEL".
 */
public class ChannelUtil {

	/**
	 * @return the channel name, or defaultChannel when the manifest names none
	 */
	public static String getChannel(Context context, String defaultChannel) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Both checks are needed: metaData is null when the manifest declares no meta-data at
			// all, and getString returns null when the key is absent or holds a value that is not
			// a string.
			if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
				return info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail; if it does, the trace is
			// logged and the default is returned.
			e.printStackTrace();
		}
		return defaultChannel;
	}
}
