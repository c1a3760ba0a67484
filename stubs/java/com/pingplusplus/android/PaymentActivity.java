/*
 * Stand-in for Ping++'s com.pingplusplus.android.PaymentActivity (the SDK and its payment
 * channels are not available here). Started for a result with the charge in the extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE", it finishes at once with RESULT_OK and the
 * extras pay_result, error_msg and extra_msg: the charge is never paid, so pay_result is "fail".
 * Only a test can make one payment come out otherwise, through setNextResultForTest.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	private static String sNextResult;

	/** For tests only: the pay_result of the next payment (e.g. "success"); used once. */
	public static synchronized void setNextResultForTest(String payResult) {
		sNextResult = payResult;
	}

	private static synchronized String takeNextResult() {
		String result = sNextResult;
		sNextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The charge extra is never read, whereas Ping++'s own activity pays the charge through
		// its channel; here only a result is set.
		String result = takeNextResult();
		Intent data = new Intent();
		if (result != null) {
			data.putExtra("pay_result", result);
			data.putExtra("error_msg", "");
			data.putExtra("extra_msg", "");
		} else {
			data.putExtra("pay_result", "fail");
			data.putExtra("error_msg", "未支付");
			data.putExtra("extra_msg", "无支付渠道，订单未支付");
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
