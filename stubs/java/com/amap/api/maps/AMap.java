// Stand-in for the AMap SDK: the map controller of a MapView. It keeps the state the app sets
// (markers, camera, listeners, map type, my-location settings, traffic) and draws nothing.
package com.amap.api.maps;

import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int LOCATION_TYPE_LOCATE = 1;

	private static final int MARKERS_PADDING = 50;

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private int mapType = MAP_TYPE_NORMAL;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private LocationSource locationSource;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedListener mapLoadedListener;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Only stored in this stub; in the AMap SDK the map type switches the map's tiles, for example
	 * to satellite.
	 */
	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		if (locationActive) {
			locationSource.deactivate();
			locationActive = false;
		}
		locationSource = source;
		updateLocationSource();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateLocationSource();
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/**
	 * Only stored in this stub; the AMap SDK draws live traffic on the map while this is on.
	 */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/** Adds the markers in order; with moveToCenter the camera then shows them all. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (MarkerOptions option : options) {
			Marker marker = addMarker(option);
			added.add(marker);
			builder.include(marker.getPosition());
		}
		if (moveToCenter && !added.isEmpty()) {
			moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), MARKERS_PADDING));
		}
		return added;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, mapView.getWidth(), mapView.getHeight());
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Moves at once (no animation) and then reports onFinish. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, mapView.getWidth(), mapView.getHeight());
	}

	/** Draws the map view into a bitmap and hands it to the listener, posted to the main looper. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()),
						Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
				mapView.draw(new Canvas(bitmap));
				listener.onMapScreenShot(bitmap);
			}
		});
	}

	/** A tap on the map view: the topmost marker under it gets a marker click, else the map a click. */
	void onTap(float x, float y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.contains(projection.toScreenLocation(marker.getPosition()), x, y)) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	void onLoaded() {
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	void destroy() {
		myLocationEnabled = false;
		updateLocationSource();
		markers.clear();
	}

	private void updateLocationSource() {
		boolean active = myLocationEnabled && locationSource != null;
		if (active && !locationActive) {
			locationActive = true;
			// The listener handed over is empty in this stub, while AMap's has onLocationChanged,
			// through which the source feeds the map the position it marks.
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
			});
		} else if (!active && locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}
}
