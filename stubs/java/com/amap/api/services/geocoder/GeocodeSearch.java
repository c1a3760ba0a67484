// Stand-in for the AMap SDK: geocoding (name -> places matching it) and reverse geocoding
// (point -> address of the nearest place) over the stand-in's place list (PlaceList). Answers
// are posted to the main looper with rCode 0; no network is used.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

public class GeocodeSearch {

	/** Coordinates in AMap's own (GCJ-02) system. */
	public static final String AMAP = "autonavi";

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		for (PlaceList.Place place : PlaceList.search(query.locationName, query.city)) {
			addresses.add(new GeocodeAddress(place.formatAddress(), new LatLonPoint(place.lat, place.lng)));
		}
		final GeocodeResult result = new GeocodeResult(addresses);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	/**
	 * The query's radius and coordinate type are never read in this stub. The nearest listed place
	 * answers however far away it is, whereas AMap looks only within the given radius.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		PlaceList.Place place = PlaceList.nearest(query.point.getLatitude(), query.point.getLongitude());
		final RegeocodeResult result = new RegeocodeResult(
				new RegeocodeAddress(place == null ? null : place.formatAddress()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
