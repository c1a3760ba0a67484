/*
 * Collects free-text feedback and posts it as JSON, with the current user's account id, to the
 * feedback endpoint through NetWorkUtils. onCreate builds the progress dialog before initView
 * wires the back and submit views to the activity's onClick, so the request callbacks find a
 * dialog to show. onClick trims the text, rejects an empty entry and hands the rest to
 * postFeedBack. The callbacks show the dialog on start and dismiss it on success or failure; only
 * success shows a confirmation toast and closes the screen, and onDestroy dismisses and drops the
 * dialog.
 */
package com.zenmelia;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private ImageView image_back;// 返回按钮
	private TextView tv_save;

	private EditText editText;

	private FeedbackActivity context;
	/**
	 * Progress dialog shared by the request callbacks and onDestroy; it is null after destruction,
	 * which is why every use checks it first.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		context = this;
		dialog = MyDialog.getInstance().setMessageProgressDialog(context,
				"正在提交...");

		initView();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 返回按钮
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.editText);

	}

	/**
	 * Any exception while building the JSON or starting the request is printed and swallowed, so
	 * the user sees no message in that case.
	 */
	private void postFeedBack(String feedback) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("feedback", feedback);
			jsonObject.put("accountId",
					BaseApplication.getInstance().getCurrentUserAccountId());

			String url = "http://server.example/app-client/ac-feedback";

			NetWorkUtils.postToService(context, url, jsonObject.toString(),
					null, null, new NetWorkUtils.RequestCallBackListener() {
						@Override
						public void onStart(long totalSize) {
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}

						}

						@Override
						public void onLoading(int progress,
								int percent, long totalSize) {

						}

						@Override
						public void onSuccess(String result) {
							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}

							Tools.Log("NetWorkUtils", "result="
									+ result.toString());
							Tools.ShowToast(context, "您的宝贵意见已经提交了");

							// The screen closes only after a successful post; a failed post leaves
							// the typed text in place so the user can submit again.
							ScreenSwitch.finishNormal(context);
						}

						@Override
						public void onFailure(Exception error, String msg) {
							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}

						@Override
						public void onCancelled(Exception error) {

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.tv_save:
			// trim makes input of only spaces count as empty, so it is rejected below.
			String feedback = editText.getText().toString().trim();
			if (TextUtils.isEmpty(feedback)) {
				Tools.ShowToast(context, "不能提交空的意见");
				// Returning here skips the super.onClick call at the end of the method.
				return;
			}

			postFeedBack(feedback);

			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// Cleared so that callbacks arriving after destruction skip the dialog through their null
		// checks.
		dialog = null;
	}
}
