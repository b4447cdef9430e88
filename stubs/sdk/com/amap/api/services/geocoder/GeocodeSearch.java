// Stand-in for the AMap search SDK, which can't be had here: reverse geocoding through the platform Geocoder.
// The question runs on a background thread and the answer comes back on the main thread: rCode 0 with the
// first Address as the point's address (postal code = city code) and the other Addresses as the places near
// it, or rCode 27 with no result when the geocoder fails (no network).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	/** AMap's own coordinate system, named by the callers' queries. */
	public static final String AMAP = "autonavi";

	private static final int MAX_RESULTS = 10;
	private static final int CODE_OK = 0;
	private static final int CODE_IO_ERROR = 27;

	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			@Override
			public void run() {
				RegeocodeResult result;
				int rCode;
				try {
					LatLonPoint point = query.getPoint();
					List<Address> addresses = geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), MAX_RESULTS);
					result = new RegeocodeResult(query, toRegeocodeAddress(addresses, point));
					rCode = CODE_OK;
				} catch (IOException e) {
					result = null;
					rCode = CODE_IO_ERROR;
				}
				final RegeocodeResult answer = result;
				final int answerCode = rCode;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRegeocodeSearched(answer, answerCode);
					}
				});
			}
		}.start();
	}

	private static RegeocodeAddress toRegeocodeAddress(List<Address> addresses, LatLonPoint point) {
		List<PoiItem> pois = new ArrayList<PoiItem>();
		if (addresses == null || addresses.isEmpty()) {
			return new RegeocodeAddress(null, null, pois);
		}
		for (int i = 1; i < addresses.size(); i++) {
			Address address = addresses.get(i);
			LatLonPoint poiPoint = address.hasLatitude() && address.hasLongitude()
					? new LatLonPoint(address.getLatitude(), address.getLongitude()) : point;
			pois.add(new PoiItem(poiPoint, textOf(address.getLocality()), textOf(address.getSubLocality()), addressText(address)));
		}
		Address first = addresses.get(0);
		return new RegeocodeAddress(addressText(first), first.getPostalCode(), pois);
	}

	/** The address line, or the feature name when the Address has no lines. */
	private static String addressText(Address address) {
		return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
	}

	private static String textOf(String name) {
		return name == null ? "" : name;
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
