/*
 * Robolectric tests of the map home, the home and company addresses, destination search, route
 * planning and sending a route to the car, favourites and voice input. setUp fixes the phone's
 * last GPS fix, clears locally stored frequent addresses, sets the city and clears the speech
 * text, so each test starts alike. restoreAddresses posts the demo account's two addresses back to
 * the backend after every test, because some tests replace or delete them. main() logs in through
 * the launcher as a saved login does. stub writes to the backend in the app's own request
 * encoding, while admin("state") reads the backend back for assertions.
 */
package com.zenmelia;

import static com.zenmelia.Host.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.base.BaseApplication;
import com.bean.PoiBean;
import com.bean.User;
import com.google.gson.Gson;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/** Map home, home/company addresses, destination search, route and sending it, favourites, voice. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private Host host;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// A fixed phone position; mapHomeShowsTheCarAndFollowsItsPushes waits for
		// BaseApplication.Latitude to take this latitude.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5405);
		here.setLongitude(113.9340);
		here.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands this fix to anything asking for the last GPS location.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		host = new Host();
		// the phone starts without the addresses an earlier run stored
		com.db.IlinDbHelper.getInstance(RuntimeEnvironment.getApplication()).delete(com.db.bean.FrequentAddress.class);
		// Searches run in this city name.
		BaseApplication.CityName = "深圳市";
		// Only sayADestination sets the speech text, so it is cleared here to keep it from leaking
		// into other tests.
		System.clearProperty("zenmelia.speech.text");
	}

	@After
	public void restoreAddresses() throws Exception {
		// the demo account's home and company, as car.json has them
		stub("ac-a-addr", "{\"accountId\":\"10001\",\"addressType\":1,\"addressTitle\":\"深圳湾公园\",\"addressSnippet\":\"深圳市南山区滨海大道白石路口\",\"addressLatitude\":22.52179,\"addressLongitude\":113.95217}");
		stub("ac-a-addr", "{\"accountId\":\"10001\",\"addressType\":0,\"addressTitle\":\"腾讯滨海大厦\",\"addressSnippet\":\"深圳市南山区海天二路33号\",\"addressLatitude\":22.52293,\"addressLongitude\":113.93571}");
	}

	/** Logs the demo account in through the launcher, as a saved login does, and returns the main screen. */
	private MainActivity main() throws Exception {
		// The stored user has no accountId; with is_logined set, LogoActivity logs in by itself
		// and goes on to MainActivity.
		UtilSharedPreference.setUser(ctx, new Gson().fromJson("{\"account\":\"13800138000\",\"passwd\":\"123456\",\"isBinding\":\"1\"}", User.class));
		UtilSharedPreference.saveBoolean(ctx, "is_logined", true);
		host.start(LogoActivity.class, null);
		MainActivity main = host.waitFor(MainActivity.class, 20000);
		// Tests read the car's position right away, so main() returns only once it has loaded.
		host.until(() -> BaseApplication.carLocationInfo != null, 10000);
		return main;
	}

	private static void tap(View v) {
		// A real DOWN/UP pair at (20,20), 50 ms apart and with one downTime, reaches views that
		// react to touches rather than to performClick.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Rows of a list's own adapter (without the header and footer views). */
	private static int rows(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		// ListView wraps its adapter when headers or footers exist, and the wrapper counts them
		// too; unwrapping gives only the data rows, e.g. 0 rather than 1 with one header.
		if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		return a.getCount();
	}

	/** Posts one request to the backend stand-in as the app does (jsondata, gzip + Base64) and returns the decoded reply. */
	static String stub(String endpoint, String json) throws Exception {
		// The request goes through an HTTP proxy, so the stub host name never needs resolving.
		HttpURLConnection c = (HttpURLConnection) new URL("http://stub.local/client/" + endpoint)
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 18080)));
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// The JSON is compressed and Base64-encoded by Tools, then URL-encoded, because Base64
			// can contain + / = which a form body would change.
			out.write(("jsondata=" + URLEncoder.encode(Tools.setEncodeAndGizp(json), "UTF-8")).getBytes("UTF-8"));
		}
		// The \A delimiter reads the whole body as one token; an empty body becomes "" before
		// decoding.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return Tools.getEncodeAndGzip(s.hasNext() ? s.next() : "");
		}
	}

	@Test
	public void mapHomeShowsTheCarAndFollowsItsPushes() throws Exception {
		long logStart = RemoteControlTest.SERVER_LOG.length();
		main();
		// Before any push the car is near latitude 22.53639, within 0.01.
		assertEquals(22.53639, BaseApplication.carLocationInfo.getLatitude(), 0.01);
		host.until(() -> BaseApplication.Latitude == 22.5405, 10000);
		PushTest.untilPushReaches(host, "10001", logStart);
		// Push 001 moves the car; the app's car location must follow to this exact latitude.
		admin("push?account=13800138000&code=001&lat=22.5512&lng=114.0431");
		try {
			host.until(() -> BaseApplication.carLocationInfo.getLatitude() == 22.5512, 10000);
		} finally {
			// The finally block puts the car back at its start even if the wait fails, so later
			// tests find it there.
			admin("push?account=13800138000&code=001&lat=22.53639&lng=113.97323");
		}
	}

	@Test
	public void mapTapShowsHomeAndCompanyAndATileOpensTheRoute() throws Exception {
		MainActivity main = main();
		// A tap on the map shows the address grid right away.
		tap(main.findViewById(R.id.map));
		GridView grid = (GridView) main.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Tile 0 is the type-1 address and tile 1 the type-0 one, as restoreAddresses posts them.
		host.until(() -> grid.getChildCount() == 2 && "深圳湾公园".equals(text(grid.getChildAt(0), R.id.name)), 10000);
		assertEquals("腾讯滨海大厦", text(grid.getChildAt(1), R.id.name));
		grid.getChildAt(0).findViewById(R.id.address_layout).performClick();
		DriveRouteAvtivity route = host.waitFor(DriveRouteAvtivity.class, 5000);
		// The route screen gets the chosen place as the first PoiBean of the listPOI extra.
		ArrayList<?> pois = (ArrayList<?>) route.getIntent().getSerializableExtra("listPOI");
		assertEquals("深圳湾公园", ((PoiBean) pois.get(0)).getTitle());
	}

	@Test
	public void setTheCompanyAddressFromTheMap() throws Exception {
		MainActivity main = main();
		tap(main.findViewById(R.id.map));
		GridView grid = (GridView) main.findViewById(R.id.listview);
		host.until(() -> grid.getChildCount() == 2, 10000);
		// The editor on tile 1 opens the address search for that slot.
		grid.getChildAt(1).findViewById(R.id.editor).performClick();
		CommActivity comm = host.waitFor(CommActivity.class, 5000);
		host.step();
		((TextView) comm.findViewById(R.id.delete_edittext)).setText("世界之窗");
		ListView list = (ListView) comm.findViewById(R.id.xListView);
		// the search for the old company's name may still be on the list: wait for the new one
		host.until(() -> rows(list) > 0 && "世界之窗".equals(((PoiBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle()), 5000);
		// The right-hand text confirms the first result as the new address.
		comm.findViewById(R.id.addaddress_fragment_right_tv).performClick();
		host.until(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		host.waitFor(MainActivity.class, 5000);
		String st = admin("state");
		// On failure the message shows 500 characters of state from "addresses" onward. In state,
		// addressType is stored as a string.
		assertTrue(st.substring(st.indexOf("\"addresses\""), st.indexOf("\"addresses\"") + 500), st.contains("\"addressType\":\"0\",\"addressTitle\":\"世界之窗\""));
	}

	/** Searches from the map's search box and picks the first row; returns the route screen. */
	private DriveRouteAvtivity searchAndPick(MainActivity main, String words) throws Exception {
		// On the main screen the view with id tv_video opens SearchActivity.
		main.findViewById(R.id.tv_video).performClick();
		SearchActivity search = host.waitFor(SearchActivity.class, 5000);
		((TextView) search.findViewById(R.id.editText)).setText(words);
		ListView list = (ListView) search.findViewById(R.id.xListView);
		host.until(() -> rows(list) > 0, 5000);
		// Position is offset by the header count so the click hits the first data row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return host.waitFor(DriveRouteAvtivity.class, 5000);
	}

	@Test
	public void searchADestinationAndPickIt() throws Exception {
		DriveRouteAvtivity route = searchAndPick(main(), "深圳北");
		PoiBean picked = (PoiBean) ((ArrayList<?>) route.getIntent().getSerializableExtra("listPOI")).get(0);
		assertEquals("深圳北站", picked.getTitle());
		// The picked place also becomes the newest search history entry.
		assertEquals("深圳北站", Tools.getHistorySearch(ctx).get(0).getTitle());
		ViewPager pager = (ViewPager) route.findViewById(R.id.viewpager);
		assertTrue(text(pager, R.id.tv_tltle).endsWith("深圳北站"));
	}

	@Test
	public void searchWithoutWordsOrWithoutResultsStaysOnTheSearch() throws Exception {
		main().findViewById(R.id.tv_video).performClick();
		SearchActivity search = host.waitFor(SearchActivity.class, 5000);
		// With no words entered, searching only shows a toast and stays on the screen.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.editText)).setText("火星基地");
		// Typing starts a search; 300 ms lets it answer before the button is pressed.
		host.run(300);
		search.findViewById(R.id.btn_search).performClick();
		// A search with no results shows the same toast as a network failure, and the screen
		// stays.
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		host.run(300);
		assertTrue(host.current() instanceof SearchActivity);
		// words cleared before their search answers: the late answer does not replace the (empty) history
		((TextView) search.findViewById(R.id.editText)).setText("世界之窗");
		((TextView) search.findViewById(R.id.editText)).setText("");
		// After the field is cleared, the list must still hold no rows even once the late answer
		// arrives.
		host.run(300);
		assertEquals(0, rows((ListView) search.findViewById(R.id.xListView)));
		// a row reused for a place of no listed kind shows the plain icon, not the one it had
		com.adapter.SearchAddressAdapter places = new com.adapter.SearchAddressAdapter(search, java.util.Arrays.asList(
				new PoiBean("星海名城", "", "南山区", "深圳市", "", "", "商务住宅;住宅区;小区", 22.51, 113.93),
				new PoiBean("深圳湾", "", "南山区", "深圳市", "", "", "", 22.52, 113.95)));
		// Row 0 is passed as the convertView for row 1, so row 1 reuses a view that already shows
		// row 0's type icon.
		View row = places.getView(1, places.getView(0, null, null), null);
		// A place with an empty type must get type_address, not the icon left from row 0.
		assertEquals(R.mipmap.type_address, shadowOf(((android.widget.ImageView) row.findViewById(R.id.img_video)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void planTheRouteWithAPreferenceAndSendItToTheCar() throws Exception {
		DriveRouteAvtivity route = searchAndPick(main(), "世界之窗");
		// go sits inside the route page of the view pager.
		route.findViewById(R.id.viewpager).findViewById(R.id.go).performClick();
		SimpleNaviRouteActivity navi = host.waitFor(SimpleNaviRouteActivity.class, 5000);
		// The route is planned once car_ico shows its estimate.
		host.until(() -> text(navi.getWindow().getDecorView(), R.id.car_ico).startsWith("约"), 5000);
		navi.findViewById(R.id.tv_preference).performClick();
		PreferenceWayActivity way = host.waitFor(PreferenceWayActivity.class, 5000);
		// Choosing a preference and going back starts a new route screen, not the old one.
		way.findViewById(R.id.image_3).performClick();
		way.findViewById(R.id.image_back).performClick();
		host.until(() -> host.current() instanceof SimpleNaviRouteActivity && host.current() != navi, 5000);
		SimpleNaviRouteActivity again = (SimpleNaviRouteActivity) host.current();
		// The new screen's type extra is the preference that must reach the backend as
		// preferenceType.
		int type = again.getIntent().getIntExtra("type", -1);
		host.until(() -> text(again.getWindow().getDecorView(), R.id.car_ico).startsWith("约"), 5000);
		again.findViewById(R.id.go).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否将本次行程发送给车载后视镜?", text(confirm.getWindow().getDecorView(), R.id.dialog_title));
		// The right button of the confirm dialog sends the trip.
		confirm.findViewById(R.id.dialog_right).performClick();
		// The result dialog is told apart from the confirm by being newer and having a dialog_ok
		// button.
		host.until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null, 15000);
		assertEquals("本次行程已发送给车载后视镜祝您旅途愉快", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title));
		String state = admin("state");
		assertTrue(state, state.contains("\"preferenceType\":" + type));
		// The end point name is stored as the place name followed by a comma and more text.
		assertTrue(state.contains("\"endPointName\":\"世界之窗,"));
		// The route picture is uploaded and the car's record holds its backend file path, prefixed
		// route_.
		assertTrue(state.contains("\"picture\":\"http://stub.local/files/route_"));
		// leaving before the confirmation closes itself: its delayed close goes with the screen
		again.finish();
		host.follow();
		// 1500 ms lets the dialog's delayed close fall due after the screen has finished.
		host.run(1500);
		assertTrue(again.isDestroyed());
	}

	@Test
	public void aRouteWithoutItsStartPointClosesQuietly() throws Exception {
		// Only endPoint is given; without startPoint the screen must close at once.
		Intent intent = new Intent(ctx, SimpleNaviRouteActivity.class);
		intent.putExtra("endPoint", new PoiBean("世界之窗", "深南大道9037号", "南山区", "深圳市", "", "", "", 22.53639, 113.97323));
		host.start(SimpleNaviRouteActivity.class, intent);
		host.step();
		assertFalse(host.current() instanceof SimpleNaviRouteActivity);
	}

	@Test
	public void saveTheDestinationAsAFavourite() throws Exception {
		Intent intent = new Intent(ctx, SimpleNaviRouteActivity.class);
		// No login here, so the user, with accountId, is set directly.
		BaseApplication.user = new Gson().fromJson("{\"account\":\"13800138000\",\"accountId\":\"10001\",\"isBinding\":\"1\"}", User.class);
		PoiBean start = new PoiBean();
		start.setLatitude(22.53639);
		start.setLongitude(113.97323);
		intent.putExtra("startPoint", start);
		intent.putExtra("endPoint", new PoiBean("深圳北站", "民治街道致远中路", "龙华区", "深圳市", "", "", "", 22.60981, 114.02958));
		SimpleNaviRouteActivity navi = host.start(SimpleNaviRouteActivity.class, intent);
		// The collect button opens SetAddressActivity for the destination.
		navi.findViewById(R.id.btn_collect).performClick();
		SetAddressActivity set = host.waitFor(SetAddressActivity.class, 5000);
		LinearLayout tiles = (LinearLayout) set.findViewById(R.id.linear_add);
		host.until(() -> tiles.getChildCount() > 0, 5000);
		// Committing saves the favourite locally and on the backend, then returns to the route
		// screen.
		set.findViewById(R.id.tv_commit).performClick();
		host.waitFor(SimpleNaviRouteActivity.class, 10000);
		assertEquals("深圳北站", Tools.getSaveAddress(ctx).get(0).getName());
		assertTrue(admin("state").contains("\"addressType\":\"0\",\"addressTitle\":\"深圳北站\""));
		// Back while the commit is on its way: the reply still saves the favourite.
		Tools.saveAddress(ctx, new ArrayList<com.bean.FavoriteAddress>());
		// The local list was just emptied, so the size of 1 checked later can come only from this
		// second commit's reply.
		navi.findViewById(R.id.btn_collect).performClick();
		SetAddressActivity left = host.waitFor(SetAddressActivity.class, 5000);
		host.until(() -> ((LinearLayout) left.findViewById(R.id.linear_add)).getChildCount() > 0, 5000);
		left.findViewById(R.id.tv_commit).performClick();
		// finish right after commit leaves the reply arriving after the screen is gone.
		left.finish();
		host.follow();
		assertTrue(left.isDestroyed());
		// Reflection reads the map view's destroyed flag, to check the map was destroyed with its
		// screen.
		java.lang.reflect.Field destroyed = MapView.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue((Boolean) destroyed.get(left.findViewById(R.id.map)));
		host.until(() -> Tools.getSaveAddress(ctx).size() == 1, 10000);
		// The late reply must not reopen anything: the route screen stays current.
		assertTrue(host.current() instanceof SimpleNaviRouteActivity);
	}

	@Test
	public void sayADestination() throws Exception {
		MainActivity main = main();
		// The speech text property supplies what the recognizer hears.
		System.setProperty("zenmelia.speech.text", "欢乐谷");
		main.findViewById(R.id.image_voice).performClick();
		RecordVoiceActivity voice = host.waitFor(RecordVoiceActivity.class, 5000);
		voice.findViewById(R.id.image_voice).performClick();
		// Up to 10 s for recognition and the place lookup to open the route screen.
		DriveRouteAvtivity route = host.waitFor(DriveRouteAvtivity.class, 10000);
		assertEquals("欢乐谷", ((PoiBean) ((ArrayList<?>) route.getIntent().getSerializableExtra("listPOI")).get(0)).getTitle());
		// Back while the place is being looked up: no route page opens after the screen is gone.
		route.finish();
		host.waitFor(MainActivity.class, 5000);
		main.findViewById(R.id.image_voice).performClick();
		RecordVoiceActivity again = host.waitFor(RecordVoiceActivity.class, 5000);
		again.findViewById(R.id.image_voice).performClick();
		// tv_go showing the place means the lookup is under way, the moment Back is pressed.
		host.until(() -> "欢乐谷".equals(text(again.getWindow().getDecorView(), R.id.tv_go)), 10000);
		again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		host.follow();
		// 2500 ms is time for the lookup to answer after the screen has closed.
		host.run(2500);
		assertTrue(host.current() instanceof MainActivity);
		// host.shown records screens shown; only the first round may have opened a route screen.
		assertEquals(1, java.util.Collections.frequency(host.shown, "DriveRouteAvtivity"));
	}

	@Test
	public void deletingTheLastAddressesLeavesTheHints() throws Exception {
		BaseApplication.user = new Gson().fromJson("{\"account\":\"13800138000\",\"accountId\":\"10001\",\"isBinding\":\"1\"}", User.class);
		Intent intent = new Intent(ctx, CommActivity.class);
		// The fragment extra makes CommActivity show the frequent address list.
		intent.putExtra("fragment", "FrequentAddressFragment");
		CommActivity comm = host.start(CommActivity.class, intent);
		ListView list = (ListView) comm.findViewById(R.id.listview);
		// Rows are built straight from the adapter, so the check does not depend on list layout.
		host.until(() -> "深圳湾公园".equals(text(list.getAdapter().getView(0, null, list), R.id.address_title)), 10000);
		// right_tv turns edit mode on, and its text changes to the cancel label.
		comm.findViewById(R.id.right_tv).performClick();
		assertEquals("取消", text(comm.getWindow().getDecorView(), R.id.right_tv));
		// Both addresses are selected before the delete.
		list.getAdapter().getView(0, null, list).findViewById(R.id.address_container).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.address_container).performClick();
		comm.findViewById(R.id.delete_address).performClick();
		host.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Once the delete succeeds, the delete button is hidden.
		assertEquals(View.GONE, comm.findViewById(R.id.delete_address).getVisibility());
		assertFalse(admin("state").contains("\"addressTitle\":\"深圳湾公园\""));
		// Empty slots fall back to the hints for setting home and company.
		assertEquals("设置家的地址", text(list.getAdapter().getView(0, null, list), R.id.address_hint));
		assertEquals("设置公司的地址", text(list.getAdapter().getView(1, null, list), R.id.address_hint));
		// The local database holds no frequent addresses after the delete; restoreAddresses puts
		// the backend's back after the test.
		assertTrue(com.db.IlinDbHelper.getInstance(RuntimeEnvironment.getApplication()).findAll(com.db.bean.FrequentAddress.class).isEmpty());
	}

	@Test
	public void addressScreensOpenedByIntentListTheAccountsAddresses() throws Exception {
		BaseApplication.user = new Gson().fromJson("{\"account\":\"13800138000\",\"accountId\":\"10001\",\"isBinding\":\"1\"}", User.class);
		AddAddressActivity add = host.start(AddAddressActivity.class, null);
		// Opening AddAddressActivity fetches the account's two addresses into the locally saved
		// list.
		host.until(() -> Tools.getSaveAddress(ctx).size() == 2, 10000);
		assertEquals(View.VISIBLE, add.findViewById(R.id.gridview).getVisibility());
		add.finish();
		host.step();
		AddressManageAvtivity manage = host.start(AddressManageAvtivity.class, null);
		ListView list = (ListView) manage.findViewById(R.id.listView);
		host.until(() -> list.getAdapter().getCount() >= 2, 10000);
		// Both names are joined so the check holds in either row order.
		String rows = text(list.getAdapter().getView(0, null, list), R.id.tv_name) + text(list.getAdapter().getView(1, null, list), R.id.tv_name);
		assertTrue(rows, rows.contains("深圳湾公园") && rows.contains("腾讯滨海大厦"));
	}

	@Test
	public void naviRouteOpenedByIntentDrawsTheCarAtTheStart() throws Exception {
		com.amap.api.navi.AMapNavi navi = com.amap.api.navi.AMapNavi.getInstance(ctx);
		ArrayList<com.amap.api.navi.model.NaviLatLng> from = new ArrayList<>(), to = new ArrayList<>();
		from.add(new com.amap.api.navi.model.NaviLatLng(22.53639, 113.97323));
		to.add(new com.amap.api.navi.model.NaviLatLng(22.60981, 114.02958));
		// A drive route is calculated first so that AMapNavi already holds one when the screen
		// opens.
		navi.calculateDriveRoute(from, to, null, com.amap.api.navi.AMapNavi.DrivingDefault);
		host.step();
		com.bean.CarLocationInfo car = new com.bean.CarLocationInfo();
		car.setLatitude(22.53639);
		car.setLongitude(113.97323);
		Intent intent = new Intent(ctx, NaviRouteActivity.class);
		intent.putExtra("startPoint", car);
		intent.putExtra("endPoint", new PoiBean("深圳北站", "民治街道致远中路", "龙华区", "深圳市", "", "", "", 22.60981, 114.02958));
		NaviRouteActivity route = host.start(NaviRouteActivity.class, intent);
		assertEquals("深圳北站", text(route.getWindow().getDecorView(), R.id.tv_title));
		// Reflection reaches the map's marker list and each marker's icon, neither of which is
		// reached otherwise.
		java.lang.reflect.Field markers = com.amap.api.maps.AMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		java.lang.reflect.Field icon = com.amap.api.maps.model.Marker.class.getDeclaredField("icon");
		icon.setAccessible(true);
		java.util.List<?> drawn = (java.util.List<?>) markers.get(((MapView) route.findViewById(R.id.routemap)).getMap());
		// Exactly two markers are drawn: the start and the end.
		assertEquals(2, drawn.size());
		for (Object m : drawn) {
			com.amap.api.maps.model.Marker marker = (com.amap.api.maps.model.Marker) m;
			int res = shadowOf(((com.amap.api.maps.model.BitmapDescriptor) icon.get(marker)).getBitmap()).getCreatedFromResId();
			// The marker at the start latitude must use route_car, the other route_end.
			assertEquals(marker.getPosition().latitude == 22.53639 ? R.mipmap.route_car : R.mipmap.route_end, res);
		}
	}
}
