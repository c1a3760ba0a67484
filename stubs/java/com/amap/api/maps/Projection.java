// Stand-in for the AMap SDK: converts between lat/lng and screen pixels of the map view, by a
// linear mapping around the camera target at the view centre (256 px per 360 degrees at zoom 0).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng latLng) {
		double scale = pixelsPerDegree(camera.zoom);
		// Latitude maps to pixels linearly in this stub, whereas the AMap SDK's projection is Web
		// Mercator, so points far north or south of the target land elsewhere than on the real
		// map.
		int x = (int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) * scale);
		int y = (int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) * scale);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = pixelsPerDegree(camera.zoom);
		double lng = camera.target.longitude + (point.x - width / 2.0) / scale;
		double lat = camera.target.latitude - (point.y - height / 2.0) / scale;
		return new LatLng(lat, lng);
	}
}
