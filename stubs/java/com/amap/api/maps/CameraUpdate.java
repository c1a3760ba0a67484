// Stand-in for the AMap SDK: a camera move, made by CameraUpdateFactory and applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this update, for a map view of the given size. */
	CameraPosition apply(CameraPosition current, int width, int height) {
		if (bounds == null) {
			return new CameraPosition(target, clamp(zoom));
		}
		LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		int w = width - 2 * padding;
		int h = height - 2 * padding;
		if (w <= 0 || h <= 0) {
			// Not laid out yet: only centre the bounds.
			return new CameraPosition(center, current.zoom);
		}
		double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
		double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
		double scale = Math.min(w / Math.max(dLng, 1e-9), h / Math.max(dLat, 1e-9));
		float fit = (float) (Math.log(scale * 360 / 256) / Math.log(2));
		return new CameraPosition(center, clamp(fit));
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
