// Stand-in for the AMap search SDK, which can't be had here: the answer to a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeQuery regeocodeQuery;
	private final RegeocodeAddress regeocodeAddress;

	RegeocodeResult(RegeocodeQuery regeocodeQuery, RegeocodeAddress regeocodeAddress) {
		this.regeocodeQuery = regeocodeQuery;
		this.regeocodeAddress = regeocodeAddress;
	}

	/** The question this answers. */
	public RegeocodeQuery getRegeocodeQuery() {
		return regeocodeQuery;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return regeocodeAddress;
	}
}
