/*
 * Receives whatever broadcast is routed to it and only logs the intent at error level, tagged with
 * the full class name.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver
{

	private final String TAG = getClass().getName();

	public void onReceive(Context content, Intent intent)
	{
		Log.e(TAG, "intent:" + intent);
	}
}
