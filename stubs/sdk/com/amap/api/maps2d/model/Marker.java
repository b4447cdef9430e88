// Stand-in for the AMap 2D map SDK, which can't be had here: a marker shown on the map as a small view.
package com.amap.api.maps2d.model;

import android.view.View;
import android.view.ViewGroup;

public class Marker {

	private final LatLng position;
	private final View view;

	/** Made by AMap.addMarker; the view is the one the map shows for it. */
	public Marker(LatLng position, View view) {
		this.position = position;
		this.view = view;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Takes the marker off the map. */
	public void destroy() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
