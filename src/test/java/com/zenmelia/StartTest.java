package com.zenmelia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bean.User;
import com.google.gson.Gson;
import com.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1: the launcher screen decides where the app starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartWithoutSavedLoginShowsLogin() {
		Host host = new Host();
		host.start(LogoActivity.class, null);
		host.waitFor(LoginActivity.class, 5000);
		assertEquals("[LogoActivity, LoginActivity]", host.shown.toString());
	}

	@Test
	public void savedLoginLogsInSilentlyAndOpensMain() {
		Context ctx = RuntimeEnvironment.getApplication();
		UtilSharedPreference.setUser(ctx, new Gson().fromJson("{\"account\":\"13800138000\",\"passwd\":\"123456\",\"isBinding\":\"1\"}", User.class));
		UtilSharedPreference.saveBoolean(ctx, "is_logined", true);
		Host host = new Host();
		host.start(LogoActivity.class, null);
		host.waitFor(MainActivity.class, 20000);
	}
}
