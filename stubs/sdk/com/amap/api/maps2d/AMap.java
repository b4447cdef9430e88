// Stand-in for the AMap 2D map SDK, which can't be had here: the map behind a MapView. It keeps the camera
// (centre and zoom), adds markers to the view, tells the listeners when the camera moves and stops, and with
// setMyLocationEnabled(true) takes fixes from the LocationSource, moving the camera to the first one; while the
// map view is paused it stops taking them, and starts again when it resumes.
package com.amap.api.maps2d;

import android.location.Location;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public class AMap {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	private final MapView mapView;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private UiSettings uiSettings;
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle = new MyLocationStyle();
	private Location myLocation;
	private boolean myLocationPaused;
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			boolean first = myLocation == null;
			myLocation = location;
			if (first) {
				moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			} else {
				mapView.invalidate();
			}
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.applyTo(cameraPosition));
		cameraStopped();
	}

	/** Moves at once, like moveCamera: this map has no tiles to animate over. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		return mapView.addMarker(options);
	}

	/** Takes all markers off the map. */
	public void clear() {
		mapView.removeMarkers();
	}

	public UiSettings getUiSettings() {
		if (uiSettings == null) {
			uiSettings = new UiSettings(mapView);
		}
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		mapView.invalidate();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(myLocationListener);
		} else {
			locationSource.deactivate();
			myLocation = null;
			mapView.invalidate();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	void setCamera(CameraPosition position) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		cameraPosition = new CameraPosition(position.target, zoom);
		mapView.cameraMoved();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	void cameraStopped() {
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChangeFinish(cameraPosition);
		}
	}

	/** The map view pauses: the location source stops handing fixes. */
	void pauseMyLocation() {
		if (myLocationEnabled && locationSource != null && !myLocationPaused) {
			myLocationPaused = true;
			locationSource.deactivate();
		}
	}

	/** The map view resumes: the location source that pauseMyLocation stopped starts again. */
	void resumeMyLocation() {
		if (myLocationPaused) {
			myLocationPaused = false;
			if (myLocationEnabled && locationSource != null) {
				locationSource.activate(myLocationListener);
			}
		}
	}

	void markerClicked(Marker marker) {
		if (onMarkerClickListener != null) {
			onMarkerClickListener.onMarkerClick(marker);
		}
	}

	void moveToMyLocation() {
		if (myLocation != null) {
			moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
		}
	}

	Location getMyLocation() {
		return myLocation;
	}

	MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		/** While the camera moves (each step of a drag). */
		void onCameraChange(CameraPosition position);

		/** When the camera stops: after moveCamera/animateCamera and at the end of a drag. */
		void onCameraChangeFinish(CameraPosition position);
	}

	/** Info windows: nothing here sets an adapter, so the map never asks for one. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
