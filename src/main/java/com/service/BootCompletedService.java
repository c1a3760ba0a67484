/*
 * Starts the push service through DDPushStart and then stops itself at once.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 开机后启动推送服务
 */
public class BootCompletedService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DDPushStart.start(this);
		stopSelf();
		// If the process is killed, the system does not recreate this service.
		return START_NOT_STICKY;
	}
}
