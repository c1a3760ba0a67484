/*
 * First registration screen: it checks the typed phone number, asks the server to send an SMS
 * code, runs a 60-second resend countdown on the code button, and passes phone and code to
 * RegistStepTwoActivity. checkNumberIsRegist posts the number, and on result code "00" it starts
 * countDownVerificationCode and sets isGetCode, which the next button requires. One progress
 * dialog is shown and hidden by the request callbacks, and the back key checks it to choose
 * between cancelling the request held in post and leaving. When the second step comes back with
 * the LOGIN_CODE_RIGIST result, onActivityResult passes phone and password on in the same way.
 */
package com.zenmelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.yolanda.nohttp.Request;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 注册一
 */
public class RegistActivity extends BaseActivity
{
	private RegistActivity context;
	private EditText editor_phone, editor_code;
	private Button btn_code, btn_next;
	private ImageView image_back;

	/**
	 * Seconds left on the resend countdown; countDownVerificationCode sets it to 60 and the
	 * runnable lowers it once per second.
	 */
	private int time = 0;
	/**
	 * Posts the countdown ticks; holding the activity only weakly keeps a pending message from
	 * keeping a destroyed screen alive.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * Non-null only while a countdown is running; the code button checks it so no second request
	 * starts mid-countdown.
	 */
	private Runnable runnable;

	/**
	 * Set only after a request returns "00" and never cleared in this class, so one success
	 * unlocks the next button for the rest of the screen's life.
	 */
	private boolean isGetCode = false;

	private long exitTime = 0;
	private Dialog dialog;
	/**
	 * Latest SMS request, kept so the back key can cancel it while the dialog is showing.
	 */
	private Request<String> post;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist);

		context = RegistActivity.this;

		dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在加载...");

		initView();
	}

	private void initView()
	{
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		editor_phone = (EditText) findViewById(R.id.editor_phone);
		editor_code = (EditText) findViewById(R.id.editor_code);

		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_code:
			try
			{
				// A countdown still in progress means a code was just sent, so the tap is ignored.
				if (runnable == null)
					checkNumberIsRegist();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			break;
		case R.id.btn_next:
			String phone = editor_phone.getText().toString().trim();
			String code = editor_code.getText().toString().trim();
			// isNumOk shows its own toast on failure, so this branch only returns.
			if (isNumOk(phone))
			{
				if (!isGetCode)
				{
					Tools.ShowToast(context, "请先获取验证码！");
					return;
				}

				if (TextUtils.isEmpty(code))
				{
					Tools.ShowToast(context, "请输入验证码");
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("phone", phone);
				bundle.putString("editorCode", code);
				ScreenSwitch.startActivity(context, RegistStepTwoActivity.class, bundle);
			}
			else
			{
				return;
			}

			break;

		default:
			break;
		}
		// The early returns in the next-button branch skip this call.
		super.onClick(view);

	}

	private void isOk(String phone, String passWorld)
	{
		Intent intent = new Intent();
		intent.putExtra("phone", phone);
		intent.putExtra("passWorld", passWorld);
		ScreenSwitch.finishNormal(context, intent, LoginActivity.LOGIN_CODE_RIGIST);
	}

	/**
	 * Validates the number, then posts it as {"account": phone}; the callbacks drive the dialog
	 * and, on "00", the countdown. Any JSON or network setup exception goes up to onClick, which
	 * prints it.
	 */
	private void checkNumberIsRegist() throws Exception
	{
		String phone = editor_phone.getText().toString().trim();
		if (!isNumOk(phone))
			return;

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("account", phone);
		post = NetWorkUtils.postToService(context, "http://www.carclient.example/client/ac-reg-sms", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener()
		{
			@Override
			public void onCancelled(Exception arg0)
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
				Log.d("debuguser", "result = " + res);
				try
				{
					SimpleArrayMap<String, String> map = JsonParser.getVersionCode(res.trim());
					String code = map.get("resultCode");
					String msg = map.get("errorMsg");
					// "00" is the success code; "601" gets its own fixed toast, and any other code
					// shows the server's errorMsg.
					if ("00".equals(code))
					{
						countDownVerificationCode();
						isGetCode = true;
					}
					else if ("601".equals(code))
					{
						Tools.ShowToast(context, "号码已被注册...");
					}
					else
					{
						Tools.ShowToast(context, msg);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Tools.ShowToast(context, "服务器数据格式错误");
				}

			}

			@Override
			public void onLoading(int sum, int progress, long size)
			{
			}

			@Override
			public void onFailure(Exception exception, String s)
			{
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Tools.ShowToast(context, s);
			}

		});

	}

	/**
	 * Same flow as checkNumberIsRegist against a different endpoint, without the separate "601"
	 * branch.
	 */
	private void getVerificationCode() throws Exception
	{
		String phone = editor_phone.getText().toString().trim();
		if (!isNumOk(phone))
			return; 

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("account", phone);
		post = NetWorkUtils.postToService(context, "http://www.carclient.example/client/ac-f-sms", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener()
		{
			@Override
			public void onCancelled(Exception arg0)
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
				try
				{
					SimpleArrayMap<String, String> map = JsonParser.getVersionCode(res.trim());
					String code = map.get("resultCode");
					String msg = map.get("errorMsg");
					if ("00".equals(code))
					{
						countDownVerificationCode();
						isGetCode = true;
					}
					else
					{
						Tools.ShowToast(context, msg);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Tools.ShowToast(context, "服务器数据格式错误");
				}

			}

			@Override
			public void onLoading(int amount, int count, long total)
			{
			}

			@Override
			public void onFailure(Exception e, String s)
			{
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				Tools.ShowToast(context, s);
			}

		});

	}

	/**
	 * Accepts only a non-empty string that passes Tools.isPhoneNum and is exactly 11 characters
	 * long, for example "13800138000"; otherwise it shows a toast and returns false.
	 */
	private boolean isNumOk(String phone)
	{
		boolean isOk = false;
		if (TextUtils.isEmpty(phone))
		{
			Tools.ShowToast(context, "请输入手机号码!");
		}
		else if (!Tools.isPhoneNum(phone) || phone.length() != 11)
		{
			Tools.ShowToast(context, "请输入有效的手机号码!");
		}
		else
		{
			isOk = true;
		}
		return isOk;
	}

	private void countDownVerificationCode()
	{
		btn_code.setEnabled(false);
		btn_code.setBackgroundResource(R.drawable.verification_unclick_bg);
		time = 60;
		btn_code.setText(time + "s后重新发送");
		// Drops any tick still queued so two runnables never count down together.
		if (runnable != null && handler != null)
			handler.removeCallbacks(runnable);

		runnable = new Runnable()
		{

			@Override
			public void run()
			{
				// Trace: time starts at 60 and the first run is at once, giving 59; after 58 more
				// ticks time is 1 and the next run restores the button, about 59 seconds in all.
				if (time == 1)
				{
					if (runnable != null && handler != null)
					{

						handler.removeCallbacks(runnable);
						runnable = null;
					}
					btn_code.setEnabled(true);
					btn_code.setText("获取验证码");
					btn_code.setBackgroundResource(R.drawable.shape_corners_button_yellow_4);
				}
				else
				{
					time--;
					btn_code.setText(time + "s后重新发送");
					handler.postDelayed(this, 1000);
				}

			}

		};
		handler.postDelayed(runnable, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed: it first closes the dialog and cancels the request, and leaves
		// the screen only on a press when no dialog is showing.
		boolean isFinish = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
				if (post != null)
					post.cancel();
			}
			else
			{
				ScreenSwitch.finishNormal(context);
			}
		}
		else
		{
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops pending ticks so the runnable never touches btn_code after the screen is gone.
		if (runnable != null && handler != null)
		{
			handler.removeCallbacks(runnable);
			runnable = null;

		}
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null)
			return;

		// Matching is on resultCode, so any returning activity that uses LOGIN_CODE_RIGIST
		// triggers the hand-off.
		switch (resultCode)
		{
		case LoginActivity.LOGIN_CODE_RIGIST:
			String phone = data.getExtras().getString("phone", "");
			String passWorld = data.getExtras().getString("passWorld", "");

			Intent intent = new Intent();
			intent.putExtra("phone", phone);
			intent.putExtra("passWorld", passWorld);
			ScreenSwitch.finishNormal(context, intent, LoginActivity.LOGIN_CODE_RIGIST);
			break;

		default:
			break;
		}
	}

	static class MyHandler extends Handler
	{
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity)
		{
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final Activity activity = mActivityReference.get();

		}
	}
}
