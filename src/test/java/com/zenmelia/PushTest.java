/*
 * Exercises the DDPush push channel and the app's handling of pushed codes under Robolectric,
 * against the local server reached through Host.admin and its log RemoteControlTest.SERVER_LOG.
 * setUp signs in a bound demo account and registers a listener that records every message handed
 * to BaseApplication.messages into heard, which the tests assert on. Most tests call main to open
 * the main screen and wait until the server has heard the push service's current UDP client before
 * pushing through the admin API; pusher instead sends straight through DDPushStart. The static
 * pushChannelUp and untilPushReaches are shared with other test classes for the same wait.
 */
package com.zenmelia;

import static com.zenmelia.Host.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.base.BaseApplication;
import com.bean.CarLocationInfo;
import com.bean.User;
import com.db.IlinDbHelper;
import com.db.bean.MsgBean;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.quarevex.NavigateFragment;
import com.service.DDPushService;
import com.service.DDPushStart;
import com.service.DDPushTickAlarmReceiver;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The push channel and its receivers, car location by push, the message centre, the shake alarm. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Host host;
	private Application app;
	/** What the app's push listeners (BaseApplication.messages) were handed. */
	private final List<String> heard = new ArrayList<String>();
	/** The stand-in's log length before the test started the push service. */
	private long logStart;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Taken before anything starts the push service, so pushChannelUp only reads heartbeats
		// from this test.
		logStart = RemoteControlTest.SERVER_LOG.length();
		host = new Host();
		// An empty task list makes the app count as not in front; appInFront replaces it for tests
		// that need the foreground path.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		// The user goes both into shared preferences and into BaseApplication.user, whose
		// isBinding the tests later flip to change how pushes are handled; the string 1 marks a
		// bound car.
		User u = new Gson().fromJson("{\"accountId\":\"10001\",\"account\":\"13800138000\",\"passwd\":\"123456\",\"isBinding\":\"1\"}", User.class);
		UtilSharedPreference.setUser(app, u);
		BaseApplication.user = u;
		BaseApplication.messages.add(new BaseApplication.MessageAccepteListener() {
			@Override
			public void accepteMessage(int uri, long time, String message) {
				// Entries join the uri and the message with a space, so assertions can match on
				// both.
				heard.add(uri + " " + message);
			}

			@Override
			public void accepteBaiDuMessage(String message) {
				heard.add(message);
			}
		});
	}

	/** The host reports the app's task on top (Robolectric keeps no task list of its own). */
	private void appInFront() {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	/** The main screen of the bound demo account, with its push service running. */
	private MainActivity main() throws Exception {
		MainActivity main = host.start(MainActivity.class, null);
		// the stand-in pushes to the phones it has seen asking for this account: wait for an answer (p-dp),
		// stored (the position is set before it is written to the database)
		host.until(() -> host.service(DDPushService.class) != null && BaseApplication.carLocationInfo != null
				&& !IlinDbHelper.getInstance(app).findAll(CarLocationInfo.class).isEmpty(), 10000);
		// Then waits until pushes for account 10001 can reach this phone, so a push sent right
		// after return is not lost.
		untilPushReaches(host, "10001", logStart);
		return main;
	}

	/**
	 * Whether the stand-in's DDPush side has the heartbeat of the push service's current UDP client.
	 * Each start or reset of the service opens a new socket; a push sent before that socket's first
	 * heartbeat goes to the address of the old one and is lost. logStart: the stand-in's log length
	 * before the service started.
	 */
	static boolean pushChannelUp(Host host, long logStart) throws Exception {
		DDPushService service = host.service(DDPushService.class);
		if (service == null) return false;
		// The service keeps its UDP client and the client its socket in private fields, read by
		// reflection; a missing service, client or socket all mean not up yet.
		Field f = DDPushService.class.getDeclaredField("myUdpClient");
		f.setAccessible(true);
		Object client = f.get(service);
		if (client == null) return false;
		Field s = org.ddpush.im.v1.client.appuser.UDPClientBase.class.getDeclaredField("socket");
		s.setAccessible(true);
		java.net.DatagramSocket socket = (java.net.DatagramSocket) s.get(client);
		if (socket == null) return false;
		// The server logs the client by a hex id made from the bytes md5Byte gives for the IMEI;
		// each byte is masked with 0xff and written as two lowercase digits, so -1 gives ff rather
		// than a sign-extended value.
		StringBuilder uuid = new StringBuilder();
		for (byte b : com.service.DDPushUtil.md5Byte(Tools.getImei(RuntimeEnvironment.getApplication()))) {
			uuid.append(String.format("%02x", b & 0xff));
		}
		String log = RemoteControlTest.newLog(logStart);
		String seen = "DDPush heartbeat " + uuid + " from ";
		// Only the last heartbeat line counts, and its port must be followed by a line end, so
		// port 4000 does not match a line from port 40001.
		int at = log.lastIndexOf(seen);
		return at >= 0 && log.startsWith("/127.0.0.1:" + socket.getLocalPort() + "\n", at + seen.length());
	}

	/** Runs until a push for the account reaches this phone: the stand-in has had a request for the account from it, and the push channel is up. */
	static void untilPushReaches(Host host, String accountId, long logStart) throws Exception {
		// The server identifies the phone by its IMEI.
		String phone = Tools.getImei(RuntimeEnvironment.getApplication());
		// Both must hold: the channel is up, and the server's clients state maps this IMEI to the
		// account, which it learns from the app's requests.
		host.until(() -> pushChannelUp(host, logStart)
				&& accountId.equals(new org.json.JSONObject(admin("state")).getJSONObject("clients").optString(phone)), 10000);
	}

	private static Dialog shakeDialog() {
		// The showing dialog with a video button is the shake alarm; null when none is up.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.btn_video) != null) {
				return d;
			}
		}
		return null;
	}

	/** Sends this push text to the phone the way an app server does (DDPush Pusher, TCP 9999). */
	private void pusher(String json) throws Exception {
		// The JSON is encoded with Tools.setEncodeAndGizp and addressed to this phone's IMEI.
		DDPushStart.sendMessage(app, Tools.getImei(app), Tools.setEncodeAndGizp(json));
	}

	/** Taps the side-menu item with this title. */
	private void clickMenu(MainActivity main, String title) {
		ListView menu = (ListView) main.findViewById(R.id.xListView);
		// The step lets the menu list lay out its rows before they are searched.
		host.step();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView tv = (TextView) menu.getChildAt(i).findViewById(R.id.tv_video);
			if (tv != null && title.contentEquals(tv.getText())) {
				// getChildAt counts visible rows only, so the adapter position adds the first
				// visible position.
				int pos = menu.getFirstVisiblePosition() + i;
				menu.performItemClick(menu.getChildAt(i), pos, menu.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private List<MsgBean> msgs() {
		return IlinDbHelper.getInstance(app).findAll(MsgBean.class);
	}

	/** Services started since the last call, as "Service:CMD", taken off the queue and started again. */
	private List<String> startedServices() {
		// Idling first delivers queued broadcasts, so the services their receivers start are in
		// the queue.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			started.add(i);
		}
		List<String> names = new ArrayList<String>();
		for (Intent s : started) {
			// The name is the short class name with its package stripped plus the CMD extra, for
			// example DDPushService:TICK, or null when there is no CMD.
			names.add(s.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + s.getStringExtra("CMD"));
			// Each intent read off the queue is started again and step lets the service handle it,
			// so the channel keeps running between checks.
			app.startService(s);
		}
		host.step();
		return names;
	}

	/** The main screen starts the push service; the tick alarm and the boot, network and phone receivers keep it going. */
	@Test
	public void pushChannelIsStartedAndKeptAlive() throws Exception {
		main();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm tick = alarms.getNextScheduledAlarm();
		// The tick alarm repeats every 5 times 60 times 1000 milliseconds, five minutes, and fires
		// DDPushTickAlarmReceiver.
		assertEquals(5 * 60 * 1000, tick.interval);
		assertEquals(DDPushTickAlarmReceiver.class.getName(), shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());

		// Firing the alarm by hand starts the service with TICK; boot starts BootCompletedService
		// before the tick, while network changes and outgoing calls reset the client.
		tick.operation.send();
		assertEquals("[DDPushService:TICK]", startedServices().toString());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("[BootCompletedService:null, DDPushService:TICK]", startedServices().toString());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("[DDPushService:RESET]", startedServices().toString());
		app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
		assertEquals("[DDPushService:RESET]", startedServices().toString());

		// after all the resets the stand-in's pushes still reach the app's listeners (once the last client is heard)
		host.until(() -> pushChannelUp(host, logStart), 10000);
		admin("push?account=13800138000&code=001&lat=22.5433&lng=113.9520");
		host.until(() -> !heard.isEmpty(), 10000);
		assertTrue(heard.get(0), heard.get(0).contains("\"code\":\"001\""));
	}

	/** Push 001 stores the car's position and moves the car on the map. */
	@Test
	public void carLocationPushIsStoredAndShownOnTheMap() throws Exception {
		MainActivity main = main();
		admin("push?account=13800138000&code=001&lat=22.5471&lng=113.9466");
		// The position comes from the push query, and the latest database row must hold the same
		// longitude.
		host.until(() -> BaseApplication.carLocationInfo != null && BaseApplication.carLocationInfo.getLatitude() == 22.5471, 10000);
		List<CarLocationInfo> rows = IlinDbHelper.getInstance(app).findAll(CarLocationInfo.class);
		assertEquals(113.9466, rows.get(rows.size() - 1).getLongitude(), 1e-9);

		NavigateFragment map = (NavigateFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// The map's marker list is private, read by reflection and polled until one marker sits at
		// the pushed coordinates.
		Field f = map.aMap.getClass().getDeclaredField("markers");
		f.setAccessible(true);
		host.until(() -> {
			for (Object m : (List<?>) f.get(map.aMap)) {
				LatLng p = ((Marker) m).getPosition();
				if (p.latitude == 22.5471 && p.longitude == 113.9466) return true;
			}
			return false;
		}, 5000);
	}

	/** Pushed events are listed in the message centre, open, and are deleted when selected. */
	@Test
	public void messageCentreListsOpensAndDeletes() throws Exception {
		MainActivity main = main();
		// the app is not in front: push 020 is stored and announced by a notification
		String videoName = new org.json.JSONObject(admin("push?account=13800138000&code=020")).getString("videoName");
		host.until(() -> msgs().size() == 1, 10000);
		// The unread count in preferences rises to one with the stored message.
		assertEquals(1, UtilSharedPreference.getIntValue(app, "message_number"));
		List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(videoName, tap.getStringExtra("p_videoName"));

		main.findViewById(R.id.image_left).performClick();
		clickMenu(main, "消息");
		CommActivity comm = host.waitFor(CommActivity.class, 5000);
		host.step();
		// Opening the message centre resets the unread count to zero.
		assertEquals(0, UtilSharedPreference.getIntValue(app, "message_number"));
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) comm.findViewById(R.id.listview)).getRefreshableView();
		// The pull-to-refresh list's adapter also counts header and footer rows, so they are
		// subtracted to count messages.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("您收到了一条抖动视频，请点击查看！", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());

		// opening the alarm asks whether to fetch its clip
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		host.until(() -> shakeDialog() != null, 5000);
		shakeDialog().dismiss();

		// In edit mode a tap selects the row instead of opening it; delete then removes it from
		// list and database and hides the delete button again.
		comm.findViewById(R.id.tv_edit).performClick();
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		comm.findViewById(R.id.btn_news_delete).performClick();
		host.step();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(msgs().isEmpty());
		assertEquals(View.GONE, comm.findViewById(R.id.btn_news_delete).getVisibility());
	}

	/** Shake alarm (020) -> ask for the clip (ac-shake-video) -> push 021 -> the clip plays. */
	@Test
	public void shakeAlarmFetchesAndPlaysTheClip() throws Exception {
		// With the app in front, push 020 shows the shake dialog instead of a notification.
		appInFront();
		main();
		String videoName = new org.json.JSONObject(admin("push?account=13800138000&code=020")).getString("videoName");
		host.until(() -> shakeDialog() != null, 10000);
		Dialog alarm = shakeDialog();
		assertFalse(((TextView) alarm.findViewById(R.id.tv_data)).getText().toString().isEmpty());
		alarm.findViewById(R.id.btn_video).performClick();

		ShakeVideoActivitys player = host.waitFor(ShakeVideoActivitys.class, 15000);
		host.step();
		// The player's URI joins the server's file path and the pushed videoName, and the stored
		// message becomes push 021 with that URL.
		String url = "http://stub.local/files/shakev_" + videoName;
		VideoView video = (VideoView) player.findViewById(R.id.vv_video);
		assertEquals(url, shadowOf(video).getVideoURIString());
		MsgBean row = msgs().get(0);
		assertEquals("021", row.cmd);
		assertEquals(url, row.fileUrl);

		// closed, the player leaves the main screen open: the next alarm is shown and stored
		player.finish();
		host.step();
		// After the player finishes, the main screen must still show the next alarm and store it
		// as one more row.
		int stored = msgs().size();
		// System.nanoTime keeps every msg_id new, since a repeated id is handled only once.
		pusher("{\"code\":\"020\",\"msg_id\":\"A" + System.nanoTime() + "\",\"data\":{\"videoName\":\"20170101080000.mp4\"}}");
		host.until(() -> shakeDialog() != null && msgs().size() == stored + 1, 10000);
		shakeDialog().dismiss();
		// in the background, each of two alarms gets a notification that asks for its own clip
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		for (String name : new String[] { "20170101080001.mp4", "20170101080002.mp4" }) {
			pusher("{\"code\":\"020\",\"msg_id\":\"B" + System.nanoTime() + "\",\"data\":{\"videoName\":\"" + name + "\"}}");
		}
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.until(() -> shadowOf(nm).getAllNotifications().size() == 2, 10000);
		List<String> asked = new ArrayList<String>();
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
			asked.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("p_videoName"));
		}
		// Notification order is not relied on, so the names are sorted before comparing.
		Collections.sort(asked);
		assertEquals("[20170101080001.mp4, 20170101080002.mp4]", asked.toString());
	}

	/** An alarm the car does not know: the clip request is refused and the user is told. */
	@Test
	public void refusedClipRequestIsReported() throws Exception {
		appInFront();
		main();
		// A videoName the server has no clip for makes the clip request fail.
		pusher("{\"code\":\"020\",\"msg_id\":\"S" + System.nanoTime() + "\",\"data\":{\"videoName\":\"19990101000000.mp4\"}}");
		// the pusher's own toast (sent) comes from its thread: have it shown before the request whose failure is the latest toast
		host.until(() -> shakeDialog() != null && org.robolectric.shadows.ShadowToast.showedToast("自定义信息发送成功"), 10000);
		shakeDialog().findViewById(R.id.btn_video).performClick();
		// The latest dialog after tapping the video button is the loading dialog, recognised by
		// its progress icon.
		Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(loading.findViewById(R.id.progress_ico));
		host.until(() -> "获取抖动视频失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
		// The failed request leaves the stored message at 020 instead of 021.
		assertEquals("020", msgs().get(0).cmd);
		// no clip is coming: the loading dialog closes
		assertFalse(loading.isShowing());
	}

	/** The same push delivered twice is handled once; a push for a user without a bound car is dropped. */
	@Test
	public void repeatedPushIsHandledOnceAndUnboundUserIgnoresPushes() throws Exception {
		// No main screen here: the service is started directly with RESET and the test waits for
		// its channel.
		Tools.startService(app, "RESET");
		host.until(() -> pushChannelUp(host, logStart), 10000);
		String photo = "{\"code\":\"005\",\"msg_id\":\"%s\",\"data\":{\"id\":\"%s\",\"imageUrl\":\"http://stub.local/files/%s.png\"}}";

		// With isBinding the string null, the push is read and its msg_id stored, but nothing
		// reaches the listeners or the message table.
		BaseApplication.user.setIsBinding("null");
		pusher(String.format(photo, "U" + System.nanoTime(), "u1", "u1"));
		// its id is remembered once the service has read it; the pusher's toast (sent) comes from its own thread
		host.until(() -> IlinDbHelper.getInstance(app).findAll(com.db.bean.PushMsgId.class).size() == 1
				&& org.robolectric.shadows.ShadowToast.showedToast("自定义信息发送成功"), 10000);
		assertTrue(msgs().isEmpty());
		assertTrue(heard.toString(), heard.isEmpty());

		BaseApplication.user.setIsBinding("1");
		// The same msg_id is sent twice; waiting for two sent toasts makes sure both deliveries
		// happened, and the extra 500 ms run leaves time for a second handling to appear.
		String twice = String.format(photo, "R" + System.nanoTime(), "r1", "r1");
		int sent = org.robolectric.shadows.ShadowToast.shownToastCount();
		pusher(twice);
		pusher(twice);
		host.until(() -> org.robolectric.shadows.ShadowToast.shownToastCount() >= sent + 2 && heard.size() == 1, 10000);
		host.run(500);
		assertEquals(1, heard.size());
		assertEquals(1, msgs().size());
		// Push 005 is counted once in new_photo_count.
		assertEquals(1, UtilSharedPreference.getIntValue(app, "new_photo_count"));
	}

	/** GeTui's payload broadcast moves the car for a bound user only, and is acknowledged. */
	@Test
	public void geTuiPayloadMovesTheCarOfABoundUserOnly() throws Exception {
		String push = Tools.setEncodeAndGizp("{\"code\":\"001\",\"msg_id\":\"G1\",\"data\":{\"latitude\":22.51,\"longitude\":113.93,\"positionName\":\"深圳湾\"}}");
		Intent payload = new Intent("com.igexin.sdk.action.zenmelia");
		payload.putExtra("action", 10001);
		payload.putExtra("payload", push.getBytes("UTF-8"));
		payload.putExtra("taskid", "T1");
		payload.putExtra("messageid", "G1");

		// The same payload broadcast goes out unbound and then bound; unbound it leaves
		// BaseApplication.car null and tells no listener.
		BaseApplication.user.setIsBinding("null");
		app.sendBroadcast(payload);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BaseApplication.car);
		assertTrue(heard.isEmpty());

		BaseApplication.user.setIsBinding("1");
		app.sendBroadcast(payload);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22.51, BaseApplication.car.getPoi().getLatitude(), 1e-9);
		assertEquals(113.93, Tools.getCarLocation(app).getPoi().getLongitude(), 1e-9);
		assertEquals(1, heard.size());
		// Bound handling sends GeTui a feedback entry built from the task id, the message id and
		// 90001.
		assertTrue(PushManager.getInstance().getFeedbacks().contains("T1,G1,90001"));
	}

	/** EaseMob command messages reach the listeners while the main screen is open, only within a minute. */
	@Test
	public void easemobCommandReachesListenersWithinAMinute() throws Exception {
		host.start(MainActivity.class, null);
		String action = EMChatManager.getInstance().getCmdMessageBroadcastAction();
		long now = System.currentTimeMillis();
		// The old message is stamped 61 seconds back, one second past the minute, so only the
		// fresh one with uri 8 reaches heard.
		EMMessage old = new EMMessage("car", new CmdMessageBody("stale"));
		old.setAttribute("uri", 7);
		old.setAttribute("time", String.valueOf(now - 61000));
		EMMessage fresh = new EMMessage("car", new CmdMessageBody("fresh"));
		fresh.setAttribute("uri", 8);
		fresh.setAttribute("time", String.valueOf(now));
		for (EMMessage m : new EMMessage[] { old, fresh }) {
			app.sendOrderedBroadcast(new Intent(action).putExtra("message", m), null);
			// Idling after each broadcast delivers the two in order.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[8 fresh]", heard.toString());
	}
}
