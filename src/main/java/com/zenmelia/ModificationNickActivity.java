/*
 * Lets the user edit their nickname. onCreate reads the current nick from the intent, prepares a
 * progress dialog and fills the edit box. Save trims the text, rejects an empty value with a
 * toast, and posts the new nick with the account id. The callback shows the dialog on start and
 * hides it on success or failure. Result code "00" finishes the screen with the new nick; any
 * other code shows the server's message.
 */
package com.zenmelia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户昵称
 */
public class ModificationNickActivity extends BaseActivity {
	private ModificationNickActivity context;
	private ImageView image_back;
	private TextView tv_save;
	private EditText edit_nick;
	private String oldNick;
	/**
	 * Shown in onStart and dismissed on success, on failure and in onDestroy; set to null there,
	 * and every callback checks for null first.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_nick);
		context = this;
		// Requires extras on the intent; a missing nick falls back to an empty string.
		oldNick = getIntent().getExtras().getString("nick", "");
		dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在提交...");
		initView();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);

		edit_nick = (EditText) findViewById(R.id.edit_nick);
		edit_nick.setText(oldNick);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:// 返回
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.tv_save:
			// Trimming means a nick of only spaces counts as empty, and no surrounding spaces are
			// sent.
			final String nick = edit_nick.getText().toString().trim();
			if (TextUtils.isEmpty(nick)) {
				Tools.ShowToast(context, "昵称不能为空！");
				// Returning here skips the super.onClick call at the end.
				return;
			}

			postNickName(nick);
			break;

		default:
			break;
		}

		// Every other path passes the click on to BaseActivity after handling it.
		super.onClick(v);
	}

	private void postNickName(final String nick) {
		try {
			JSONObject json = new JSONObject();
			json.put("nickName", nick);
			json.put("accountId", BaseApplication.getInstance()
					.getCurrentUser());
			NetWorkUtils.postToService(context,
					"http://www.tripclient.example/trip-client/ac-m", json.toString(),
					null, null, new NetWorkUtils.RequestCallBackListener() {

						@Override
						public void onSuccess(String result) {
							// 取消加載框
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								SimpleArrayMap<String, Object> map = JsonParser
										.getModifyNickName(result.trim());
								String resultCode = (String) map.get("resultCode");
								String errorMsg = (String) map.get("errorMsg");
								if ("00"
										.equals(resultCode)) {// 请求成功
									isOk(nick);
								} else {
									Tools.ShowToast(context, errorMsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onStart(long totalSize) {
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}
						}

						@Override
						public void onLoading(int progress, int speed,
								long countLength) {
						}

						@Override
						public void onFailure(Exception e, String strMsg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onCancelled(Exception e) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改成功
	 */
	private void isOk(String nick) {
		Intent intent = new Intent();
		intent.putExtra("nick", nick);
		// Finishes with result code 4096 and the new nick under the key "nick".
		ScreenSwitch.finishNormal(context, intent,
				4096);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
