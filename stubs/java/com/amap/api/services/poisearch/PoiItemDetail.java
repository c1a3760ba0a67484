// Stand-in for the AMap SDK: the details of one place. The stand-in never looks details up, so
// onPoiItemDetailSearched is never called and this is a type only.
package com.amap.api.services.poisearch;

public class PoiItemDetail {

	private PoiItemDetail() {
	}
}
