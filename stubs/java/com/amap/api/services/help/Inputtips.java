// Stand-in for the AMap SDK: input tips from the stand-in's place list (PlaceList), answered on
// the main looper with rCode 0; no network is used.
package com.amap.api.services.help;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceList;

public class Inputtips {

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	/** Tips for the places matching the keyword in the city (name or city code, "" = any). */
	public void requestInputtips(String keyword, String city) throws AMapException {
		// This stub never throws AMapException, unlike AMap, which throws it when the request
		// fails.
		final List<Tip> tips = new ArrayList<Tip>();
		for (PlaceList.Place place : PlaceList.search(keyword, city)) {
			tips.add(new Tip(place.name, place.cityName + place.adName));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}
}
