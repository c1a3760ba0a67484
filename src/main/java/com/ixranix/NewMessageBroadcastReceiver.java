/*
 * Handles chat command broadcasts: it stops the ordered broadcast, reads the command message, and
 * passes its action, uri attribute and time to every non-null listener in
 * BaseApplication.messages, but only if the message is at most a minute old.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.base.BaseApplication;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;

/*
 * 环信消息广播
 */
public class NewMessageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// This runs before parsing, so later receivers miss the broadcast even when parsing
			// then throws.
			abortBroadcast(); // 终止广播

			touChuanWay(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void touChuanWay(Context context, Intent intent) {
		String action = "";

		intent.getStringExtra("msgid");
		EMMessage message = intent.getParcelableExtra("message");

		message.getFrom();

		// 透传消息内容
		CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
		action = cmdMsgBody.action;// 获取自定义action

		// 解析message属性
		int uri = message.getIntAttribute("uri", 0);
		// A missing time attribute gives 0, so such a message always counts as expired.
		long time = Long.valueOf(message.getStringAttribute("time", "0"));

		if (System.currentTimeMillis() - time > 1000 * 60) { // 仅1分钟内有效
			return;
		}

		if (!TextUtils.isEmpty(action)) { // action 非空
			for (BaseApplication.MessageAccepteListener messageAccepteListener : BaseApplication.messages) {
				if (messageAccepteListener != null)
					messageAccepteListener.accepteMessage(uri, time, action);
			}
		}
	}

}
