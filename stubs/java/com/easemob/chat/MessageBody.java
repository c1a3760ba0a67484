/*
 * Stand-in for EaseMob's com.easemob.chat.MessageBody (the SDK is not served here): the body of an
 * EMMessage; the app only receives command bodies (CmdMessageBody).
 */
package com.easemob.chat;

public abstract class MessageBody {
}
