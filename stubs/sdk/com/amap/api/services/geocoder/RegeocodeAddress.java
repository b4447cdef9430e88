// Stand-in for the AMap search SDK, which can't be had here: the address found for a point and the places
// near it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

	private final String formatAddress;
	private final String cityCode;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String cityCode, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.cityCode = cityCode;
		this.pois = pois;
	}

	/** The address of the point; null when the geocoder found none. */
	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCityCode() {
		return cityCode;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
