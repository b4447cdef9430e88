// Stand-in for the AMap 2D map SDK, which can't be had here: makes camera changes.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdateFactory {

	public static CameraUpdate zoomBy(float amount) {
		return new CameraUpdate(null, amount);
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, 0);
	}
}
