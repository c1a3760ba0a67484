/*
 * Tests the main screen, the update check and download, the SIM top-up flow and some screens
 * started directly, each on a fresh Host against the backend. The static helpers are shared with
 * other tests. login goes through the login screen, while signIn and openMain skip it by calling
 * ac-login and storing the user themselves. post and read speak the app's request format, and
 * adminState, account and newAccount read or change the backend's state. resetModels must run
 * before a main screen opens, because the app keeps its models and version code in statics that
 * outlive a test.
 */
package com.zenmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.User;
import com.google.gson.Gson;
import com.utils.UtilSharedPreference;
import com.bean.SIMCardInfoBean;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.db.IlinDbHelper;
import com.model.UpdateVersionModel;
import com.utils.NetWorkUtils;
import com.service.UpdateService;
import com.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/** The main screen, the update check and download, the SIM check and top-up, screens started by intent. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	// ------------------------------------------------------------------ helpers shared with the profile and settings tests

	/** Logs in through LoginActivity and returns the main screen. */
	static MainActivity login(Host host, String phone, String pwd) throws Exception {
		// Models are reset first, so the new main screen does not reuse objects from a previous
		// test.
		resetModels();
		LoginActivity login = host.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.editor_phone)).setText(phone);
		((EditText) login.findViewById(R.id.editor_pwd)).setText(pwd);
		// The 20000 ms limit below covers the login round trip and the main screen's start.
		login.findViewById(R.id.btn_login).performClick();
		return host.waitFor(MainActivity.class, 20000);
	}

	/** Signs in on the stand-in (ac-login) and stores the user as the login screen does. */
	static User signIn(String phone) throws Exception {
		// The body is the same JSON shape the login screen sends, with the fixed password 123456.
		// Anything other than resultCode "00" fails the test.
		JSONObject r = post("https://www.vendor.example/client/ac-login", "{\"account\":\"" + phone + "\",\"passwd\":\"123456\"}");
		assertEquals("00", r.getString("resultCode"));
		User user = new Gson().fromJson(r.getJSONObject("data").toString(), User.class);
		// The user is stored both in shared preferences and in BaseApplication.user, so code
		// reading either one sees it.
		user.setPasswd("123456");
		UtilSharedPreference.setUser(RuntimeEnvironment.getApplication(), user);
		BaseApplication.user = user;
		return user;
	}

	/** The latest dialog with this title (MyDialog's dialog_two), or null. */
	static Dialog dialogTitled(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog counts: a dismissed one stays the latest, but null is returned for
		// it.
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView t = (TextView) d.findViewById(R.id.dialog_title);
		// A dialog without a dialog_title view, or with a different title, also gives null.
		return t != null && title.contentEquals(t.getText()) ? d : null;
	}

	/** Posts to the backend stand-in the way the app does; returns the decoded reply. */
	static JSONObject post(String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// clientId carries Tools.getImei's value for the application context.
		c.setRequestProperty("clientId", Tools.getImei(RuntimeEnvironment.getApplication()));
		try (OutputStream out = c.getOutputStream()) {
			// The body is "jsondata=" followed by the JSON after Tools.setEncodeAndGizp and URL
			// encoding, all as UTF-8 bytes. The reply is decoded with Tools.getEncodeAndGzip.
			out.write(("jsondata=" + URLEncoder.encode(Tools.setEncodeAndGizp(json), "UTF-8")).getBytes("UTF-8"));
		}
		return new JSONObject(Tools.getEncodeAndGzip(read(c.getInputStream())));
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies 4096-byte chunks until read returns no more, then closes the stream and decodes
		// the bytes as UTF-8.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toString("UTF-8");
	}

	static JSONObject adminState() throws Exception {
		return new JSONObject(read(new URL("http://127.0.0.1:18080/admin/state").openStream()));
	}

	static JSONObject account(String phone) throws Exception {
		// Returns the first entry whose account equals phone, or null when none does.
		org.json.JSONArray a = adminState().getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++) {
			if (phone.equals(a.getJSONObject(i).getString("account"))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/** Registers a new account (no car) on the stand-in; returns its phone number (password 123456). */
	static String newAccount() throws Exception {
		// The last eight digits are the microsecond clock modulo 100000000, zero-padded: a clock
		// of 12345 µs gives "13900012345".
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
		post("http://www.carclient.example/client/ac-reg-sms", "{\"account\":\"" + phone + "\"}");
		// The code is read from the backend's sms map, keyed by phone, right after it is
		// requested.
		String code = adminState().getJSONObject("sms").getString(phone);
		JSONObject r = post("https://www.carclient.example/client/ac-reg",
				"{\"account\":\"" + phone + "\",\"passwd\":\"123456\",\"verificationCode\":\"" + code + "\"}");
		assertEquals("00", r.getString("resultCode"));
		return phone;
	}

	/** Taps the side-menu item with this title. */
	static void clickMenu(Host host, Activity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.xListView);
		// One step lets the menu lay out its rows before they are searched.
		host.step();
		// Only laid-out children are searched, so an item scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView tv = (TextView) child.findViewById(R.id.tv_video);
			if (tv != null && title.contentEquals(tv.getText())) {
				// The adapter position is the first visible position plus the child's index.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static boolean menuHas(Activity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.xListView);
		// Unlike clickMenu, this checks the adapter's items, so items off screen also count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i))) {
				return true;
			}
		}
		return false;
	}

	static String title(Activity main) {
		return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
	}

	// ------------------------------------------------------------------ main screen

	@Test
	public void mainScreenTabsMenuAndBackTwice() throws Exception {
		Host host = new Host();
		MainActivity main = login(host, "13800138000", "123456");
		assertEquals("车先生", title(main));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());

		// Tab taps within 100 ms of the last are dropped, as tabTapWithin100msOfTheLastIsDropped
		// shows, so 150 ms passes before this tap.
		host.run(150);
		main.findViewById(R.id.main1).performClick();
		host.step();
		assertEquals("我的控制", title(main));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());

		// side menu: the bound demo car's SIM supports top-up, so 流量充值 is listed
		main.findViewById(R.id.image_left).performClick();
		// The top-up item appears only after the SIM check answers, so the menu is polled.
		host.until(() -> menuHas(main, "流量充值"), 10000);
		clickMenu(host, main, "设置");
		host.waitFor(SettingActivity.class, 5000);
		host.current().findViewById(R.id.image_back).performClick();
		host.waitFor(MainActivity.class, 5000);

		long start = System.currentTimeMillis();
		// More than 2100 ms pass before the first back press. The first press only shows the
		// toast, and the second one finishes the screen.
		host.until(() -> System.currentTimeMillis() - start > 2100, 5000);
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The app's models are singletons that outlive a test: start each test with new ones. */
	static void resetModels() throws Exception {
		// Each pair names a class and its private static singleton field. Setting the field to
		// null drops the instance an earlier test left behind.
		for (String[] f : new String[][] { { "com.model.MainActivity.CheckSimCardModel", "mCheckSimCardModelInstance" },
				{ "com.model.UpdateVersionModel", "mUpdateVersionModelInstance" } }) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// the app's version code, read once and kept by NetWorkUtils
		java.lang.reflect.Field cached = NetWorkUtils.class.getDeclaredField("versionCode");
		cached.setAccessible(true);
		// Clearing it matters for tests that change the package's versionCode, such as
		// noNewVersionIsToldAtMostOnceADay.
		cached.set(null, -1);
	}

	static MainActivity openMain(Host host, String phone) throws Exception {
		resetModels();
		// SIMCardInfoBean rows are deleted, so no SIM data from an earlier test is stored when the
		// main screen starts.
		IlinDbHelper.getInstance(RuntimeEnvironment.getApplication()).delete(SIMCardInfoBean.class);
		signIn(phone);
		return host.start(MainActivity.class, null);
	}

	// ------------------------------------------------------------------ update check

	@Test
	public void updateOfferedAtStartAndFromSettingsDownloadsThePackage() throws Exception {
		Host host = new Host();
		// The download goes to f_apk/<package>.apk. Deleting it first means a non-zero length
		// later proves a new download.
		File apk = new File(BaseApplication.f_apk, RuntimeEnvironment.getApplication().getPackageName() + ".apk");
		apk.delete();
		MainActivity main = openMain(host, "13800138000");
		host.until(() -> dialogTitled("有新版本需要升级") != null, 10000);
		dialogTitled("有新版本需要升级").findViewById(R.id.dialog_right).performClick(); // 下次再说
		// Closing the dialog at startup must not block the settings check below from offering the
		// update again.
		assertNull(dialogTitled("有新版本需要升级"));

		main.findViewById(R.id.image_left).performClick();
		clickMenu(host, main, "设置");
		SettingActivity settings = host.waitFor(SettingActivity.class, 5000);
		settings.findViewById(R.id.tv_codetv_code).performClick();
		host.until(() -> dialogTitled("有新版本需要升级") != null, 10000);
		dialogTitled("有新版本需要升级").findViewById(R.id.dialog_left).performClick(); // 立即升级
		// The download is done when the service exists, the file has bytes, and isDownLoad is
		// false again.
		host.until(() -> host.service(UpdateService.class) != null && apk.length() > 0 && !BaseApplication.isDownLoad, 15000);
		try (ZipFile zip = new ZipFile(apk)) {
			// The file must be a zip whose version.txt begins with "1.1 2", the package the
			// backend serves.
			assertTrue(read(zip.getInputStream(zip.getEntry("version.txt"))).startsWith("1.1 2"));
		}
	}

	@Test
	public void noNewVersionIsToldAtMostOnceADay() throws Exception {
		Host host = new Host();
		Context app = RuntimeEnvironment.getApplication();
		// The installed versionCode is raised to 2, so the check must report that no newer version
		// exists instead of offering one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		try {
			MainActivity main = openMain(host, "13800138000");
			host.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
			long told = UtilSharedPreference.getLongValue(app, "check_update_time");
			// The moment of telling is stored under check_update_time and must be positive.
			assertTrue(told > 0);
			assertNull(dialogTitled("有新版本需要升级"));

			ShadowToast.reset();
			// A second request right after must show nothing and leave the stored time unchanged.
			UpdateVersionModel.getInstance(main).requestData();
			host.run(2000);
			assertNull(ShadowToast.getTextOfLatestToast());
			assertEquals(told, UtilSharedPreference.getLongValue(app, "check_update_time"));
		} finally {
			// The models are reset again in finally, so the cached version code is not carried
			// into later tests.
			resetModels();
		}
	}

	@Test
	public void updateServiceStartedWithoutUrlStillTakesTheNextDownload() throws Exception {
		Host host = new Host();
		Context app = RuntimeEnvironment.getApplication();
		File apk = new File(BaseApplication.f_apk, app.getPackageName() + ".apk");
		apk.delete();
		// The package URL is taken from c-update directly, the same answer the app receives.
		String url = post("http://www.cartrip.example/app-client/c-update", "{}").getJSONObject("data").getString("packageUrl");
		host.start(SettingActivity.class, null);
		// The first start carries an empty url.
		app.startService(new Intent(app, UpdateService.class).putExtra("url", ""));
		host.step();
		// the system's restart of the service after the process died brings no intent
		host.service(UpdateService.class).onStartCommand(null, 0, 99);
		// After both odd starts, a start with the real URL must still complete a download.
		app.startService(new Intent(app, UpdateService.class).putExtra("url", url));
		host.until(() -> apk.length() > 0 && !BaseApplication.isDownLoad, 15000);
	}


	// ------------------------------------------------------------------ SIM check and top-up

	@Test
	public void simCheckOffersTopUpAndThePaymentEndsUnpaid() throws Exception {
		Host host = new Host();
		MainActivity main = openMain(host, "13800138000");
		main.findViewById(R.id.image_left).performClick();
		host.until(() -> menuHas(main, "流量充值"), 10000);
		clickMenu(host, main, "流量充值");
		WebViewRechange page = host.waitFor(WebViewRechange.class, 5000);
		WebView web = (WebView) page.findViewById(R.id.wb_rechange);
		// The top-up page is loaded from a URL whose query is jsondata=…; q is where that
		// parameter begins.
		String url = shadowOf(web).getLastLoadedUrl();
		int q = url.indexOf("?jsondata=");
		assertTrue(url, url.contains("a-delta-v") && q > 0);
		// the page the stand-in serves there, and its first meal's link
		String html = read(new URL(url.substring(0, q) + "?jsondata=" + URLEncoder.encode(url.substring(q + 10), "UTF-8")).openStream());
		// The first href containing a-pay-wx is taken as the payment link.
		Matcher link = Pattern.compile("href=\"([^\"]*a-pay-wx[^\"]*)\"").matcher(html);
		assertTrue(html, link.find());

		int orders = adminState().getJSONArray("orders").length();
		// shouldOverrideUrlLoading returns true, so the app handles the link itself instead of
		// letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		// The flow ends once PaymentActivity has been shown and closed, leaving the top-up page on
		// top again.
		host.until(() -> host.shown.contains("PaymentActivity") && host.current() == page, 15000);
		JSONArray all = adminState().getJSONArray("orders");
		assertEquals(orders + 1, all.length());
		JSONObject charge = all.getJSONObject(all.length() - 1);
		assertEquals("wx", charge.getString("channel"));
		// The newest order is the last one. Its channel, amount 1000 and unpaid flag come from the
		// order the app created.
		assertEquals(1000, charge.getInt("amount"));
		assertFalse(charge.getBoolean("paid"));
	}

	@Test
	public void carWithoutTopUpSimKeepsTheDefaultMenu() throws Exception {
		Host host = new Host();
		// A new account has no car, and 1500 ms of running gives the SIM check time to answer
		// before the menu is checked.
		MainActivity main = openMain(host, newAccount());
		main.findViewById(R.id.image_left).performClick();
		host.run(1500);
		assertTrue(menuHas(main, "设置"));
		assertFalse(menuHas(main, "流量充值"));
	}

	// ------------------------------------------------------------------ main screen branches

	@Test
	public void tabTapWithin100msOfTheLastIsDropped() throws Exception {
		Host host = new Host();
		MainActivity main = openMain(host, "13800138000");
		// Each tap comes after 150 ms of running, so both count, and the title shows that main3
		// was last.
		for (int tab : new int[] { R.id.main2, R.id.main3 }) {
			host.run(150);
			main.findViewById(tab).performClick();
			host.step();
		}
		assertEquals("我的行程", title(main));
		host.run(150);
		// main2 is tapped right after main0, well inside 100 ms, so only main0 takes effect.
		main.findViewById(R.id.main0).performClick();
		main.findViewById(R.id.main2).performClick();
		host.step();
		assertEquals("车先生", title(main));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("3").isVisible());
	}

	@Test
	public void aRecreatedMainScreenShowsTheTabItHad() throws Exception {
		new Host();
		resetModels();
		signIn("13800138000");
		// setup runs the whole start lifecycle without a Host. The 150 ms real sleep gets past the
		// tab-tap guard before main2 is tapped.
		org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(150);
		c.get().findViewById(R.id.main2).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// recreate saves and restores instance state, and the restored screen must show tab 2
		// again.
		MainActivity again = c.recreate().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("我的爱车", title(again));
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("2").isVisible());
		assertFalse(again.getSupportFragmentManager().findFragmentByTag("0").isVisible());
	}

	@Test
	public void theMapStopsListeningToTheCompassWhileTheScreenIsAway() throws Exception {
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is added before the main screen starts, so there is one to
		// register a listener on.
		shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
		Host host = new Host();
		MainActivity main = openMain(host, "13800138000");
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		// host.start pauses and stops the main screen, which must drop its sensor listeners.
		// Finishing the settings screen puts main back on top, and the listeners must return.
		host.start(SettingActivity.class, null); // the main screen pauses under it
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		host.current().finish();
		host.step();
		assertTrue(host.current() == main);
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void mainScreenReceivesEasemobCommandMessages() throws Exception {
		Host host = new Host();
		MainActivity main = openMain(host, "13800138000");
		final List<String> got = new ArrayList<String>();
		BaseApplication.messages.add(new BaseApplication.MessageAccepteListener() {
			@Override
			public void accepteMessage(int uri, long time, String action) {
				got.add(uri + " " + action);
			}

			@Override
			public void accepteBaiDuMessage(String message) {
			}
		});
		// A command message with action car_alarm, uri 5 and a time string is sent as the Easemob
		// command broadcast. Every listener in BaseApplication.messages must receive it as "5
		// car_alarm".
		EMMessage message = new EMMessage("server", new CmdMessageBody("car_alarm"));
		message.setAttribute("uri", 5);
		message.setAttribute("time", String.valueOf(System.currentTimeMillis()));
		main.sendOrderedBroadcast(new Intent(EMChatManager.getInstance().getCmdMessageBroadcastAction())
				.putExtra("message", message), null);
		host.step();
		assertEquals("[5 car_alarm]", got.toString());
	}

	@Test
	public void backInTheAddressScreenReturnsToThePreviousPage() throws Exception {
		Host host = new Host();
		signIn("13800138000");
		CommActivity comm = host.start(CommActivity.class, new Intent().putExtra(CommActivity.FRAG, CommActivity.FREQUENT_ADDRESS));
		// process shows AddAddressFragment. The first back must return to FrequentAddressFragment,
		// and only the second back finishes the screen.
		comm.process(CommActivity.ADD_HOME_ADDRESS);
		host.step();
		assertNotNull(comm.getSupportFragmentManager().findFragmentByTag("AddAddressFragment"));
		comm.onBackPressed();
		host.step();
		assertFalse(comm.isFinishing());
		assertNotNull(comm.getSupportFragmentManager().findFragmentByTag("FrequentAddressFragment"));
		assertNull(comm.getSupportFragmentManager().findFragmentByTag("AddAddressFragment"));
		comm.onBackPressed();
		assertTrue(comm.isFinishing());
	}

	// ------------------------------------------------------------------ screens started by intent

	@Test
	public void screensStartedByIntent() {
		Host host = new Host();
		// IllicitActivity must finish on its dialog_ok tap. ActivityMainAccess is checked only for
		// its head and edit_nick views.
		IllicitActivity illicit = host.start(IllicitActivity.class, null);
		illicit.findViewById(R.id.dialog_ok).performClick();
		assertTrue(illicit.isFinishing());
		ActivityMainAccess access = host.start(ActivityMainAccess.class, null);
		assertNotNull(access.findViewById(R.id.head));
		assertNotNull(access.findViewById(R.id.edit_nick));
	}
}
