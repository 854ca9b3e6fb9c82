// Stand-in for AMap's AMapLocation: a location with its city and district.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String city;
	private final String district;

	public AMapLocation(String provider, String city, String district) {
		super(provider);
		this.city = city;
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
