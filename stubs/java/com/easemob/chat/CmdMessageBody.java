/*
 * Stand-in for EaseMob's com.easemob.chat.CmdMessageBody (the SDK is not served here): the body of
 * a command (pass-through) message, whose action the app reads.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
