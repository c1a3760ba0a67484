// Stand-in for the AMap SDK: the source of the map's own position. The map activates it when
// setMyLocationEnabled(true) is set and deactivates it when turned off or destroyed.
package com.amap.api.maps;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** Handed to activate; the app only keeps it. */
	interface OnLocationChangedListener {
	}
}
