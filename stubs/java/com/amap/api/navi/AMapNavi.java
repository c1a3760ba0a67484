// Stand-in for the AMap SDK: driving route planning. A route is the straight segments from the
// start through the way points to the end; its time comes from a set speed per strategy, and
// its toll from a set rate per km unless the strategy avoids tolls. The result is reported on
// the main looper; no network is used.
package com.amap.api.navi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class AMapNavi {

	public static final int DrivingDefault = 0;
	public static final int DrivingSaveMoney = 1;
	public static final int DrivingShortDistance = 2;
	public static final int DrivingNoExpressways = 3;
	public static final int DrivingFastestTime = 4;
	public static final int DrivingAvoidCongestion = 5;

	/** Reported by onCalculateRouteFailure when the start or the end is missing. */
	private static final int ERROR_NO_POINT = 2;
	/** Toll in yuan per km on routes that may use toll roads. */
	private static final double TOLL_PER_KM = 0.5;

	private static AMapNavi instance;

	private AMapNaviListener listener;
	private AMapNaviPath naviPath;

	private AMapNavi() {
	}

	/**
	 * The context is not used in this stub, unlike AMap, which needs it to set up navigation.
	 */
	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/** The last calculated route, or null. */
	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		final AMapNaviPath path;
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			path = null;
		} else {
			List<NaviLatLng> points = new ArrayList<NaviLatLng>();
			points.add(from.get(0));
			if (wayPoints != null) {
				points.addAll(wayPoints);
			}
			points.add(to.get(0));
			double length = 0;
			for (int i = 1; i < points.size(); i++) {
				length += AMapUtils.calculateLineDistance(toLatLng(points.get(i - 1)), toLatLng(points.get(i)));
			}
			int time = (int) Math.round(length / (speedKmh(strategy) / 3.6));
			boolean tolls = strategy != DrivingSaveMoney && strategy != DrivingNoExpressways;
			int toll = tolls ? (int) (length / 1000 * TOLL_PER_KM) : 0;
			path = new AMapNaviPath(points, (int) Math.round(length), time, toll);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				naviPath = path;
				if (listener == null) {
					return;
				}
				if (path != null) {
					listener.onCalculateRouteSuccess();
				} else {
					listener.onCalculateRouteFailure(ERROR_NO_POINT);
				}
			}
		});
		return true;
	}

	/** Drops the listener and the route; the next getInstance makes a new navigator. */
	public void destroy() {
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
			}
		}
		listener = null;
		naviPath = null;
	}

	private static double speedKmh(int strategy) {
		switch (strategy) {
		case DrivingFastestTime:
			return 50;
		case DrivingAvoidCongestion:
			return 45;
		case DrivingNoExpressways:
			return 30;
		case DrivingSaveMoney:
		case DrivingShortDistance:
			return 35;
		default:
			return 40;
		}
	}

	private static LatLng toLatLng(NaviLatLng point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
