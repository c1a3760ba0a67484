/*
 * Stand-in for EaseMob's com.easemob.chat.EMMessage (the SDK is not served here): a received
 * message, handed to the app's receiver as the Parcelable extra "message". It carries the sender,
 * a body (here a CmdMessageBody) and string or int attributes.
 */
package com.easemob.chat;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class EMMessage implements Parcelable {

	private final String mFrom;
	private final MessageBody mBody;
	private final Bundle mAttributes;

	public EMMessage(String from, MessageBody body) {
		this(from, body, new Bundle());
	}

	private EMMessage(String from, MessageBody body, Bundle attributes) {
		mFrom = from;
		mBody = body;
		mAttributes = attributes;
	}

	public String getFrom() {
		return mFrom;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void setAttribute(String name, int value) {
		mAttributes.putInt(name, value);
	}

	public void setAttribute(String name, String value) {
		mAttributes.putString(name, value);
	}

	public int getIntAttribute(String name, int defaultValue) {
		return mAttributes.getInt(name, defaultValue);
	}

	public String getStringAttribute(String name, String defaultValue) {
		return mAttributes.getString(name, defaultValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFrom);
		// Only command bodies exist here: the action, or null for no body.
		dest.writeString(mBody instanceof CmdMessageBody ? ((CmdMessageBody) mBody).action : null);
		dest.writeBundle(mAttributes);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			String from = source.readString();
			String action = source.readString();
			Bundle attributes = source.readBundle(EMMessage.class.getClassLoader());
			return new EMMessage(from, action != null ? new CmdMessageBody(action) : null, attributes);
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
