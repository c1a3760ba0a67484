/*
 * Starts the service through Tools.startService with the "TICK" argument on every alarm broadcast.
 * The receiver keeps no state between broadcasts.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.Tools;

/**
 * 定时(每5分钟)唤醒推送服务, 保持连接
 */
public class DDPushTickAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Tools.startService(context, "TICK");
	}
}
