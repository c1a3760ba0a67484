/*
 * Stand-in for GeTui's com.igexin.sdk.PushManager (the SDK is not served here). Receipts for
 * delivered pushes are kept in a list (getFeedbacks: "taskid,messageid,actionId" each) instead of
 * being sent to the push service.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	private static final PushManager sInstance = new PushManager();

	private final List<String> mFeedbacks = new ArrayList<String>();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return sInstance;
	}

	/** Records the receipt for one delivered message; true when it is recorded. */
	public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
		mFeedbacks.add(taskid + "," + messageid + "," + actionId);
		return true;
	}

	public synchronized List<String> getFeedbacks() {
		return new ArrayList<String>(mFeedbacks);
	}
}
