// Stand-in for the AMap SDK: a position during navigation. The stand-in never navigates, so
// this is a type only.
package com.amap.api.navi.model;

public class AMapNaviLocation {

	private AMapNaviLocation() {
	}
}
