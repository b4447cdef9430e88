// Stand-in for the AMap location SDK, which can't be had here: asks the platform LocationManager for fixes
// ("lbs" = the network provider, "gps" = GPS), looks up each fix's city code with the platform Geocoder on a
// background thread and reports it as an AMapLocation to the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationManagerProxy {

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService lookups = Executors.newSingleThreadExecutor();
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		LocationListener forwarder = listeners.get(listener);
		if (forwarder == null) {
			forwarder = new Forwarder(listener);
			listeners.put(listener, forwarder);
		}
		// This stub maps "lbs" to the platform network provider and passes any other name straight
		// to LocationManager, while AMap serves "lbs" with its own network positioning.
		String platformProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		locationManager.requestLocationUpdates(platformProvider, minTime, minDistance, forwarder, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forwarder = listeners.remove(listener);
		if (forwarder != null) {
			locationManager.removeUpdates(forwarder);
		}
	}

	/** Stops all updates and the city code lookups. */
	public void destory() {
		for (LocationListener forwarder : listeners.values()) {
			locationManager.removeUpdates(forwarder);
		}
		listeners.clear();
		lookups.shutdown();
	}

	private String cityCodeOf(Location location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getPostalCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class Forwarder implements LocationListener {

		private final AMapLocationListener listener;

		Forwarder(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(final Location location) {
			lookups.execute(new Runnable() {
				@Override
				public void run() {
					final AMapLocation aMapLocation = new AMapLocation(location, cityCodeOf(location));
					handler.post(new Runnable() {
						@Override
						public void run() {
							// only while the listener is still registered
							if (listeners.get(listener) == Forwarder.this) {
								listener.onLocationChanged(aMapLocation);
							}
						}
					});
				}
			});
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}
	}
}
