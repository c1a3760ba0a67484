/*
 * Binds a device to the signed-in account by its typed serial number. onClick trims the serial,
 * rejects an empty one and passes it to postToService, which posts the account id, the handset id
 * from Tools.getImei and the serial as deviceId. A "00" reply stores the serial under "deviceId"
 * in shared preferences, marks the in-memory user as bound with "1" and finishes with
 * BindingCourseActivity.finishCode. Any other reply or a parse error shows a toast, and a network
 * failure shows the message NetWorkUtils supplies. The progress dialog spans the request and is
 * dismissed in every completed case and in onDestroy.
 */
package com.zenmelia;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

import org.json.JSONObject;

/**
 * 手动绑定设备
 * 
 * 
 */
public class HandBingActivity extends BaseActivity {

	private ImageView image_back;// 返回按钮
	private Button btn_ok;// 确认按钮
	private EditText edit_num;// 设备序列号

	private HandBingActivity context;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_bing);
		context = this;
		dialog = MyDialog.getInstance().setMessageProgressDialog(context,
				"正在绑定...");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 返回按钮
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		edit_num = (EditText) findViewById(R.id.edit_num);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_ok:
			// final because the success callback saves this same value as the bound deviceId.
			final String num = edit_num.getText().toString().trim();
			if (TextUtils.isEmpty(num)) {
				Tools.ShowToast(context, "序列号不能为空!");
				return;
			}

			try {
				postToService(num);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * 提交请求 判断绑定是否成功
	 */
	private void postToService(final String num) throws Exception {
		JSONObject jsonObject = new JSONObject();
		// Reads BaseApplication.user directly, so a signed-in user must exist before this screen
		// sends the request.
		jsonObject.put("accountId", BaseApplication.user.getAccountId());
		jsonObject.put("clientId", Tools.getImei(context));
		jsonObject.put("deviceId", num);
		String url = "http://app.example/app-client/ac-c-d";

		NetWorkUtils.postToService(context, url, jsonObject.toString(), null,
				null, new NetWorkUtils.RequestCallBackListener() {
					@Override
					public void onStart(long totalSize) {
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}

					}

					@Override
					public void onLoading(int progress, int percent,
							long totalSize) {

					}

					@Override
					public void onSuccess(String result) {
						Log.e("", "" + result);
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						try {
							// Any exception here, including a ClassCastException from casting the
							// Object-valued map entries, ends in the catch below with a generic
							// toast.
							SimpleArrayMap<String, Object> simpleArrayMap = JsonParser
									.getBindingCarMessage(result.trim());
							String resultCode = (String) simpleArrayMap
									.get("resultCode");
							String errorMsg = (String) simpleArrayMap
									.get("errorMsg");
							if ("00".equals(resultCode)) {
								// The preference and the user flag are both updated before the
								// screen finishes, so they are already in place when finishCode is
								// delivered.
								UtilSharedPreference.saveString(context,
										"deviceId", num);
								BaseApplication.user.setIsBinding("1");

								ScreenSwitch
										.finishNormal(
												context,
												null,
												BindingCourseActivity.finishCode);
							} else {
								Tools.ShowToast(context, errorMsg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							Tools.ShowToast(context, "服务器数据错误");
						}
					}

					@Override
					public void onFailure(Exception error, String msg) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						// Unlike the other screens, a network failure here is reported with the
						// message passed to the callback.
						Tools.ShowToast(context, msg);
					}

					@Override
					public void onCancelled(Exception error) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// Cleared so late callbacks skip the dialog through their null checks.
		dialog = null;
	}
}
