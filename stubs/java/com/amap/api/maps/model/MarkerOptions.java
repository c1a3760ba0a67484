// Stand-in for the AMap SDK: the settings a Marker is built from. Each setter returns this.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	ArrayList<BitmapDescriptor> icons;
	int period = 20;
	float anchorU = 0.5f;
	float anchorV = 1.0f;
	boolean draggable;
	boolean perspective;
	boolean flat;
	int infoWindowOffsetX;
	int infoWindowOffsetY;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Icons shown in turn, period frames each, as an animated marker. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	/**
	 * Never read by this stub's Marker, so markers cannot be dragged, unlike in the AMap SDK.
	 */
	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions setInfoWindowOffset(int x, int y) {
		this.infoWindowOffsetX = x;
		this.infoWindowOffsetY = y;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
