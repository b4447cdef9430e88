// Stand-in for the AMap 2D map SDK, which can't be had here: what a new marker looks like and where it stands.
package com.amap.api.maps2d.model;

public class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Markers here stay where they are put: nothing listens for a marker being dragged, so the flag
	 * changes nothing.
	 */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
