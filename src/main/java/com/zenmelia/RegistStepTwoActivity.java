/*
 * Second registration screen: it reads the phone and SMS code passed in by RegistActivity, checks
 * a password typed twice, and posts account, password and code to the registration endpoint. On
 * result code "00", isOk returns phone and password under LOGIN_CODE_RIGIST, which
 * RegistActivity's onActivityResult passes on.
 */
package com.zenmelia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.BaseActivity;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistStepTwoActivity extends BaseActivity
{
	private RegistStepTwoActivity context;
	private EditText editor_0, editor_1;
	private Button btn_ok;
	private ImageView image_back;

	private Dialog dialog;

	private String phone, editorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_step_two);
		context = RegistStepTwoActivity.this;

		phone = getIntent().getExtras().getString("phone", "");
		editorCode = getIntent().getExtras().getString("editorCode", "");
		// The early return skips initView, so no view or listener is bound on a screen that is
		// already closing.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(editorCode))
		{
			Tools.ShowToast(context, "手机号或验证码为空");
			ScreenSwitch.finishNormal(context);
			return;
		}

		dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在提交...");
		initView();
	}

	private void initView()
	{
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		editor_0 = (EditText) findViewById(R.id.editor_0);
		editor_1 = (EditText) findViewById(R.id.editor_1);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

	}

	public void onClick(View view)
	{
		// Unlike RegistActivity, the base handler runs before the switch, so validation returns do
		// not skip it.
		super.onClick(view);
		switch (view.getId())
		{
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_ok:
			try
			{
				// Final because the success callback passes it to isOk.
				final String pwd0 = editor_0.getText().toString().trim();
				String pwd1 = editor_1.getText().toString().trim();
				if (TextUtils.isEmpty(pwd0))
				{
					Tools.ShowToast(context, "请输入密码");
					return;
				}

				// Length is counted after trimming: "12345" fails, and "123456" through "12345678"
				// pass.
				if (pwd0.length() < 6 || pwd0.length() > 8)
				{
					Tools.ShowToast(context, "密码长度6~8");
					return;
				}

				if (!pwd0.equals(pwd1))
				{
					Tools.ShowToast(context, "两次密码不一致");
					return;
				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("account", phone);
				jsonObject.put("passwd", pwd0);
				jsonObject.put("verificationCode", editorCode);
				NetWorkUtils.postToService(context, "https://www.carclient.example/client/ac-reg", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener()
				{
					@Override
					public void onCancelled(Exception arg0)
					{
					}

					@Override
					public void onFailure(Exception arg0, String arg1)
					{
						// A failure only closes the dialog and writes a log entry; no toast is
						// shown.
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						Tools.Log("NetWorkUtils", "e=" + arg0.toString() + ",s=" + arg1);
					}

					@Override
					public void onLoading(int arg0, int arg1, long arg2)
					{
					}

					@Override
					public void onStart(long arg0)
					{
						if (dialog != null && !dialog.isShowing())
							dialog.show();
					}

					@Override
					public void onSuccess(String res)
					{
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						Tools.Log("NetWorkUtils", "result=" + res.toString());
						try
						{
							SimpleArrayMap<String, Object> map = JsonParser.getRegistMessage(res.trim());
							String code = (String) map.get("resultCode");
							String msg = (String) map.get("errorMsg");
							if ("00".equals(code))
							{
								isOk(phone, pwd0);
							}
							else
							{
								Tools.ShowToast(context, msg);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							Tools.ShowToast(context, "服务器数据错误");
						}
					}

				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Tools.ShowToastTemporary(context, "错误=" + e.toString());
			}

			break;
		default:
			break;
		}
	}

	private void isOk(String phone, String passWorld)
	{
		Intent intent = new Intent();
		intent.putExtra("phone", phone);
		intent.putExtra("passWorld", passWorld);
		ScreenSwitch.finishNormal(context, intent, LoginActivity.LOGIN_CODE_RIGIST);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}

}
