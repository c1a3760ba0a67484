// Stand-in for the AMap SDK (no AMap class): the one small place list that the search, geocode,
// input-tip and location stand-ins answer from. It is read from places.txt beside this class:
// tab-separated, a header line, then name, address, adName, cityName, cityCode, typeDes, lat, lng.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {

	private static final double EARTH_RADIUS = 6371008.8;
	private static List<Place> places;

	private PlaceList() {
	}

	public static final class Place {
		public final String id;
		public final String name;
		public final String address;
		public final String adName;
		public final String cityName;
		public final String cityCode;
		public final String typeDes;
		public final double lat;
		public final double lng;

		Place(String id, String[] f) {
			this.id = id;
			name = f[0];
			address = f[1];
			adName = f[2];
			cityName = f[3];
			cityCode = f[4];
			typeDes = f[5];
			lat = Double.parseDouble(f[6]);
			lng = Double.parseDouble(f[7]);
		}

		/** City, district and street address, as a formatted address. */
		public String formatAddress() {
			return cityName + adName + address;
		}

		public PoiItem toPoiItem() {
			return new PoiItem(id, name, address, adName, cityName, typeDes, new LatLonPoint(lat, lng));
		}
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			InputStream in = PlaceList.class.getResourceAsStream("places.txt");
			if (in == null) {
				throw new IllegalStateException("places.txt is not on the class path");
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				reader.readLine();
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						list.add(new Place(String.format("P%04d", list.size() + 1), line.split("\t")));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/**
	 * Places whose name, address or type contains the keyword, in list order. A city (name such as
	 * "深圳" or "深圳市", or city code such as "0755") limits them to that city; empty means any.
	 */
	public static List<Place> search(String keyword, String city) {
		List<Place> found = new ArrayList<Place>();
		String key = keyword == null ? "" : keyword.trim();
		for (Place p : all()) {
			boolean inCity = city == null || city.length() == 0
					|| p.cityName.startsWith(city) || p.cityCode.equals(city);
			if (inCity && (p.name.contains(key) || p.address.contains(key) || p.typeDes.contains(key))) {
				found.add(p);
			}
		}
		return found;
	}

	/** The place closest to the point. */
	public static Place nearest(double lat, double lng) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dLat = p2 - p1;
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
