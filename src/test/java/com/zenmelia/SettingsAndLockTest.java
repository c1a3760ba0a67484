/*
 * Covers the settings screens and the gesture lock, reaching screens through the main screen's
 * side menu or by starting an activity directly. draw turns cell indices into a touch sequence on
 * the lock view, and msg reads the status line the lock screens write. The lock tests assert on
 * that line and on the Constants preference keys for the lock flag, the error count and the
 * time-out start. That state lives in preferences and in the saved pattern, so within a test it
 * carries from one lock screen to the next.
 */
package com.zenmelia;

import static com.zenmelia.MainScreenTest.clickMenu;
import static com.zenmelia.MainScreenTest.dialogTitled;
import static com.zenmelia.MainScreenTest.openMain;
import static com.zenmelia.MainScreenTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseApplication;
import com.base.Constants;
import com.utils.UtilSharedPreference;
import com.view.LockPatternUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The settings (clear cache, About, feedback) and the gesture lock with its error count and time-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLockTest {

	/**
	 * The context that the lock flag, error count and time-out are read through from shared
	 * preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Draws a gesture through the cells (0..8, row by row) of the screen's lock view. */
	static void draw(Host host, Activity screen, int... cells) {
		View lock = screen.findViewById(R.id.lock);
		// A step gives the lock view its layout; a zero width would put every touch at the origin,
		// and the assertion catches that first.
		host.step();
		assertTrue("lock view not laid out", lock.getWidth() > 0);
		// The view is split into a 3 by 3 grid, with cell n at column n % 3 and row n / 3.
		float w = lock.getWidth() / 3f, h = lock.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Touches the centre of the cell: cell 5 on a 300 by 300 view is column 2, row 1, so x
			// = 2.5 * 100 = 250 and y = 1.5 * 100 = 150.
			float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
			// Every event shares down time t, and the event times step 1 ms apart; the first event
			// is the down and the rest are moves.
			MotionEvent e = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
			lock.dispatchTouchEvent(e);
			e.recycle();
		}
		// The up is sent at 0,0 one millisecond after the last move, so the cells come only from
		// the down and move events.
		MotionEvent up = MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, 0, 0, 0);
		lock.dispatchTouchEvent(up);
		up.recycle();
		// Lets 150 ms pass so the screen can react before the caller reads its message.
		host.run(150);
	}

	static String msg(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv_msg)).getText().toString();
	}

	// ------------------------------------------------------------------ settings

	@Test
	public void settingsClearCacheAboutAndFeedback() throws Exception {
		Host host = new Host();
		MainActivity main = openMain(host, "13800138000");
		// Opens the side menu so clickMenu can find the settings entry.
		main.findViewById(R.id.image_left).performClick();
		clickMenu(host, main, "设置");
		SettingActivity settings = host.waitFor(SettingActivity.class, 5000);

		// A file placed in the image folder beforehand shows whether clearing removes content.
		File cached = new File(BaseApplication.f_image, "old.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[100]);
		}
		settings.findViewById(R.id.tv_clear_cache).performClick();
		// The confirmation dialog is found by its title text.
		dialogTitled("您确定要清除缓存吗?").findViewById(R.id.dialog_right).performClick(); // 确定
		host.until(() -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(cached.exists());
		// Clearing removes the files but leaves the image and apk folders in place.
		assertTrue(BaseApplication.f_image.isDirectory() && BaseApplication.f_apk.isDirectory());

		settings.findViewById(R.id.tv_about).performClick();
		AboutAvtivity about = host.waitFor(AboutAvtivity.class, 5000);
		assertEquals("车先生1.0 版本", ((TextView) about.findViewById(R.id.tv_code)).getText().toString());
		about.findViewById(R.id.image_back).performClick();
		host.waitFor(SettingActivity.class, 5000);

		settings.findViewById(R.id.tv_addvice).performClick();
		FeedbackActivity feedback = host.waitFor(FeedbackActivity.class, 5000);
		feedback.findViewById(R.id.tv_save).performClick();
		// An empty submission is refused with a toast before anything is sent.
		assertEquals("不能提交空的意见", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes the text unique, so the later contains check cannot match
		// feedback from an earlier run.
		String text = "导航很好用 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.editText)).setText(text);
		feedback.findViewById(R.id.tv_save).performClick();
		host.waitFor(SettingActivity.class, 10000);
		assertEquals("您的宝贵意见已经提交了", ShadowToast.getTextOfLatestToast());
		// The account record on the server must hold the submitted text in its feedback array.
		assertTrue(MainScreenTest.account("13800138000").getJSONArray("feedback").toString().contains(text));
	}

	@Test
	public void cacheIsNotClearedDuringADownload() throws Exception {
		Host host = new Host();
		SettingActivity settings = host.start(SettingActivity.class, null);
		// isDownLoad is static, so finally resets it; otherwise later tests in the same process
		// would see a download in progress.
		BaseApplication.isDownLoad = true;
		try {
			settings.findViewById(R.id.tv_clear_cache).performClick();
			assertEquals("当前正在下载,请稍后在清理", ShadowToast.getTextOfLatestToast());
			// While the flag is set, no confirmation dialog opens.
			assertTrue(dialogTitled("您确定要清除缓存吗?") == null);
		} finally {
			BaseApplication.isDownLoad = false;
		}
	}

	// ------------------------------------------------------------------ gesture lock

	@Test
	public void setUnlockAndForgetTheGesture() throws Exception {
		Host host = new Host();
		// The forget flow later checks the password of this signed-in account.
		signIn("13800138000");
		CheckLockPatternActivity set = host.start(CheckLockPatternActivity.class, null);
		assertEquals("输入新的手势密码", msg(set));
		// Setting needs the same pattern twice; after the second draw the pattern is saved and the
		// unlock screen opens.
		draw(host, set, 0, 1, 2, 5, 8);
		assertEquals("请再次确认手势", msg(set));
		draw(host, set, 0, 1, 2, 5, 8);
		LockPatternActivity unlock = host.waitFor(LockPatternActivity.class, 5000);
		assertTrue(set.isFinishing());
		assertTrue(UtilSharedPreference.getBooleanValue(app, Constants.getIsLockPattern()));

		// Four cells count as a try, so this wrong pattern raises the error count to 1 and the
		// message reports four tries left of five.
		draw(host, unlock, 0, 3, 6, 7);
		assertEquals("密码错误，还可以输入4次", msg(unlock));
		assertEquals(1, UtilSharedPreference.getIntValue(app, Constants.getLockErrorTimes()));
		draw(host, unlock, 0, 1, 2, 5, 8);
		assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
		// A correct pattern resets the error count to zero.
		assertEquals(0, UtilSharedPreference.getIntValue(app, Constants.getLockErrorTimes()));
		assertTrue(unlock.isFinishing());

		// forgot it: the account password clears the gesture
		LockPatternActivity again = host.start(LockPatternActivity.class, null);
		again.findViewById(R.id.tv_forget).performClick();
		ForgetGestureActivity forget = host.waitFor(ForgetGestureActivity.class, 5000);
		// a wrong account password is refused and the gesture stays
		((EditText) forget.findViewById(R.id.editor)).setText("654321");
		forget.findViewById(R.id.dialog_right).performClick();
		host.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A wrong password keeps the forget screen open and the lock flag set.
		assertFalse(forget.isFinishing());
		assertTrue(UtilSharedPreference.getBooleanValue(app, Constants.getIsLockPattern()));
		((EditText) forget.findViewById(R.id.editor)).setText("123456");
		forget.findViewById(R.id.dialog_right).performClick();
		// The right password also finishes the unlock screen that opened the forget screen.
		host.until(again::isFinishing, 10000);
		assertFalse(UtilSharedPreference.getBooleanValue(app, Constants.getIsLockPattern()));
		// Both the flag and the stored pattern are gone.
		assertFalse(new LockPatternUtils(app).savedPatternExists(app));
	}

	@Test
	public void fifthWrongGestureLocksForThreeMinutes() throws Exception {
		Host host = new Host();
		// Saves a pattern directly, so the test starts on the unlock screen without going through
		// setting.
		new LockPatternUtils(app).saveLockPattern(java.util.Arrays.asList(
				com.view.LockPatternView.Cell.of(0, 0), com.view.LockPatternView.Cell.of(1, 1),
				com.view.LockPatternView.Cell.of(2, 2), com.view.LockPatternView.Cell.of(2, 1)));
		UtilSharedPreference.saveBoolean(app, Constants.getIsLockPattern(), true);
		LockPatternActivity unlock = host.start(LockPatternActivity.class, null);
		draw(host, unlock, 0, 1); // too short: not counted
		assertEquals(0, UtilSharedPreference.getIntValue(app, Constants.getLockErrorTimes()));
		// Each wrong four-cell pattern counts, so after i tries the stored count is i.
		for (int i = 1; i <= 4; i++) {
			draw(host, unlock, 0, 1, 2, 5);
			assertEquals(i, UtilSharedPreference.getIntValue(app, Constants.getLockErrorTimes()));
		}
		assertEquals("密码错误，还可以输入1次", msg(unlock));
		// Taken before the fifth try, so the saved time-out start must be at or after it.
		long before = System.currentTimeMillis();
		draw(host, unlock, 0, 1, 2, 5);
		// On the fifth error the count goes back to zero and a time-out start is saved in its
		// place.
		assertEquals(0, UtilSharedPreference.getIntValue(app, Constants.getLockErrorTimes()));
		long since = UtilSharedPreference.getLongValue(app, Constants.getLockErrorTimeOut());
		assertTrue(since >= before);
		// lock_view is visible during the time-out and gone after it.
		assertEquals(View.VISIBLE, unlock.findViewById(R.id.lock_view).getVisibility());
		assertTrue(msg(unlock), msg(unlock).startsWith("账号锁定，请于17"));

		// the lock-out goes on when the screen is opened again, also the setting screen
		CheckLockPatternActivity set = host.start(CheckLockPatternActivity.class, null);
		// The setting screen also reads the saved time-out and shows the overlay.
		assertEquals(View.VISIBLE, set.findViewById(R.id.lock_view).getVisibility());
		set.findViewById(R.id.image_back).performClick();
		host.waitFor(LockPatternActivity.class, 5000);

		// three minutes later the gesture can be tried again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertEquals("请输入手势!", msg(unlock));
		assertEquals(View.GONE, unlock.findViewById(R.id.lock_view).getVisibility());
		// Once the time-out has run out, its start is cleared to 0.
		assertEquals(0, UtilSharedPreference.getLongValue(app, Constants.getLockErrorTimeOut()));
	}

	@Test
	public void settingMode_tooSimpleAndMismatchedGesturesAreNotSaved() throws Exception {
		Host host = new Host();
		CheckLockPatternActivity set = host.start(CheckLockPatternActivity.class, null);
		// Three cells are refused as too simple, and nothing is kept.
		draw(host, set, 0, 1, 2);
		assertEquals("您的密码过于简单", msg(set));
		// A four-cell pattern followed by a different one fails the confirmation, so nothing is
		// saved and the screen stays open.
		draw(host, set, 0, 1, 2, 5);
		draw(host, set, 0, 1, 2, 4);
		assertEquals("两次的手势不一致,请重新设置手势", msg(set));
		assertFalse(new LockPatternUtils(app).savedPatternExists(app));
		assertFalse(UtilSharedPreference.getBooleanValue(app, Constants.getIsLockPattern()));
		assertFalse(set.isFinishing());
	}
}
