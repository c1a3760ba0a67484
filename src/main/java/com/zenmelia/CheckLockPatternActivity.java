/*
 * Runs the gesture lock screen in two modes, chosen by the saved lock flag. When no pattern is
 * set, it asks for a pattern twice and saves it once both entries match. When one is set, it
 * checks the stored pattern and, on success, clears it so the screen goes on to set a new one.
 * onPatternDetected drives both modes, checkErrorTimes counts failed attempts in shared
 * preferences and starts a lockout, and timeOut runs a once-per-second countdown through the
 * shared handler, time and runnableTimeOut. The lockout start time is saved, so onCreate can
 * resume a countdown begun before the activity was recreated.
 */
package com.zenmelia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.base.Constants;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.view.LockPatternUtils;
import com.view.LockPatternView;
import com.view.LockPatternView.DisplayMode;

import java.util.ArrayList;
import java.util.List;

public class CheckLockPatternActivity extends BaseActivity {
	private CheckLockPatternActivity context;
	private TextView tv_msg, tv_title, tv_forget;
	private ImageView image_back, lock_view;
	private LockPatternUtils lockUtils;
	/**
	 * Holds the first entry during setup; empty means the next valid pattern is a first entry,
	 * non-empty means it is the confirmation.
	 */
	private List<LockPatternView.Cell> lastPattern = new ArrayList<LockPatternView.Cell>();
	private LockPatternView lock;
	private Handler handler = new Handler();
	public final static int finishCode = 0x9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setting);
		context = this;
		lockUtils = new LockPatternUtils(context);
		initView();

		// A saved lockout is resumed only while fewer than time seconds have passed; time still
		// holds 180 here because field initializers run before onCreate. Example: a stamp 60 s old
		// gives 60000 < 180000, so time becomes (180000 - 60000) / 1000 = 120 seconds left. The 0
		// written when a countdown ends lies far in the past, so it skips this branch.
		long errortime = UtilSharedPreference.getLongValue(context,
				Constants.getLockErrorTimeOut());
		long now = System.currentTimeMillis();
		if (now - errortime < time * 1000) {
			lock_view.setVisibility(View.VISIBLE);
			time = (time * 1000 + errortime - now) / 1000;
			timeOut();
		} else {
			lock_view.setVisibility(View.GONE);
		}
	}

	private void initView() {
		lock_view = (ImageView) findViewById(R.id.lock_view);
		lock_view.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);

		lock = (LockPatternView) findViewById(R.id.lock);
		lock.setOnPatternListener(onPatternListener);
		lock.setTactileFeedbackEnabled(true);

		if (!UtilSharedPreference.getBooleanValue(context,
				Constants.getIsLockPattern())) {
			tv_msg.setText("输入新的手势密码");
			tv_forget.setVisibility(View.GONE);
			tv_title.setText("设置新的手势");
		} else {
			tv_msg.setText("输入原手势密码");
			tv_forget.setVisibility(View.VISIBLE);
			tv_title.setText("解除手势");
		}
	}

	private LockPatternView.OnPatternListener onPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {

		}

		public void onPatternCleared() {
			Toast.makeText(context, "onPatternCleared", Toast.LENGTH_LONG)
					.show();
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		// Patterns shorter than four cells never reach comparison in either mode; they go through
		// checkErrorTimes and are shown as Wrong.
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null) {
				return;
			}
			// 密码设置/取消，再次确认
			if (!UtilSharedPreference.getBooleanValue(context,
					Constants.getIsLockPattern())) {// 还没有设置过手势
				if (pattern.size() < 4) {
					checkErrorTimes();
					lock.setDisplayMode(DisplayMode.Wrong);
					// Clearing waits 500 ms so the Wrong state stays visible briefly.
					lock.postDelayed(mClearPatternRunnable, 500);
					return;
				}
				if (!lockUtils.savedPatternExists(context)) {
					// First entry: keep a copy and reset the error count, then ask the user to
					// draw it again.
					if (lastPattern.size() == 0) {
						UtilSharedPreference.saveBoolean(context,
								Constants.getIsLockPattern(), false);
						lastPattern.addAll(pattern);
						tv_msg.setTextColor(Color.WHITE);
						tv_msg.setText("请再次确认手势");
						UtilSharedPreference.saveInt(context,
								Constants.getLockErrorTimes(), 0);
						tv_msg.clearAnimation();
						tv_msg.setAnimation(Tools.shakeAnimation(5));
						lock.setDisplayMode(DisplayMode.Correct);
						lock.postDelayed(mClearPatternRunnable, 500);
					} else {
						// When the second entry matches, the flag and pattern are saved and the
						// screen hands over to LockPatternActivity and closes; a mismatch drops
						// the first entry so setup starts over.
						if (lockUtils.checkPattern(lastPattern, pattern)) {
							UtilSharedPreference.saveBoolean(context,
									Constants.getIsLockPattern(), true);
							UtilSharedPreference.saveInt(context,
									Constants.getLockErrorTimes(), 0);
							lastPattern.clear();
							lockUtils.saveLockPattern(pattern);
							lock.setDisplayMode(DisplayMode.Correct);
							lock.postDelayed(mClearPatternRunnable, 500);
							tv_msg.setTextColor(Color.WHITE);
							tv_msg.setText("手势设置成功");
							tv_msg.clearAnimation();
							tv_msg.setAnimation(Tools.shakeAnimation(5));
							ScreenSwitch.startActivity(context,
									LockPatternActivity.class, null);
							ScreenSwitch.finishNormal(context);
						} else {
							UtilSharedPreference.saveBoolean(context,
									Constants.getIsLockPattern(), false);
							UtilSharedPreference.saveInt(context,
									Constants.getLockErrorTimes(), 0);
							lastPattern.clear();
							tv_msg.setTextColor(Color.RED);
							tv_msg.setText("两次的手势不一致,请重新设置手势");
							tv_msg.clearAnimation();
							tv_msg.setAnimation(Tools.shakeAnimation(5));
							lock.setDisplayMode(DisplayMode.Wrong);
							lock.postDelayed(mClearPatternRunnable, 500);
						}
					}
				}
			} else {// 已经有手势
				if (pattern.size() < 4) {
					checkErrorTimes();
					lock.setDisplayMode(DisplayMode.Wrong);
					lock.postDelayed(mClearPatternRunnable, 500);
					return;
				}
				// A correct pattern removes the stored lock and sets the flag false, so the next
				// detection takes the setup branch above and this screen carries on as a
				// set-new-pattern screen.
				if (lockUtils.checkPattern(pattern)) {
					UtilSharedPreference.saveBoolean(context,
							Constants.getIsLockPattern(), false);
					UtilSharedPreference.saveInt(context,
							Constants.getLockErrorTimes(), 0);
					tv_msg.setTextColor(Color.WHITE);
					tv_msg.setText("手势解除成功,请设置新的手势");
					tv_msg.clearAnimation();
					tv_msg.setAnimation(Tools.shakeAnimation(5));
					lock.setDisplayMode(DisplayMode.Correct);
					lock.postDelayed(mClearPatternRunnable, 500);
					lockUtils.clearLock(context);
					lastPattern.clear();
					tv_title.setText("请设置新的手势");
				} else {
					checkErrorTimes();
					lock.setDisplayMode(DisplayMode.Wrong);
					lock.postDelayed(mClearPatternRunnable, 500);
				}
			}
		}
	};

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			lock.clearPattern();
		}
	};

	/**
	 * In setup mode a short pattern only shows a too-simple message and resets the count, so setup
	 * never locks the user out. In check mode the stored count is the number of earlier failures.
	 * With 0 stored, the message shows 5 - 1 = 4 tries left and 1 is saved. With 4 already stored,
	 * the fifth failure resets the count, saves the current time as the lockout start and begins a
	 * fresh 180 second countdown.
	 */
	private void checkErrorTimes() {
		if (!UtilSharedPreference.getBooleanValue(context,
				Constants.getIsLockPattern())) {// 还没有设置过手势
			UtilSharedPreference.saveInt(context,
					Constants.getLockErrorTimes(), 0);
			tv_msg.setTextColor(Color.RED);
			tv_msg.setText("您的密码过于简单");
			tv_msg.clearAnimation();
			tv_msg.setAnimation(Tools.shakeAnimation(5));
		} else {
			int times = UtilSharedPreference.getIntValue(context,
					Constants.getLockErrorTimes());
			if (times >= 4) {
				UtilSharedPreference.saveInt(context,
						Constants.getLockErrorTimes(), 0);
				Tools.ShowToastTemporary(context, "验证错误,3分钟之内不能操作");
				UtilSharedPreference.saveLong(context,
						Constants.getLockErrorTimeOut(),
						System.currentTimeMillis());
				// 每次锁定都重新从3分钟开始倒计时
				time = 3 * 60;
				timeOut();
			} else {
				++times;
				tv_msg.setTextColor(Color.RED);
				tv_msg.setText("密码错误，还可以输入" + (5 - times) + "次");
				tv_msg.clearAnimation();
				tv_msg.setAnimation(Tools.shakeAnimation(5));
				UtilSharedPreference.saveInt(context,
						Constants.getLockErrorTimes(), times);
			}
		}
	}

	/**
	 * Seconds left in the lockout, shared by onCreate, checkErrorTimes and the countdown runnable,
	 * which decrements it.
	 */
	private long time = 3 * 60;

	private void timeOut() {
		// Any running countdown is cancelled first, so two runnables never decrement time at once.
		if (runnableTimeOut != null && handler != null) {
			handler.removeCallbacks(runnableTimeOut);
			runnableTimeOut = null;
		}
		runnableTimeOut = new Runnable() {
			@Override
			public void run() {
				if (runnableTimeOut != null && handler != null) {
					// The first tick runs at once and decrements before it shows the number, so
					// 180 shows 179. At 0 it saves a 0 timestamp, so a later onCreate does not
					// resume the lockout, and hides lock_view.
					if (time <= 0) {
						handler.removeCallbacks(runnableTimeOut);
						tv_msg.setTextColor(Color.WHITE);
						tv_msg.setText("请输入手势!");
						UtilSharedPreference.saveLong(context,
								Constants.getLockErrorTimeOut(), 0);
						lock_view.setVisibility(View.GONE);
						runnableTimeOut = null;
					} else {
						time--;
						tv_msg.setTextColor(Color.RED);
						tv_msg.setText("账号锁定，请于" + time + "秒之后再试!");
						lock_view.setVisibility(View.VISIBLE);
						handler.postDelayed(this, 1000);
					}
				}
			}
		};
		handler.postDelayed(runnableTimeOut, 0);
	}

	private Runnable runnableTimeOut;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget:// 忘记手势密码
			ScreenSwitch.startActivity(context, ForgetGestureActivity.class,
					null);
			break;
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Closes this screen when a returning activity reports finishCode as its result code.
		case finishCode:
			ScreenSwitch.finishNormal(context);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops the countdown from touching views after destroy.
		if (runnableTimeOut != null && handler != null) {
			handler.removeCallbacks(runnableTimeOut);
			runnableTimeOut = null;
		}
	}
}
