// Stand-in for the AMap SDK: shows a calculated route on an AMap. Nothing is drawn: it keeps the
// route, adds start and end markers to the map, and can frame the route with the camera.
package com.amap.api.navi.view;

import java.util.List;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {

	private static final int SPAN_PADDING = 100;

	private final AMap aMap;
	private AMapNaviPath path;
	private boolean trafficLine;
	private Bitmap startBitmap;
	private Bitmap endBitmap;
	private Marker startMarker;
	private Marker endMarker;

	public RouteOverLay(AMap aMap, AMapNaviPath path) {
		this.aMap = aMap;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	/**
	 * The flag is stored but never read in this stub, so no traffic colouring is drawn, unlike
	 * AMap's overlay, which colours the route by traffic when the flag is on.
	 */
	public void setTrafficLine(boolean enabled) {
		trafficLine = enabled;
	}

	public void setStartPointBitmap(Bitmap bitmap) {
		startBitmap = bitmap;
	}

	public void setEndPointBitmap(Bitmap bitmap) {
		endBitmap = bitmap;
	}

	/** Adds markers at the route's start and end, with the start and end bitmaps if set. */
	public void addToMap() {
		if (path == null || path.getCoordList().isEmpty()) {
			return;
		}
		List<NaviLatLng> points = path.getCoordList();
		startMarker = aMap.addMarker(markerAt(points.get(0), startBitmap));
		endMarker = aMap.addMarker(markerAt(points.get(points.size() - 1), endBitmap));
	}

	public void removeFromMap() {
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}
		if (endMarker != null) {
			endMarker.remove();
			endMarker = null;
		}
	}

	/** Moves the camera so the whole route fits the map. */
	public void zoomToSpan() {
		if (path == null || path.getCoordList().isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (NaviLatLng point : path.getCoordList()) {
			builder.include(toLatLng(point));
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
	}

	private static MarkerOptions markerAt(NaviLatLng point, Bitmap bitmap) {
		MarkerOptions options = new MarkerOptions().position(toLatLng(point));
		if (bitmap != null) {
			options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
		}
		return options;
	}

	private static LatLng toLatLng(NaviLatLng point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
