/*
 * Drives the profile, car-binding, unbind-notice and location-sharing screens end to end under
 * Robolectric, against the local HTTP server that the shared MainScreenTest helpers talk to. Each
 * test makes a Host to start activities and wait on them, usually creates a fresh account with
 * newAccount, and reads the server's record back with account to check what the app sent. Tests
 * that bind FREE_CAR release it in a finally block through unbind, so later tests find it free.
 * BaseApplication.user and the toast and dialog shadows are shared, so assertions read the latest
 * toast or dialog right after the step that caused it.
 */
package com.zenmelia;

import static com.zenmelia.MainScreenTest.account;
import static com.zenmelia.MainScreenTest.newAccount;
import static com.zenmelia.MainScreenTest.openMain;
import static com.zenmelia.MainScreenTest.post;
import static com.zenmelia.MainScreenTest.read;
import static com.zenmelia.MainScreenTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseApplication;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/** The profile (avatar, nickname), binding the car device, the unbind notice, sharing my location. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndBindingTest {

	/** The free car of the stand-in's car.json. */
	static final String FREE_CAR = "ZM20170002";

	/** Unbinds the account's car on the stand-in (its push 003), so the free car is free again. */
	static void unbind(String phone) throws Exception {
		// Opening the admin push URL makes the server unbind the account, and read consumes the
		// response so the request has finished before the caller goes on.
		read(new URL("http://127.0.0.1:18080/admin/push?account=" + phone + "&code=003").openStream());
	}

	// ------------------------------------------------------------------ profile

	@Test
	public void editNicknameAndAvatarFromTheSideMenuHeader() throws Exception {
		Host host = new Host();
		String phone = newAccount();
		// openMain signs the new account in and shows the main screen; because the account has no
		// car, the binding guide opens on top of it.
		MainActivity main = openMain(host, phone);
		// a new account has no car: the binding guide comes first, and its back arrow leaves it
		host.waitFor(BindingCourseActivity.class, 10000).findViewById(R.id.image_back).performClick();
		host.waitFor(MainActivity.class, 5000);
		// The left image opens the side menu, and step lets it lay out before its header is
		// tapped.
		main.findViewById(R.id.image_left).performClick();
		host.step();
		main.findViewById(R.id.linear_header).performClick();
		ModificationHeaderActivity edit = host.waitFor(ModificationHeaderActivity.class, 5000);

		((EditText) edit.findViewById(R.id.edit_nick)).setText("周末车神");
		// The save button is expected to be visible once the field holds a nickname.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_save).getVisibility());
		edit.findViewById(R.id.tv_save).performClick();
		// Saving goes over the network, so the test polls the latest toast for up to ten seconds
		// instead of asserting at once, then reads the server record to confirm the new nickName
		// arrived.
		host.until(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("周末车神", account(phone).getString("nickName"));

		// avatar: pick from the album, crop, upload
		String before = account(phone).getString("imageUrl");
		// Tapping the avatar opens a chooser dialog; choosing the album must close it and launch
		// an ACTION_PICK intent, seen as the last entry of host.external.
		edit.findViewById(R.id.head).performClick();
		android.app.Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.btn_photo_album).performClick();
		host.step();
		assertFalse(chooser.isShowing());
		assertEquals(Intent.ACTION_PICK, host.external.get(host.external.size() - 1).getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The album result is fed back by hand with the picked content URI, and the screen answers
		// by launching the crop action on that same URI.
		shadowOf(edit).callOnActivityResult(0x3000, Activity.RESULT_OK, new Intent().setData(picked));
		host.step();
		Intent crop = host.external.get(host.external.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// A 160 by 160 solid red bitmap is returned as the crop output in the data extra under the
		// Cutting request code; after the upload the server's imageUrl must differ from before and
		// match the signed-in user's.
		Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(edit).callOnActivityResult(ModificationHeaderActivity.Cutting, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		host.until(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		String after = account(phone).getString("imageUrl");
		assertNotEquals(before, after);
		assertEquals(after, BaseApplication.user.getImageUrl());

		// back: the side menu's header shows the new nickname
		edit.findViewById(R.id.image_back).performClick();
		host.waitFor(MainActivity.class, 5000);
		// The nickname saved on the edit screen must also show in the side menu header after going
		// back.
		assertEquals("周末车神", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
	}

	@Test
	public void nicknameScreenSendsTheNewNickname() throws Exception {
		Host host = new Host();
		String phone = newAccount();
		signIn(phone);
		ModificationNickActivity nick = host.start(ModificationNickActivity.class, new Intent().putExtra("nick", "老司机"));
		((EditText) nick.findViewById(R.id.edit_nick)).setText("   ");
		// A nickname of only spaces is refused with a toast, so the check treats blank text as
		// empty.
		nick.findViewById(R.id.tv_save).performClick();
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) nick.findViewById(R.id.edit_nick)).setText("新司机");
		nick.findViewById(R.id.tv_save).performClick();
		// A valid nickname is sent, then the screen finishes with result code 4096 and returns the
		// new name in the nick extra, and the server holds it too.
		host.until(nick::isFinishing, 10000);
		assertEquals(4096, shadowOf(nick).getResultCode());
		assertEquals("新司机", shadowOf(nick).getResultIntent().getStringExtra("nick"));
		assertEquals("新司机", account(phone).getString("nickName"));
	}

	// ------------------------------------------------------------------ binding

	@Test
	public void unboundUserIsLedThroughBindingToTheCar() throws Exception {
		Host host = new Host();
		String phone = newAccount();
		try {
			// A new account without a car makes the main screen open the binding guide.
			openMain(host, phone);
			BindingCourseActivity course = host.waitFor(BindingCourseActivity.class, 10000);
			// The first tap only moves the guide on and changes the button's label; the second tap
			// opens the scan screen.
			course.findViewById(R.id.btn_binding).performClick();
			host.step();
			assertEquals("马上绑定", ((TextView) course.findViewById(R.id.btn_binding)).getText().toString());
			course.findViewById(R.id.btn_binding).performClick();
			ZingCodeActivity scan = host.waitFor(ZingCodeActivity.class, 5000);
			((EditText) scan.findViewById(R.id.edit_imei)).setText("868120000000002");
			((EditText) scan.findViewById(R.id.edit_mac)).setText(FREE_CAR);
			// The IMEI and serial are typed into the scan screen's fields instead of scanned;
			// confirming leads to the legal screen, whose left button accepts and returns to the
			// main screen bound.
			scan.findViewById(R.id.btn_ok).performClick();
			LegalActivity legal = host.waitFor(LegalActivity.class, 5000);
			legal.findViewById(R.id.dialog_left).performClick();
			host.waitFor(MainActivity.class, 10000);
			// Binding is checked on both sides: the server records FREE_CAR for the account and
			// the app's user reports isBinding as the string 1.
			assertEquals(FREE_CAR, account(phone).getString("deviceId"));
			assertEquals("1", BaseApplication.user.isBinding());
		} finally {
			// Runs even when an assertion fails, so the car is released for the other tests that
			// bind it.
			unbind(phone);
		}
	}

	@Test
	public void manualBindingWithAnUnknownSerialIsRefused() throws Exception {
		Host host = new Host();
		String phone = newAccount();
		signIn(phone);
		HandBingActivity hand = host.start(HandBingActivity.class, null);
		// An empty serial is refused locally with a toast, before any request.
		hand.findViewById(R.id.btn_ok).performClick();
		assertEquals("序列号不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) hand.findViewById(R.id.edit_num)).setText("ZM29999999");
		hand.findViewById(R.id.btn_ok).performClick();
		// A serial the server does not know is refused with a toast; the screen stays open,
		// isBinding stays the string null and the server's deviceId stays empty.
		host.until(() -> "设备号不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(hand.isFinishing());
		assertEquals("null", BaseApplication.user.isBinding());
		assertEquals("", account(phone).getString("deviceId"));
	}

	// ------------------------------------------------------------------ unbind notice

	@Test
	public void unbindNoticeLeadsToBindingAgain() throws Exception {
		Host host = new Host();
		String phone = newAccount();
		// The account is bound straight through the server API, not through the screens, so the
		// main screen starts already bound.
		String id = account(phone).getString("accountId");
		try {
			post("http://app.example/app-client/ac-c-d", "{\"accountId\":\"" + id + "\",\"deviceId\":\"" + FREE_CAR + "\"}");
			// The log length is taken before the main screen starts the push service, so only
			// heartbeats from this run count.
			long logStart = RemoteControlTest.SERVER_LOG.length();
			openMain(host, phone);
			// the stand-in pushes the unbinding to the phones it has seen asking for the account
			PushTest.untilPushReaches(host, id, logStart);
			assertEquals("1", BaseApplication.user.isBinding());
			// Unbinding on the server pushes code 003; the app must clear its binding and show the
			// notice.
			unbind(phone);
			DialogActivity notice = host.waitFor(DialogActivity.class, 15000);
			assertEquals("null", BaseApplication.user.isBinding());
			// Confirming the notice closes it and opens the binding guide.
			notice.findViewById(R.id.dialog_ok).performClick();
			host.waitFor(BindingCourseActivity.class, 5000);
			assertTrue(notice.isFinishing());
		} finally {
			// Unbinds only when the test stopped before its own unbind, judged by the server's
			// deviceId.
			if (account(phone).getString("deviceId").length() > 0) {
				unbind(phone);
			}
		}
	}

	// ------------------------------------------------------------------ share my location

	@Test
	public void shareMyLocationToWechat() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5405);
		here.setLongitude(113.9340);
		here.setTime(System.currentTimeMillis());
		// A GPS fix is set as the last known location so the app's location client has a position
		// to share.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Host host = new Host();
		MainActivity main = openMain(host, "13800138000");
		// The demo account is used, and sharing waits until the app holds a location.
		host.until(() -> BaseApplication.myAMapLocation != null, 10000);
		// Counting the share log first lets the assertion check that exactly one share was added.
		int shares = ShareSDK.getShareLog().size();
		main.findViewById(R.id.tv_Access).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_sendwx).performClick();
		List<HashMap<String, Object>> log = ShareSDK.getShareLog();
		assertEquals(shares + 1, log.size());
		HashMap<String, Object> share = log.get(log.size() - 1);
		assertEquals(Wechat.NAME, share.get("platform"));
		assertEquals("开车来接你", share.get("title"));
		String url = (String) share.get("url");
		// The shared link must carry the account id 10001 and the latitude inside its jsondata
		// query.
		assertTrue(url, url.contains("a-wx-map?jsondata=") && url.contains("\"accountId\":\"10001\"") && url.contains("22.5405"));
		assertFalse(dialog.isShowing());
		// The jsondata part is raw JSON, so it is URL-encoded before the page is fetched; q plus
		// 10 skips the ten characters of ?jsondata=.
		int q = url.indexOf("?jsondata=");
		String page = read(new URL(url.substring(0, q) + "?jsondata=" + URLEncoder.encode(url.substring(q + 10), "UTF-8")).openStream());
		assertTrue(page, page.contains("开车来接你"));
		// WeixinPal, the WeChat callback screen, opens by intent and shows nothing
		assertTrue(host.start(WeixinPal.class, null) instanceof WeixinPal);
	}
}
