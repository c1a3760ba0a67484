// Stand-in for the AMap SDK: the settings of AMapLocationClient. Only the interval changes what
// the stand-in does.
package com.amap.api.location;

public class AMapLocationClientOption {

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	long interval = 2000;
	boolean gpsFirst;

	/**
	 * Only stored in this stub; in the AMap SDK the mode chooses how positions are found.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	/** Time between reports, in milliseconds. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	public enum AMapLocationMode {
		Hight_Accuracy
	}
}
