// Stand-in for the AMap search SDK, which can't be had here: a place near a searched point.
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint latLonPoint;
	private final String cityName;
	private final String adName;
	private final String snippet;

	/** cityName: the city, adName: the district, snippet: the address. */
	public PoiItem(LatLonPoint latLonPoint, String cityName, String adName, String snippet) {
		this.latLonPoint = latLonPoint;
		this.cityName = cityName;
		this.adName = adName;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getSnippet() {
		return snippet;
	}
}
