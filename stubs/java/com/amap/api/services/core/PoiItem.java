// Stand-in for the AMap SDK: one place found by a search (from PlaceList).
package com.amap.api.services.core;

public class PoiItem {

	private final String poiId;
	private final String title;
	private final String snippet;
	private final String adName;
	private final String cityName;
	private final String typeDes;
	private final LatLonPoint latLonPoint;

	PoiItem(String poiId, String title, String snippet, String adName, String cityName,
			String typeDes, LatLonPoint latLonPoint) {
		this.poiId = poiId;
		this.title = title;
		this.snippet = snippet;
		this.adName = adName;
		this.cityName = cityName;
		this.typeDes = typeDes;
		this.latLonPoint = latLonPoint;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getTitle() {
		return title;
	}

	/** The street address. */
	public String getSnippet() {
		return snippet;
	}

	/** The district. */
	public String getAdName() {
		return adName;
	}

	public String getCityName() {
		return cityName;
	}

	/** Direction from a search centre; keyword searches have none, so it is empty. */
	public String getDirection() {
		return "";
	}

	public String getTypeDes() {
		return typeDes;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	@Override
	public String toString() {
		return title;
	}
}
