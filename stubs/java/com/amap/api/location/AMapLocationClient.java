// Stand-in for the AMap SDK: the location client. After startLocation it reports, right away and
// then every option interval (on the main looper), the position Android's LocationManager last
// knows (GPS, then network, then passive provider), with the city, city code and address of the
// nearest place of the stand-in's place list; with no position, errorCode 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

public class AMapLocationClient {

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
			if (started) {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			for (int i = 0; i < PROVIDERS.length && fix == null; i++) {
				fix = manager.getLastKnownLocation(PROVIDERS[i]);
			}
		} catch (SecurityException e) {
			return new AMapLocation(12, "缺少定位权限");
		}
		if (fix == null) {
			return new AMapLocation(12, "定位失败,无法获取当前位置");
		}
		AMapLocation location = new AMapLocation(fix);
		PlaceList.Place place = PlaceList.nearest(fix.getLatitude(), fix.getLongitude());
		if (place != null) {
			location.setPlace(place.cityName, place.cityCode, place.formatAddress());
		}
		return location;
	}
}
