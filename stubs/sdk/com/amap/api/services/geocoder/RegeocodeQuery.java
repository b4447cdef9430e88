// Stand-in for the AMap search SDK, which can't be had here: a reverse geocode question for one point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	/**
	 * The platform Geocoder takes neither a search radius nor a coordinate system, so only the point is
	 * kept.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
