// Stand-in for the AMap SDK: receives the reports of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
