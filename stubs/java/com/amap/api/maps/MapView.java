// Stand-in for the AMap SDK: the map view. A plain FrameLayout with a flat background; its AMap
// keeps the map state. Once attached it reports the map loaded (posted to the main looper), and
// a tap on it goes to the map's marker-click or map-click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public class MapView extends FrameLayout {

	private final AMap map = new AMap(this);
	private boolean loaded;
	private boolean destroyed;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		BitmapDescriptorFactory.init(context.getApplicationContext());
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; in the AMap SDK the map must be created here before it is used, and
	 * onResume, onPause and onSaveInstanceState drive its drawing and saved state.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Turns off the map's location source and drops its markers. */
	public void onDestroy() {
		destroyed = true;
		map.destroy();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!loaded && !destroyed) {
					loaded = true;
					map.onLoaded();
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.onTap(event.getX(), event.getY());
		}
		return true;
	}
}
