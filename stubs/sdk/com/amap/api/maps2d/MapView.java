// Stand-in for the AMap 2D map SDK, which can't be had here: a plain view showing the map's camera without
// tiles. It draws a grid that moves with the camera, the user's location and the markers (each a small image
// view a user can tap), and a drag moves the camera. Ground positions go to the screen in Web Mercator.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public class MapView extends FrameLayout {

	private static final double EARTH_RADIUS = 6378137;
	private static final String STATE_LATITUDE = "amap_camera_latitude";
	private static final String STATE_LONGITUDE = "amap_camera_longitude";
	private static final String STATE_ZOOM = "amap_camera_zoom";

	private final AMap map;
	private final float density;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView myLocationButton;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(242, 239, 233));
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	/** Takes back the camera kept by onSaveInstanceState. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
			map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(STATE_LATITUDE),
					savedInstanceState.getDouble(STATE_LONGITUDE)), savedInstanceState.getFloat(STATE_ZOOM)));
		}
	}

	/** Takes locations again if onPause stopped them. */
	public void onResume() {
		map.resumeMyLocation();
	}

	/** Stops taking locations while the screen is away. */
	public void onPause() {
		map.pauseMyLocation();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition position = map.getCameraPosition();
		outState.putDouble(STATE_LATITUDE, position.target.latitude);
		outState.putDouble(STATE_LONGITUDE, position.target.longitude);
		outState.putFloat(STATE_ZOOM, position.zoom);
	}

	/** Stops taking locations and takes the markers off. */
	public void onDestroy() {
		map.setMyLocationEnabled(false);
		removeMarkers();
	}

	Marker addMarker(MarkerOptions options) {
		ImageView view = new ImageView(getContext());
		if (options.getIcon() != null) {
			view.setImageResource(options.getIcon().getResourceId());
		}
		final Marker marker = new Marker(options.getPosition(), view);
		view.setTag(marker);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerClicked(marker);
			}
		});
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return marker;
	}

	void removeMarkers() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() instanceof Marker) {
				removeViewAt(i);
			}
		}
	}

	void setMyLocationButtonShown(boolean shown) {
		if (myLocationButton == null) {
			if (!shown) {
				return;
			}
			myLocationButton = new TextView(getContext());
			myLocationButton.setText("定位");
			myLocationButton.setTextColor(Color.DKGRAY);
			myLocationButton.setBackgroundColor(Color.WHITE);
			int padding = Math.round(8 * density);
			myLocationButton.setPadding(padding, padding, padding, padding);
			myLocationButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					map.moveToMyLocation();
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.BOTTOM);
			params.setMargins(padding, padding, padding, padding);
			addView(myLocationButton, params);
		}
		myLocationButton.setVisibility(shown ? VISIBLE : GONE);
	}

	void cameraMoved() {
		requestLayout();
		invalidate();
	}

	private double worldSize(float zoom) {
		return 256 * density * Math.pow(2, zoom);
	}

	private static double xOf(double longitude, double worldSize) {
		return (longitude + 180) / 360 * worldSize;
	}

	private static double yOf(double latitude, double worldSize) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	private static double latitudeOf(double y, double worldSize) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
	}

	private float screenX(double longitude) {
		CameraPosition position = map.getCameraPosition();
		double worldSize = worldSize(position.zoom);
		return (float) (getWidth() / 2.0 + xOf(longitude, worldSize) - xOf(position.target.longitude, worldSize));
	}

	private float screenY(double latitude) {
		CameraPosition position = map.getCameraPosition();
		double worldSize = worldSize(position.zoom);
		return (float) (getHeight() / 2.0 + yOf(latitude, worldSize) - yOf(position.target.latitude, worldSize));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// a marker's image stands with its bottom centre on the marker's position
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTag() instanceof Marker) {
				LatLng position = ((Marker) child.getTag()).getPosition();
				int x = Math.round(screenX(position.longitude)) - child.getMeasuredWidth() / 2;
				int y = Math.round(screenY(position.latitude)) - child.getMeasuredHeight();
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CameraPosition position = map.getCameraPosition();
		double worldSize = worldSize(position.zoom);

		// a grid fixed to the ground, so a drag shows
		float step = 64 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.rgb(221, 216, 207));
		float startX = (float) (((getWidth() / 2.0 - xOf(position.target.longitude, worldSize)) % step + step) % step);
		float startY = (float) (((getHeight() / 2.0 - yOf(position.target.latitude, worldSize)) % step + step) % step);
		for (float x = startX; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (float y = startY; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}

		Location location = map.getMyLocation();
		if (location == null) {
			return;
		}
		MyLocationStyle style = map.getMyLocationStyle();
		float x = screenX(location.getLongitude());
		float y = screenY(location.getLatitude());
		double metersPerPixel = Math.cos(Math.toRadians(location.getLatitude())) * 2 * Math.PI * EARTH_RADIUS / worldSize;
		float radius = (float) (location.getAccuracy() / metersPerPixel);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(style.getRadiusFillColor());
		canvas.drawCircle(x, y, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(style.getStrokeWidth());
		paint.setColor(style.getStrokeColor());
		canvas.drawCircle(x, y, radius, paint);
		if (style.getMyLocationIcon() != null) {
			Drawable icon = getContext().getDrawable(style.getMyLocationIcon().getResourceId());
			int w = icon.getIntrinsicWidth() / 2;
			int h = icon.getIntrinsicHeight() / 2;
			icon.setBounds(Math.round(x) - w, Math.round(y) - h, Math.round(x) + w, Math.round(y) + h);
			icon.draw(canvas);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(x, y, 8 * density, paint);
			paint.setColor(Color.rgb(59, 125, 221));
			canvas.drawCircle(x, y, 6 * density, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// a tap reaches the marker under it; a drag, even one that starts on a marker, moves the map
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && movedPastSlop(event)) {
					dragging = true;
				}
				break;
		}
		return dragging;
	}

	/**
	 * Only a one-finger drag moves the camera here. Pinch and double-tap zoom, which the AMap
	 * SDK's map view takes by default, are not handled, so the zoom changes only through a
	 * CameraUpdate.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && movedPastSlop(event)) {
					dragging = true;
				}
				if (dragging) {
					dragBy(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					map.cameraStopped();
				}
				break;
		}
		return true;
	}

	private void startTouch(MotionEvent event) {
		downX = lastX = event.getX();
		downY = lastY = event.getY();
		dragging = false;
	}

	private boolean movedPastSlop(MotionEvent event) {
		return Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
	}

	private void dragBy(float dx, float dy) {
		CameraPosition position = map.getCameraPosition();
		double worldSize = worldSize(position.zoom);
		double x = xOf(position.target.longitude, worldSize) - dx;
		double y = Math.max(0, Math.min(worldSize, yOf(position.target.latitude, worldSize) - dy));
		double longitude = ((x / worldSize * 360) % 360 + 360) % 360 - 180;
		map.setCamera(new CameraPosition(new LatLng(latitudeOf(y, worldSize), longitude), position.zoom));
	}
}
