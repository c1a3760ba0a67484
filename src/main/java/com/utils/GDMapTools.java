/*
 * Copies a search-result point's latitude and longitude into a map LatLng. A null point throws
 * NullPointerException.
 */
package com.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图工具
 */
public class GDMapTools {

	/** 搜索结果的坐标转成地图坐标 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
