/*
 * ImageView draws the drawable with its usual scale and matrix into a cached bitmap the size of
 * the view, and onDraw then paints only a centred circle of that bitmap. The bitmap, its canvas
 * and the shader are rebuilt together whenever the view's size changes and are reused otherwise.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar (头像). The image is drawn as usual into an off-screen bitmap, which is then painted
 * through a BitmapShader as a circle. Only software drawing is used, so the view can also be
 * rendered into a bitmap (map marker views).
 */
public class CircleImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;

	public CircleImageView(Context context) {
		super(context);
		// This runs after super, so any scaleType from the layout attributes is replaced, and a
		// non-square image fills the bitmap before the circle crops it.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// The bitmap is reused between frames, so without this clear the transparent parts of a
		// new image would still show the old one.
		mBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(mBitmapCanvas);
		// The radius comes from the smaller side: a 120x80 view gets a circle of radius 40 centred
		// at (60, 40).
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
	}
}
