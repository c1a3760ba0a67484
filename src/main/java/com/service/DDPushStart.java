/*
 * Entry points that start the push service and send a custom 0x20 message to another device. start
 * delivers a RESET command so the service connects its client. sendMessage pushes from a new
 * thread through the DDPush app-server port and reports the outcome by starting the service again
 * with a TOAST command, so the text is shown by the service.
 */
package com.service;

import android.content.Context;
import android.content.Intent;

import com.base.Urls;

import org.ddpush.im.v1.client.appserver.Pusher;

public class DDPushStart {
	/**
	 * Port the device client connects to; sending uses 9999 instead.
	 */
	public final static int ddpush_port = 9966;
	public static void start(Context context){
		Intent srv = new Intent(context, DDPushService.class);
		srv.putExtra("CMD", "RESET");
		context.startService(srv);
	}
	
	public static void sendMessage(Context context, String uuid, String msg) throws Exception{
		// The target uuid is hashed with the same MD5 helper the service uses for its own IMEI, so
		// a raw IMEI addresses that device.
		Thread task = new Thread(new send0x20Task(context, Urls.DDpush_ip, 9999, DDPushUtil.md5Byte(uuid), msg.getBytes("UTF-8")));
		task.start();
	}
	
	static class send0x20Task implements Runnable{
		private byte[] uuid;
		private byte[] msg;
		private String serverIp;
		private int port;
		private Context context;
		
		
		
		public send0x20Task(Context context, String serverIp, int port, byte[] uuid, byte[] msg) {
			super();
			this.context = context;
			this.serverIp = serverIp;
			this.port = port;
			this.uuid = uuid;
			this.msg = msg;
		}

		@Override
		public void run() {
			Pusher pusher = null;
			Intent intent = new Intent(context, DDPushService.class);
			intent.putExtra("CMD", "TOAST");
			try {
				// 5000 is the Pusher's timeout argument.
				pusher = new Pusher(serverIp, port, 5000);
				boolean flag = pusher.push0x20Message(uuid, msg);
				// A false result means the server rejected the message, reported as a format
				// error.
				if(flag){
					intent.putExtra("TEXT", "自定义信息发送成功");
				}else{
					intent.putExtra("TEXT", "发送失败！格式有误");
				}
			} catch (Exception e) {
				e.printStackTrace();
				intent.putExtra("TEXT", "发送失败！" + e.getMessage());
			}finally{
				// The pusher is closed even after a failed push; close errors are ignored so the
				// result toast is still sent.
				if(pusher != null){
					try {
						pusher.close();
					} catch (Exception e2) {
					
					}
				}
			}
			
			// Runs on the worker thread; startService hands the TOAST command to the service's
			// main thread for display.
			context.startService(intent);
		}
	}
	
}
