// Stand-in for the AMap SDK: makes marker icons from a resource, a Bitmap or a View.
// Resources are read through the application context that MapView hands over when it is built.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BitmapDescriptorFactory {

	private static Context context;

	private BitmapDescriptorFactory() {
	}

	/** Called by MapView: the context fromResource reads resources from. */
	public static void init(Context appContext) {
		context = appContext;
	}

	public static BitmapDescriptor fromResource(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			Drawable drawable = context.getResources().getDrawable(resId);
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	/** Measures and lays out the view at its own size, then draws it into a bitmap. */
	public static BitmapDescriptor fromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
