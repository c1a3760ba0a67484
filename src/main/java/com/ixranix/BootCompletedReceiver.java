/*
 * Starts BootCompletedService on any broadcast it receives, without checking the intent's action,
 * and then calls Tools.startService with "TICK".
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.service.BootCompletedService;
import com.utils.Tools;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override

	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, BootCompletedService.class);
		context.startService(serviceIntent);
		
		Tools.startService(context,"TICK");

	}
}
