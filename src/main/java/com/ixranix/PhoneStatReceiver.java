/*
 * Each broadcast first resets the push service. An outgoing call then clears the incoming flag and
 * logs the number, while any other broadcast reads the current call state to log or toast the
 * ringing, answered and hung-up stages of an incoming call.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.utils.Tools;

/**
 * 接听电话的广播
 */
public class PhoneStatReceiver extends BroadcastReceiver {

    /**
     * Static, so the flag and number carry over between broadcasts. Ringing sets them, an outgoing
     * call clears the flag, and the offhook and idle cases report only while it is set.
     */
    private static boolean incomingFlag = false;
    private static String incoming_number = "";
    private static final String TAG = "PhoneStatReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Tools.startService(context, "RESET");
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            incomingFlag = false;
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            Log.i(TAG, "call OUT:" + phoneNumber);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingFlag = true;// 标识当前是来电
                    incoming_number = intent.getStringExtra("incoming_number");
                    Tools.Log(TAG, "有电话介入=" + incoming_number);
                    Tools.ShowToastTemporary(context, "有电话介入=" + incoming_number);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (incomingFlag) {
                        Tools.Log(TAG, "正在通话=" + incoming_number);

                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle also follows an outgoing call. The flag is false then, so no hang-up
                    // toast appears.
                    if (incomingFlag) {
                        Tools.ShowToastTemporary(context, "挂断电话");
                        Tools.Log(TAG, "挂断电话");
                    }
                    break;
            }
        }


    }

}
