// Stand-in for the AMap 2D map SDK, which can't be had here: a change of the map's camera
// (a new centre, a change of zoom, or both).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {

	private final LatLng target;
	private final float zoomBy;

	CameraUpdate(LatLng target, float zoomBy) {
		this.target = target;
		this.zoomBy = zoomBy;
	}

	CameraPosition applyTo(CameraPosition position) {
		// No range holds the zoom here, unlike the AMap SDK, which keeps the camera between the
		// map's least and greatest zoom levels.
		return new CameraPosition(target == null ? position.target : target, position.zoom + zoomBy);
	}
}
