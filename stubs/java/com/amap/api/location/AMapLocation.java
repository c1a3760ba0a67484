// Stand-in for the AMap SDK: a position report. A Location with AMap's error code (0 = success)
// and error text, and the city, city code and address of the place nearest to it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int errorCode;
	private String errorInfo = "success";
	private String city;
	private String cityCode;
	private String address;

	AMapLocation(Location location) {
		super(location);
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	void setPlace(String city, String cityCode, String address) {
		this.city = city;
		this.cityCode = cityCode;
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#city=" + city
				+ "#cityCode=" + cityCode + "#address=" + address + "#errorCode=" + errorCode
				+ "#errorInfo=" + errorInfo;
	}
}
