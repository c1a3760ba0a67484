/*
 * Stand-in for EaseMob's com.easemob.chat.EMChatManager (the SDK is not served here): only the name
 * of the ordered broadcast that carries a received command message (extra "message", an EMMessage).
 * Nothing here connects anywhere; whoever delivers a command message sends that broadcast.
 */
package com.easemob.chat;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** The action of the ordered broadcast for command messages. */
	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg.com.zenmelia";
	}
}
