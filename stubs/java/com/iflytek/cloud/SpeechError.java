/*
 * Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechError (the SDK is not served here): why a
 * recognition session failed.
 */
package com.iflytek.cloud;

public class SpeechError {

	private final String mDescription;

	public SpeechError(String description) {
		mDescription = description;
	}

	public String getErrorDescription() {
		return mDescription;
	}
}
