// Stand-in for the AMap SDK: guidance information during navigation. The stand-in never navigates, so
// this is a type only.
package com.amap.api.navi.model;

public class NaviInfo {

	private NaviInfo() {
	}
}
