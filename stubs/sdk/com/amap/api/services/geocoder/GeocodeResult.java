// Stand-in for the AMap search SDK, which can't be had here: the answer to a forward geocode. Nothing here
// asks for one, so it carries nothing; it is the type OnGeocodeSearchListener.onGeocodeSearched names.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
