// Stand-in for the AMap SDK: a marker on the map. It keeps the state its options gave it and
// what is set later; the list it lives in is the map's, last drawn on top.
package com.amap.api.maps.model;

import java.util.List;

import android.graphics.Point;

public class Marker {

	private final List<Marker> owner;
	private LatLng position;
	private BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private final boolean perspective;
	private boolean visible = true;
	private float rotateAngle;

	/** Built by AMap.addMarker, which puts it in the map's marker list. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		this.position = options.position;
		this.icon = options.icon;
		// This stub shows only the first of options.icons, while the AMap SDK cycles through them
		// every period frames.
		if (icon == null && options.icons != null && !options.icons.isEmpty()) {
			icon = options.icons.get(0);
		}
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
		this.perspective = options.perspective;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isPerspective() {
		return perspective;
	}

	/**
	 * Only stored in this stub, unlike the AMap SDK, which turns the icon by this angle.
	 */
	public void setRotateAngle(float angle) {
		this.rotateAngle = angle;
	}

	/** Moves this marker above every other marker of its map. */
	public void setToTop() {
		if (owner.remove(this)) {
			owner.add(this);
		}
	}

	public void remove() {
		owner.remove(this);
	}

	/** Whether the icon, anchored at the given screen point of the position, covers (x, y). */
	public boolean contains(Point screen, float x, float y) {
		if (!visible || icon == null) {
			return false;
		}
		float left = screen.x - anchorU * icon.getWidth();
		float top = screen.y - anchorV * icon.getHeight();
		return x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight();
	}
}
