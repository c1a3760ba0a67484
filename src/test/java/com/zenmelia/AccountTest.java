/*
 * Runs the account screens end to end under Robolectric. Each test starts an activity through
 * Host, types into fields, clicks buttons, then polls with host.until or host.waitFor while the
 * app talks to the backend over HTTP. The backend's admin("state") text does two jobs: it yields
 * the SMS codes the backend issued, and it shows which accounts and passwords it stored. post()
 * calls the client endpoints directly to set up accounts outside the flow under test. Random phone
 * numbers keep registrations new across runs, while the login tests rely on an existing account
 * with accountId 10001.
 */
package com.zenmelia;

import static com.zenmelia.Host.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.base.BaseApplication;
import com.bean.User;
import com.google.gson.Gson;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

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
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, register, reset the password, log out, through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void loginStoresTheUserAndOpensMain() {
		Host host = new Host();
		LoginActivity login = host.start(LoginActivity.class, null);
		type(login, R.id.editor_phone, "13800138000");
		type(login, R.id.editor_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// The assertions run only after MainActivity is shown, so the login reply has been
		// handled; the accountId comes from the reply, not from anything typed.
		host.waitFor(MainActivity.class, 15000);
		assertEquals("10001", BaseApplication.user.getAccountId());
		User saved = UtilSharedPreference.getUser(ctx);
		assertEquals("13800138000", saved.getAccount());
		assertEquals("123456", saved.getPasswd());
		assertTrue(UtilSharedPreference.getBooleanValue(ctx, "is_logined"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersErrorForAWrongPassword() throws Exception {
		Host host = new Host();
		LoginActivity login = host.start(LoginActivity.class, null);
		login.findViewById(R.id.btn_login).performClick();
		// The empty-field check runs before any request, so its toast is already the latest right
		// after the click.
		assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editor_phone, "13800138000");
		type(login, R.id.editor_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// The refusal text is the server's errorMsg; showedToast finds it among all toasts shown
		// so far, not just the latest one.
		host.until(() -> ShadowToast.showedToast("账号或密码错误"), 15000);
		assertEquals(LoginActivity.class, host.current().getClass());
		assertNull(BaseApplication.user);
		assertFalse(UtilSharedPreference.getBooleanValue(ctx, "is_logined"));

		// A failed request: the progress dialog goes away and the screen stays.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(login, R.id.editor_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// With no active network the request fails without reaching the server, so one host.step
		// is enough for the connectivity toast.
		host.step();
		assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
		// The progress dialog opened by the click must be dismissed on failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LoginActivity.class, host.current().getClass());
		assertNull(BaseApplication.user);
	}

	@Test
	public void registerWithTheSmsCodeReturnsToLoginPrefilled() throws Exception {
		// A random number, so registration is new even if the test ran before against the same
		// backend.
		String phone = newPhone();
		Host host = new Host();
		LoginActivity login = host.start(LoginActivity.class, null);
		login.findViewById(R.id.tv_regist).performClick();
		RegistActivity regist = host.waitFor(RegistActivity.class, 2000);
		type(regist, R.id.editor_phone, phone);
		regist.findViewById(R.id.btn_code).performClick();
		String code = smsCode(host, phone);
		type(regist, R.id.editor_code, code);
		regist.findViewById(R.id.btn_next).performClick();
		RegistStepTwoActivity two = host.waitFor(RegistStepTwoActivity.class, 2000);
		type(two, R.id.editor_0, "abc123");
		type(two, R.id.editor_1, "abc123");
		two.findViewById(R.id.btn_ok).performClick();
		host.waitFor(LoginActivity.class, 15000);
		// host.shown lists the screens in the order they appeared; LoginActivity is there once, so
		// the flow returned to the original login screen.
		assertEquals("[LoginActivity, RegistActivity, RegistStepTwoActivity]", host.shown.toString());
		assertEquals(phone, text(login, R.id.editor_phone));
		assertEquals("abc123", text(login, R.id.editor_pwd));
		// The state must hold the account with the chosen password, as adjacent JSON fields in
		// that order.
		assertTrue(admin("state").contains("\"account\":\"" + phone + "\",\"passwd\":\"abc123\""));
	}

	@Test
	public void registerRefusesBadInputTakenNumberAndWrongCode() throws Exception {
		Host host = new Host();
		RegistActivity regist = host.start(RegistActivity.class, null);
		// Ten digits, one short of a mobile number, is refused locally before any request.
		type(regist, R.id.editor_phone, "1380013800");
		regist.findViewById(R.id.btn_code).performClick();
		assertEquals("请输入有效的手机号码!", ShadowToast.getTextOfLatestToast());

		type(regist, R.id.editor_phone, "13800138000");
		regist.findViewById(R.id.btn_code).performClick();
		// The server refuses a taken number when the code is requested, so no code exists and the
		// next step asks for one first.
		host.until(() -> ShadowToast.showedToast("号码已被注册..."), 15000);
		regist.findViewById(R.id.btn_next).performClick();
		assertEquals("请先获取验证码！", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		type(regist, R.id.editor_phone, phone);
		regist.findViewById(R.id.btn_code).performClick();
		String code = smsCode(host, phone);
		// Once a code is issued, the code button stays disabled while its countdown runs.
		assertFalse(regist.findViewById(R.id.btn_code).isEnabled());
		regist.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A code that surely differs from the issued one: 000000, or 111111 if the issued code is
		// 000000. It is only checked on the final submit, so step two still opens.
		type(regist, R.id.editor_code, code.equals("000000") ? "111111" : "000000");
		regist.findViewById(R.id.btn_next).performClick();
		RegistStepTwoActivity two = host.waitFor(RegistStepTwoActivity.class, 2000);
		type(two, R.id.editor_0, "abc12");
		two.findViewById(R.id.btn_ok).performClick();
		// editor_0 with five characters fails the 6 to 8 length rule while editor_1 is still
		// empty.
		assertEquals("密码长度6~8", ShadowToast.getTextOfLatestToast());
		type(two, R.id.editor_0, "abc123");
		type(two, R.id.editor_1, "abc124");
		two.findViewById(R.id.btn_ok).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(two, R.id.editor_1, "abc123");
		two.findViewById(R.id.btn_ok).performClick();
		host.until(() -> ShadowToast.showedToast("验证码错误"), 15000);
		assertEquals(RegistStepTwoActivity.class, host.current().getClass());
		// The refused registration left no account for this number.
		assertFalse(admin("state").contains("\"account\":\"" + phone + "\""));

		// Leaving the screen stops the countdown: no tick runs after it is gone.
		two.findViewById(R.id.image_back).performClick();
		host.waitFor(RegistActivity.class, 2000);
		regist.findViewById(R.id.image_back).performClick();
		host.step();
		// The button text is sampled after the screen is gone; after host.run(300) it must read
		// the same, which holds only if the countdown callbacks were removed.
		String left = text(regist, R.id.btn_code);
		host.run(300);
		assertEquals(left, text(regist, R.id.btn_code));
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		String phone = newPhone();
		// The account is made through the endpoints, so only the reset flow goes through screens.
		registerDirectly(phone, "old123");
		Host host = new Host();
		LoginActivity login = host.start(LoginActivity.class, null);
		login.findViewById(R.id.tv_forget).performClick();
		ForgetPWDActivity forget = host.waitFor(ForgetPWDActivity.class, 2000);
		type(forget, R.id.editor_phone, phone);
		forget.findViewById(R.id.btn_code).performClick();
		type(forget, R.id.editor_code, smsCode(host, phone));
		forget.findViewById(R.id.btn_next).performClick();
		SetPWDActivity set = host.waitFor(SetPWDActivity.class, 2000);
		type(set, R.id.editor_pwd_0, "new456");
		type(set, R.id.editor_pwd_1, "new456");
		set.findViewById(R.id.btn_commit).performClick();
		host.waitFor(LoginActivity.class, 15000);
		// Back on the original login screen, the phone and the new password are prefilled.
		assertEquals(phone, text(login, R.id.editor_phone));
		assertEquals("new456", text(login, R.id.editor_pwd));
		login.findViewById(R.id.btn_login).performClick();
		host.until(() -> host.shown.contains("MainActivity"), 15000);
		// Logging in with the new password worked, so the backend stored it, and the saved user
		// carries it.
		assertEquals("new456", UtilSharedPreference.getUser(ctx).getPasswd());
	}

	@Test
	public void resetPasswordRefusesUnknownNumberMismatchAndWrongCode() throws Exception {
		Host host = new Host();
		ForgetPWDActivity forget = host.start(ForgetPWDActivity.class, null);
		// Never registered, so the server refuses to send a reset code.
		String unknown = newPhone();
		type(forget, R.id.editor_phone, unknown);
		forget.findViewById(R.id.btn_code).performClick();
		host.until(() -> ShadowToast.showedToast("该账号未注册"), 15000);
		forget.findViewById(R.id.btn_next).performClick();
		assertEquals("请先获取验证码！", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		registerDirectly(phone, "old123");
		type(forget, R.id.editor_phone, phone);
		forget.findViewById(R.id.btn_code).performClick();
		String code = smsCode(host, phone);
		// The same wrong-code choice as in registration; SetPWDActivity still opens because the
		// code is checked only on commit.
		type(forget, R.id.editor_code, code.equals("000000") ? "111111" : "000000");
		forget.findViewById(R.id.btn_next).performClick();
		SetPWDActivity set = host.waitFor(SetPWDActivity.class, 2000);
		set.findViewById(R.id.btn_commit).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(set, R.id.editor_pwd_0, "new456");
		type(set, R.id.editor_pwd_1, "new457");
		set.findViewById(R.id.btn_commit).performClick();
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(set, R.id.editor_pwd_1, "new456");
		set.findViewById(R.id.btn_commit).performClick();
		host.until(() -> ShadowToast.showedToast("验证码错误"), 15000);
		assertEquals(SetPWDActivity.class, host.current().getClass());
		// After the wrong code the account keeps its old password.
		assertTrue(admin("state").contains("\"account\":\"" + phone + "\",\"passwd\":\"old123\""));
	}

	@Test
	public void logoutFromSettingsClearsTheUserAndShowsLogin() {
		// The user goes straight into preferences and BaseApplication.user, as a past login would
		// leave them, so MainActivity opens without a login request.
		UtilSharedPreference.setUser(ctx, new Gson().fromJson("{\"account\":\"13800138000\",\"accountId\":\"10001\",\"passwd\":\"123456\",\"isBinding\":\"1\"}", User.class));
		UtilSharedPreference.saveBoolean(ctx, "is_logined", true);
		Host host = new Host();
		BaseApplication.user = UtilSharedPreference.getUser(ctx);
		host.start(MainActivity.class, null);
		// SettingActivity sits on top of MainActivity, so the stack holds two screens before
		// logout.
		SettingActivity setting = host.start(SettingActivity.class, null);
		setting.findViewById(R.id.tv_exit).performClick();
		LoginActivity login = host.waitFor(LoginActivity.class, 3000);
		// One step so the toast posted during the switch shows before it is read.
		host.step();
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertNull(BaseApplication.user);
		assertFalse(UtilSharedPreference.getBooleanValue(ctx, "is_logined"));
		assertEquals("13800138000", text(login, R.id.editor_phone));
		assertTrue(setting.isFinishing() || setting.isDestroyed());
		// Logout finishes every other activity, leaving only the new LoginActivity on
		// BaseActivity's stack.
		assertEquals(1, com.base.BaseActivity.getActivityStack().size());
	}

	// ---------------------------------------------------------------- helpers

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A phone number the stand-in doesn't know yet. */
	private static String newPhone() {
		// 139 plus eight zero-padded digits: nextInt(100000000) gives 0 to 99999999, so 42 becomes
		// 13900000042, always eleven digits.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** The SMS code the stand-in issued for phone (its admin state), waiting for the request. */
	private String smsCode(Host host, String phone) throws Exception {
		// Matches the phone as a JSON key followed by a six-digit string value in the backend
		// state, capturing the digits.
		Pattern p = Pattern.compile("\"" + phone + "\":\"(\\d{6})\"");
		// A one-element array, because the lambda may only capture effectively final locals, yet
		// must hand the code back.
		String[] code = new String[1];
		host.until(() -> {
			Matcher m = p.matcher(admin("state"));
			if (m.find()) code[0] = m.group(1);
			return code[0] != null;
		}, 15000);
		// the screen has the stand-in's answer once its countdown has started
		host.until(() -> !host.current().findViewById(R.id.btn_code).isEnabled(), 15000);
		return code[0];
	}

	/** Sets up an account through the stand-in's own endpoints (not the path under test). */
	private void registerDirectly(String phone, String passwd) throws Exception {
		// Asks the backend to issue a registration code, which is then read from the admin state.
		post("ac-reg-sms", "{\"account\":\"" + phone + "\"}");
		Matcher m = Pattern.compile("\"" + phone + "\":\"(\\d{6})\"").matcher(admin("state"));
		assertTrue(m.find());
		// The assertion message is the whole reply, so a failure shows the server's answer.
		String reply = post("ac-reg", "{\"account\":\"" + phone + "\",\"passwd\":\"" + passwd + "\",\"verificationCode\":\"" + m.group(1) + "\"}");
		assertTrue(reply, reply.contains("\"resultCode\":\"00\""));
	}

	private static String post(String endpoint, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.carclient.example/client/" + endpoint).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The JSON goes through Tools.setEncodeAndGizp, then is URL-encoded as the value of
			// the jsondata form field.
			out.write(("jsondata=" + URLEncoder.encode(Tools.setEncodeAndGizp(json), "UTF-8")).getBytes("UTF-8"));
		}
		// The body is decoded back through Tools.getEncodeAndGzip; a null result fails the
		// assertion.
		String reply = Tools.getEncodeAndGzip(read(c.getInputStream()));
		assertNotNull(reply);
		return reply;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read on a non-empty buffer returns at least one byte or -1, so the > 0 test stops at end
		// of stream.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		// Decoding waits until all bytes are in, so a UTF-8 character split across two reads still
		// decodes.
		return b.toString("UTF-8");
	}
}
