// Stand-in for the AMap 2D map SDK, which can't be had here: the map's own controls.
package com.amap.api.maps2d;

public class UiSettings {

	private final MapView mapView;

	UiSettings(MapView mapView) {
		this.mapView = mapView;
	}

	/** Shows or hides the button that moves the map back to the user's last location. */
	public void setMyLocationButtonEnabled(boolean enabled) {
		mapView.setMyLocationButtonShown(enabled);
	}
}
