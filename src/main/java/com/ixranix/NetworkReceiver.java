package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.base.BaseApplication;
import com.base.Constants;
import com.bean.User;
import com.model.LoginModel;
import com.service.DDPushService;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.LogUtils;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.utils.Utils;

/**
 * 监听网络连接变化的广播接收器：<br>
 * 在监听到网络可用的时候，再一次启动推送服务
 */
public class NetworkReceiver extends BroadcastReceiver {
	private static final String TAG = NetworkReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.v(TAG, "网络变化");
		// Connectivity changes get full handling; any other action only restarts DDPushService,
		// and only when a network is available.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			boolean isNetwork = Tools.hasNetwork(context);
			if (isNetwork) {
				// 重置推送服务
				Tools.startService(context, "RESET");
				Utils.upDataChannelID(context);
				if (Tools.hasWifi(context)) {
					LogUtils.v(TAG, "网络变化>有网wifi");

				} else {
					LogUtils.v(TAG, "网络变化>有网4G");
					
				}
				// 未登录时自动登录
				if (BaseApplication.user == null)
					login(context);
			} else {
				LogUtils.v(TAG, "网络变化>没有网");
				// Cleared every time connectivity is lost.
				BaseApplication.upDataPushIdSucceed = false;
			}
		} else {
			boolean isNetwork = Tools.hasNetwork(context);
			if (isNetwork) {
				Intent it = new Intent(context, DDPushService.class);
				it.putExtra("CMD", "start_service");
				// The start command is passed in the "CMD" extra as "start_service".
				context.startService(it);
			}
		}
	}

	/**
	 * 自动登录
	 */
	private void login(Context context) {
		boolean is_logined = UtilSharedPreference.getBooleanValue(context,
				"is_logined");
		// Runs only after an earlier login was recorded and both stored account and password are
		// non-empty; otherwise nothing is requested.
		if (is_logined) {
			String account = UtilSharedPreference.getStringValue(context,
					"account");
			String passwd = UtilSharedPreference.getStringValue(context,
					"password");
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(passwd)) {

				// Set before the request is sent, so a later connectivity broadcast sees a
				// non-null user and starts no second login, unless getUser returned null. A
				// failed or rejected login clears it again.
				BaseApplication.user = UtilSharedPreference
						.getUser(context);
				NetworkReceiverLoginModel networkReceiverLoginModel = new NetworkReceiverLoginModel(
						context);
				networkReceiverLoginModel.requestData(account, passwd);
			}
		}
	}

	private class NetworkReceiverLoginModel extends LoginModel {

		public NetworkReceiverLoginModel(Context context) {
			super(context);
		}

		@Override
		public void onRequestStart() {

		}

		@Override
		public void response(HttpJsonObjectParseResult<User> result) {
			// A null result is ignored. Only a non-success result code shows its message. The
			// start callback does nothing.
			if (result != null) {
				String result_msg = result.getErrorMsg();
				if (!Constants.REQUEST_SUCCESS_CODE.equals(result
						.getResultCode())) {
					// Rejected: the user set before the request is taken back, so the app is not
					// logged in and the next connectivity change tries again.
					BaseApplication.user = null;
					ToastUtils.showShort(mContext, result_msg);
				}
			}
		}

		@Override
		public void onRequestFailed(Exception e) {
			BaseApplication.user = null;
		}

	}

}
