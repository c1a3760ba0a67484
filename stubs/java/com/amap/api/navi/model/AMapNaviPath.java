// Stand-in for the AMap SDK: a calculated driving route: its points (joined by straight
// segments), length in metres, time in seconds and toll in yuan.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {

	private final List<NaviLatLng> coordList;
	private final int allLength;
	private final int allTime;
	private final int tollCost;

	public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime, int tollCost) {
		this.coordList = coordList;
		this.allLength = allLength;
		this.allTime = allTime;
		this.tollCost = tollCost;
	}

	public List<NaviLatLng> getCoordList() {
		return coordList;
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}

	public int getTollCost() {
		return tollCost;
	}
}
