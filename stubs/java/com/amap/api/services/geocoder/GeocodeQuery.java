// Stand-in for the AMap SDK: a geocode request (place name or address, in a city).
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	final String locationName;
	final String city;

	/** city: a city name or city code; "" or null means any. */
	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
