// Stand-in for AMap 1.x's LocationManagerProxy: reports the city and district of the km0.city / km0.district settings on the main looper, at once and then every minTime.
package com.amap.api.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class LocationManagerProxy {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy();
	}

	/**
	 * minDistance is ignored here, unlike AMap, which uses it as the minimum movement between
	 * updates.
	 */
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		Runnable report = new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(new AMapLocation(provider, System.getProperty("km0.city", "深圳市"),
						System.getProperty("km0.district", "南山区")));
				mainHandler.postDelayed(this, minTime);
			}
		};
		requests.put(listener, report);
		mainHandler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = requests.remove(listener);
		if (report != null) {
			mainHandler.removeCallbacks(report);
		}
	}

	public void destroy() {
		for (Runnable report : requests.values()) {
			mainHandler.removeCallbacks(report);
		}
		requests.clear();
	}
}
