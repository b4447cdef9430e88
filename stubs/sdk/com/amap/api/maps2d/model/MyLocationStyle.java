// Stand-in for the AMap 2D map SDK, which can't be had here: how the map draws the user's own location
// (a dot or the given icon, inside a circle as wide as the fix's accuracy).
package com.amap.api.maps2d.model;

public class MyLocationStyle {

	private BitmapDescriptor myLocationIcon;
	private int strokeColor = 0xFF3B7DDD;
	private int radiusFillColor = 0x303B7DDD;
	private float strokeWidth = 1.0f;

	public MyLocationStyle myLocationIcon(BitmapDescriptor myLocationIcon) {
		this.myLocationIcon = myLocationIcon;
		return this;
	}

	public MyLocationStyle strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public MyLocationStyle radiusFillColor(int radiusFillColor) {
		this.radiusFillColor = radiusFillColor;
		return this;
	}

	public MyLocationStyle strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return myLocationIcon;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getRadiusFillColor() {
		return radiusFillColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
