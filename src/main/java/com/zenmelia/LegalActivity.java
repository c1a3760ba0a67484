/*
 * Asks the user to confirm binding the app account to a device identified by the imei and mac
 * extras of the launching Intent. The two buttons are wired only when both extras are non-empty:
 * the left one posts the bind request, the right one just closes the screen. The request sends the
 * account id, this phone's own IMEI from Tools.getImei and the mac extra as JSON, shows the
 * progress dialog while it runs, and hides it on success or failure.
 */
package com.zenmelia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;

import org.json.JSONObject;

/**
 * 提示绑定车机
 */
public class LegalActivity extends BaseActivity {
	private static final String TAG = "LegalActivity";
	
	private LegalActivity context;
	private Dialog dialog;
	private TextView dialog_left,dialog_right;
	private String imei;
	private String mac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal);
		context = this;
		// Created once here; the request's onStart shows it only if it is not already showing.
		dialog = MyDialog.getInstance().setMessageProgressDialog(context,"正在绑定...");
		
		// getExtras() must be non-null, so the launching Intent has to carry extras; missing keys
		// read as empty strings.
		imei = this.getIntent().getExtras().getString("imei","");
		mac = this.getIntent().getExtras().getString("mac","");
		
		// With either value empty, the buttons get no listeners and tapping them does nothing.
		if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(mac)) {
			initView();
		}
	}

	private void initView() {
		dialog_left = (TextView) findViewById(R.id.dialog_left);
		dialog_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// JSON building can throw; the exception is only printed and no request is
					// sent.
					postToService();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		dialog_right = (TextView) findViewById(R.id.dialog_right);
		dialog_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenSwitch.finishNormal(context);
			}
		});
	}
	
	/**
	 * 绑定车机
	 */
	private void postToService() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("accountId",BaseApplication.user.getAccountId());
		// clientId comes from the phone itself, not from the imei extra, which only gates
		// initView.
		jsonObject.put("clientId",Tools.getImei(context));
		jsonObject.put("deviceId",mac);
		NetWorkUtils.postToService(context,"https://www.carlink.example/app-client/ac-c-d",jsonObject.toString(),null,null, new NetWorkUtils.RequestCallBackListener() {
			@Override
			public void onCancelled(Exception error) {}
			@Override
			public void onStart(long count) {
				if(dialog != null && !dialog.isShowing()){
					dialog.show();
				}
			}
			@Override
			public void onLoading(int total, int current, long count) {}
			@Override
			public void onSuccess(String result) {
				LogUtils.v(TAG, "postToService() onSuccess() result = "+result);
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				try {
					SimpleArrayMap<String, Object> dataMap = JsonParser.getBindingCarMessage(result.trim());
					String resultCode = (String) dataMap.get("resultCode");
					String errorMsg = (String) dataMap.get("errorMsg");
					// Only resultCode "00" counts as bound: the user is flagged "1" and the screen
					// closes with BindingCourseActivity's finishCode. Any other code shows errorMsg and
					// closes without that result. A parse error shows a toast and leaves the screen open.
					if ("00".equals(resultCode)) {
					    BaseApplication.user.setIsBinding("1");
					    ScreenSwitch.finishNormal(context, null, BindingCourseActivity.finishCode);
					} else {
					    ToastUtils.showShort(context, errorMsg);
					    ScreenSwitch.finishNormal(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showShort(context, "服务器数据错误");
				}
			}
			@Override
			public void onFailure(Exception e,String msg) {
				LogUtils.v(TAG, "postToService() onFailure() e = "+e.toString()+" s = "+msg);
				// A failed request only hides the dialog; the screen stays open for another
				// attempt.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finishCode result without data from a screen opened here is forwarded as this screen's
		// own finishCode result.
		if (BindingCourseActivity.finishCode == resultCode) {
			if (data == null) {
				ScreenSwitch.finishNormal(context, null, BindingCourseActivity.finishCode);
			}
		}
	}
}
