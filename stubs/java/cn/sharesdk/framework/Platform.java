/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (the SDK is not served here). A share is
 * recorded in ShareSDK's share log instead of being sent to the platform's app or server, and then
 * reported as complete to the listener on the main looper.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	/** Share types for ShareParams.setShareType; the app passes 4 for a web page. */
	public static final int SHARE_IMAGE = 2;

	/** The action code reported to the listener for a share. */
	public static final int ACTION_SHARE = 9;

	private final String mName;
	private PlatformActionListener mListener;

	protected Platform(String name) {
		mName = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/**
	 * This stub only ever calls onComplete, with an empty result map; ShareSDK calls onError or
	 * onCancel when a share fails or is cancelled.
	 */
	public void share(ShareParams params) {
		HashMap<String, Object> record = new HashMap<String, Object>(params.toMap());
		record.put("platform", mName);
		ShareSDK.record(record);
		final PlatformActionListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	@Override
	public String toString() {
		return mName;
	}

	/** What to share; each platform class has its own subclass. */
	public static class ShareParams {

		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setImageData(Bitmap imageData) {
			mParams.put("imageData", imageData);
		}

		public void setImagePath(String imagePath) {
			mParams.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public HashMap<String, Object> toMap() {
			return mParams;
		}
	}
}
