// Stand-in for AMap 1.x's AMapLocationListener: receives AMap locations (and, as in 1.x, is a LocationListener).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
