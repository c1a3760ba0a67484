// Stand-in for the AMap SDK: guidance information during navigation (newer form). The stand-in never navigates, so
// this is a type only.
package com.amap.api.navi.model;

public class AMapNaviInfo {

	private AMapNaviInfo() {
	}
}
