/*
 * Starts LogoActivity under different saved-login and network conditions and checks where it ends
 * up, through host.shown and host.waitFor. A saved user plus the logged-in flag in shared
 * preferences makes the launcher log in silently, and the resulting session is checked against the
 * server's admin state. The last test also covers the login the app tries on a connectivity
 * broadcast with no screen open, and a start with no network.
 */
package com.zenmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.base.BaseApplication;
import com.bean.User;
import com.google.gson.Gson;
import com.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

/** The launcher screen decides where the app starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartWithoutSavedLoginShowsLogin() {
		Host host = new Host();
		host.start(LogoActivity.class, null);
		host.waitFor(LoginActivity.class, 5000);
		// The launcher hands off straight to login, with no screen in between.
		assertEquals("[LogoActivity, LoginActivity]", host.shown.toString());
	}

	@Test
	public void savedLoginLogsInSilentlyAndOpensMain() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UtilSharedPreference.setUser(ctx, new Gson().fromJson("{\"account\":\"13800138000\",\"passwd\":\"123456\",\"isBinding\":\"1\"}", User.class));
		UtilSharedPreference.saveBoolean(ctx, "is_logined", true);
		Host host = new Host();
		host.start(LogoActivity.class, null);
		host.waitFor(MainActivity.class, 20000);
		// It really logged in: the stand-in opened the session the app now sends.
		assertNotNull(BaseApplication.sessionId);
		// The admin state maps the session id to the account id, so a session the server never
		// opened fails here.
		assertTrue(adminState().contains("\"" + BaseApplication.sessionId + "\":\"10001\""));
	}

	@Test
	public void savedLoginRefusedShowsLoginAndOfflineOpensMain() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A wrong saved password makes the silent login fail.
		UtilSharedPreference.setUser(ctx, new Gson().fromJson("{\"account\":\"13800138000\",\"passwd\":\"wrong1\",\"isBinding\":\"1\"}", User.class));
		UtilSharedPreference.saveBoolean(ctx, "is_logined", true);
		Host host = new Host();
		host.start(LogoActivity.class, null);
		host.waitFor(LoginActivity.class, 20000);
		assertEquals("[LogoActivity, LoginActivity]", host.shown.toString());

		// In the background (no screen, no user) the network comes back: the login it tries is
		// refused as well, and the app stays logged out.
		host = new Host();
		ctx.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.until(() -> "账号或密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
		// After the refused background login, the in-memory user stays null.
		assertEquals(null, BaseApplication.user);

		// No network: the app still opens, on the saved user, without a session.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launcher skips the login.
		shadowOf(cm).setActiveNetworkInfo(null);
		host = new Host();
		host.start(LogoActivity.class, null);
		host.waitFor(MainActivity.class, 5000);
		assertEquals("13800138000", BaseApplication.user.getAccount());
		// Offline, the saved user is loaded but no session id is set.
		assertEquals(null, BaseApplication.sessionId);
	}

	private static String adminState() throws Exception {
		// Calls the local admin endpoint directly and ignores any configured proxy.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/admin/state").openConnection(Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body as one token.
			return sc.useDelimiter("\\A").next();
		}
	}
}
