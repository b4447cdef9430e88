// Stand-in for the AMap 2D map SDK, which can't be had here: what hands the map the user's location.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	/** Called by AMap.setMyLocationEnabled(true) and when the paused map view resumes: start handing fixes to the listener. */
	void activate(OnLocationChangedListener listener);

	/** Called by AMap.setMyLocationEnabled(false), when the map view pauses and when it is destroyed. */
	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
