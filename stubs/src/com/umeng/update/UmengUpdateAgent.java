// Stand-in for Umeng update's UmengUpdateAgent: every check answers "no update" through the listener, on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** UpdateStatus.No in the Umeng SDK. */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			});
		}
	}

	/** No update is ever offered, so there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
	}
}
