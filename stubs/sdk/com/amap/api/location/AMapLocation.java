// Stand-in for the AMap location SDK, which can't be had here: a platform Location plus the city code of the
// place (the platform Geocoder's postal code for it).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String cityCode;

	AMapLocation(Location location, String cityCode) {
		super(location);
		this.cityCode = cityCode;
	}

	/** The postal code the platform Geocoder gives for this place; null when it gives none. */
	public String getCityCode() {
		return cityCode;
	}
}
