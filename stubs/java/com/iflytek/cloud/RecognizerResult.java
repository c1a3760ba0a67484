/*
 * Stand-in for iFlytek MSC's com.iflytek.cloud.RecognizerResult (the SDK is not served here): one
 * dictation result as its JSON text.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String mResultString;

	public RecognizerResult(String resultString) {
		mResultString = resultString;
	}

	public String getResultString() {
		return mResultString;
	}
}
