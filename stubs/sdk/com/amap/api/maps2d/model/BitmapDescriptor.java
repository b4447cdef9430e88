// Stand-in for the AMap 2D map SDK, which can't be had here: an icon for a marker, kept as a drawable resource.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource the map view shows. */
	public int getResourceId() {
		return resourceId;
	}
}
