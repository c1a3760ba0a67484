/*
 * Stand-in for iFlytek MSC's com.iflytek.cloud.InitListener (the SDK is not served here): told when
 * a recognizer is ready, with code 0 for success.
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
