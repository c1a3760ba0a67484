/*
 * Robolectric tests that drive the car snapshot, the photo album, the photo viewer and the video
 * list against a backend whose state they seed and read through Host.admin. loggedIn must run
 * before any screen starts, because it puts the bound demo user in shared preferences and in
 * BaseApplication.user. atLeast tops up the demo car's media on the backend, and carList reads the
 * car's photo or video list back so a test can see what the app changed there. pullUp fakes a
 * finger drag to load the next page. The backend keeps its state across tests, so totals are read
 * from its replies rather than assumed.
 */
package com.zenmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.User;
import com.db.bean.PhotoMsg;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.MD5Util;
import com.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

/** The car's snapshot, its photo album, the photo viewer and the shake-video list. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/** A fresh app with the demo account logged in (bound to car ZM20170001). */
	static Host loggedIn() {
		Host host = new Host();
		User u = new Gson().fromJson("{\"accountId\":\"10001\",\"account\":\"13800138000\",\"passwd\":\"123456\",\"isBinding\":\"1\"}", User.class);
		// The same user object goes to both shared preferences and the static field, so code
		// reading either one sees one account.
		UtilSharedPreference.setUser(RuntimeEnvironment.getApplication(), u);
		BaseApplication.user = u;
		return host;
	}

	/** GET on the stand-in's admin endpoint, straight (no proxy). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> admin(String pathAndQuery) throws Exception {
		// Gson parses into a plain Map here, so JSON numbers come back as Double; that is why
		// callers cast through Number.
		return new Gson().fromJson(Host.admin(pathAndQuery), Map.class);
	}

	/** The demo car's list (photos or videos) as the stand-in keeps it. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> carList(String key) throws Exception {
		// Scans every car in the state reply for the demo device id. An unknown id ends in an
		// AssertionError instead of a null list.
		for (Object car : (List<Object>) admin("state").get("cars")) {
			if ("ZM20170001".equals(((Map<String, Object>) car).get("deviceId"))) {
				return (List<Map<String, Object>>) ((Map<String, Object>) car).get(key);
			}
		}
		throw new AssertionError("no demo car");
	}

	/** Makes sure the demo car holds at least n photos and m clips; answers {photos, videos}. */
	static Map<String, Object> atLeast(int n, int m) throws Exception {
		Map<String, Object> have = admin("media?account=10001");
		// Only the shortfall is requested: with 12 photos held and n = 19, p = 7; with 25 held,
		// the max clamps p to 0, so existing media are never removed.
		int p = Math.max(0, n - ((Number) have.get("photos")).intValue());
		int v = Math.max(0, m - ((Number) have.get("videos")).intValue());
		return admin("media?account=10001&photos=" + p + "&videos=" + v);
	}

	/** A finger drags the grid up past its footer and lets go (pull-up: next page). */
	static void pullUp(Host host, PullToRefreshGridView ptr) {
		GridView grid = ptr.getRefreshableView();
		// Scrolling to the last item first makes the drag start with the grid's end in view, which
		// is where a pull-up can begin; step lets the new position lay out.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		host.step();
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10f;
		// The finger moves up 30, 60 and 90 px, then 900 px, in 20 ms steps, far beyond the
		// footer. All events share downTime t, so the view treats them as one gesture.
		float[] ys = { y, y - 30, y - 60, y - 90, y - 900 };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
		// Releasing at the last position, 200 ms after the down, ends the gesture and lets the
		// view start loading.
		MotionEvent up = MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0);
		ptr.dispatchTouchEvent(up);
		up.recycle();
	}

	static int count(GridView grid) {
		// Answers 0 before the adapter is set, so until conditions can poll from the first frame
		// without a null check.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/** The car tab's snapshot asks the car for a photo; push 005 brings it, badge and picture follow. */
	@Test
	public void snapshotFromCarTabArrivesByPush() throws Exception {
		Host host = loggedIn();
		// The server log's current length marks where this test's lines begin, so the push check
		// ignores earlier tests.
		long logStart = RemoteControlTest.SERVER_LOG.length();
		MainActivity main = host.start(MainActivity.class, null);
		host.run(150); // the tab bar drops taps within 100 ms of the last
		main.findViewById(R.id.main2).performClick();
		host.step();
		TextView take = (TextView) main.findViewById(R.id.tv_take_picture);
		final TextView badge = (TextView) main.findViewById(R.id.image_num);
		final ImageView picture = (ImageView) main.findViewById(R.id.img_video);
		final View timer = main.findViewById(R.id.time_tv);
		assertEquals(View.GONE, badge.getVisibility());

		// the photo comes by push
		PushTest.untilPushReaches(host, "10001", logStart);
		// The first tap requests the photo and starts the countdown shown in time_tv.
		take.performClick();
		host.until(() -> timer.isShown(), 10000);
		take.performClick(); // a second tap during the countdown is refused
		// The \d+ lets any remaining number of seconds match the refusal text.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("请在 \\d+s 后再点击拍照"));

		// The badge counts unseen photos: one snapshot arrives, so it must read "1" and be
		// visible.
		host.until(() -> "1".equals(badge.getText().toString()) && badge.isShown(), 15000);
		// The test takes the newest photo to be first in the car's list.
		final String url = (String) carList("photos").get(0).get("imageUrl");
		// Either the loader is still fetching exactly this url into the picture, or it has
		// finished: a drawable is set and the url's file is in the disk cache.
		host.until(() -> url.equals(ImageLoader.getInstance().getLoadingUriForView(picture)) || picture.getDrawable() != null
				&& ImageLoader.getInstance().getDiskCache().get(url).exists(), 10000);
		host.until(() -> !timer.isShown(), 5000);

		main.findViewById(R.id.layout_image_album).performClick();
		host.waitFor(MediaActivity.class, 5000);
		// Opening the album resets the stored new-photo count to 0.
		assertEquals(0, UtilSharedPreference.getIntValue(RuntimeEnvironment.getApplication(), "new_photo_count"));
	}

	/** The album pages with pull-up up to the last page, selects and deletes on the stand-in. */
	@Test
	public void albumPagesSelectsAndDeletes() throws Exception {
		// At least 19 photos guarantees a second page after the first 18; the backend's reply
		// gives the real total.
		final int total = ((Number) atLeast(19, 0).get("photos")).intValue();
		Host host = loggedIn();
		MediaActivity media = host.start(MediaActivity.class, null);
		final PullToRefreshGridView ptr = (PullToRefreshGridView) media.findViewById(R.id.refresh_gridview);
		final GridView grid = ptr.getRefreshableView();
		// The first page holds 18 photos.
		host.until(() -> count(grid) == 18, 10000);
		// Each pull-up must add one page, capped at the total. With total 40 the grid goes 18, 36,
		// 40; with 19 it goes 18, 19.
		for (int shown = 18; shown < total; shown = Math.min(shown + 18, total)) {
			final int next = Math.min(shown + 18, total);
			pullUp(host, ptr);
			host.until(() -> count(grid) == next && !ptr.isRefreshing(), 10000);
		}
		pullUp(host, ptr); // past the last page: nothing more, nothing lost
		host.until(() -> !ptr.isRefreshing(), 10000);
		host.step();
		assertEquals(total, count(grid));

		// Select mode must be on before the delete button acts.
		media.findViewById(R.id.tv_select).performClick();
		media.findViewById(R.id.btn_delect).performClick(); // nothing selected: nothing is sent
		host.run(300);
		// A null latest dialog shows no delete progress dialog was opened.
		assertEquals(null, ShadowDialog.getLatestDialog()); // no "正在删除..." progress
		assertEquals(total, carList("photos").size());
		// With nothing deleted, select mode stays on and the delete button stays shown.
		assertEquals(View.VISIBLE, media.findViewById(R.id.btn_delect).getVisibility());

		// The id is read before the click so that later code can check the backend for exactly
		// this photo.
		String id = ((PhotoMsg) grid.getAdapter().getItem(1)).id;
		grid.performItemClick(null, 1, 0);
		media.findViewById(R.id.btn_delect).performClick();
		// The grid losing one tile marks the delete as done; the loop then checks that the backend
		// no longer holds that id.
		host.until(() -> count(grid) == total - 1, 10000);
		for (Map<String, Object> p : carList("photos")) {
			assertFalse(id.equals(p.get("id")));
		}
		// A finished delete leaves select mode: delete is hidden and select is shown again.
		assertEquals(View.GONE, media.findViewById(R.id.btn_delect).getVisibility());
		assertEquals(View.VISIBLE, media.findViewById(R.id.tv_select).getVisibility());
	}

	/** A tap in the album opens the viewer there; swipe, save (twice: one file) and share. */
	@Test
	public void viewerSwipesSavesAndShares() throws Exception {
		atLeast(3, 0);
		Host host = loggedIn();
		MediaActivity media = host.start(MediaActivity.class, null);
		final GridView grid = ((PullToRefreshGridView) media.findViewById(R.id.refresh_gridview)).getRefreshableView();
		host.until(() -> count(grid) >= 3, 10000);
		// Tapping position 1 must open the viewer on the same page, not on the first.
		grid.performItemClick(null, 1, 1);
		ImagePreviewActivity viewer = host.waitFor(ImagePreviewActivity.class, 5000);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.album_vp);
		assertEquals(1, pager.getCurrentItem());
		// The swipe is simulated by setting the page directly; its photo is item 2 of the album
		// grid.
		pager.setCurrentItem(2);
		host.step();
		final String url = ((PhotoMsg) grid.getAdapter().getItem(2)).imageUrl;
		// The test waits for the image to be in the disk cache, because the saved file must match
		// that cached copy byte for byte.
		host.until(() -> ImageLoader.getInstance().getDiskCache().get(url).exists(), 10000);

		// The saved name is the MD5 of the url plus .png in f_photo; deleting it first means any
		// file found later was written by this test.
		File saved = new File(BaseApplication.f_photo, new MD5Util().encode(url) + ".png");
		saved.delete();
		// Both taps must report the same path: saving again does not pick a new name.
		for (int i = 0; i < 2; i++) {
			viewer.findViewById(R.id.tv_preview_download).performClick();
			assertEquals("已保存至" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		}
		// Exactly one file of that name exists after two saves.
		assertEquals(1, BaseApplication.f_photo.listFiles((d, n) -> n.equals(saved.getName())).length);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(ImageLoader.getInstance().getDiskCache().get(url).toPath()),
				Files.readAllBytes(saved.toPath())));

		// Entries from earlier tests stay in the share log, so only entries after this count are
		// checked.
		int before = ShareSDK.getShareLog().size();
		viewer.findViewById(R.id.tv_preview_share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// WeChat is tapped first and Weibo second, so the new log entries come in that order.
		sheet.findViewById(R.id.iv_weichat).performClick();
		sheet.findViewById(R.id.iv_weibo).performClick();
		host.step();
		List<HashMap<String, Object>> log = ShareSDK.getShareLog();
		assertEquals(before + 2, log.size());
		assertEquals(Wechat.NAME, log.get(before).get("platform"));
		// WeChat is given the disk-cache file of the current photo as its image path.
		assertEquals(ImageLoader.getInstance().getDiskCache().get(url).getPath(), log.get(before).get("imagePath"));
		assertEquals(SinaWeibo.NAME, log.get(before + 1).get("platform"));
		assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
		// The exit button must close the share sheet.
		sheet.findViewById(R.id.btn_exit).performClick();
		assertFalse(sheet.isShowing());
	}

	/** The video tab pages with pull-up; a delete with nothing selected is refused, a selected clip goes. */
	@Test
	public void videoListPagesAndDeletes() throws Exception {
		// At least 19 clips, so one pull-up has a second page to fetch.
		final int total = ((Number) atLeast(0, 19).get("videos")).intValue();
		Host host = loggedIn();
		MediaActivity media = host.start(MediaActivity.class, null);
		// Switching to the video tab shows list_grid, a grid separate from the photo grid.
		media.findViewById(R.id.tv_video).performClick();
		host.step();
		final PullToRefreshGridView ptr = (PullToRefreshGridView) media.findViewById(R.id.list_grid);
		final GridView grid = ptr.getRefreshableView();
		host.until(() -> count(grid) == 18 && !ptr.isRefreshing(), 10000);
		// One pull-up adds at most one page of 18: with total 19, shown is 19; with total 50,
		// shown is 36.
		final int shown = Math.min(36, total);
		pullUp(host, ptr);
		host.until(() -> count(grid) == shown && !ptr.isRefreshing(), 10000);

		media.findViewById(R.id.tv_select).performClick();
		media.findViewById(R.id.btn_delect).performClick();
		// A delete with no clip selected only shows this toast; the next line checks the backend
		// kept every clip.
		host.until(() -> "没有可删除的视频".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(total, carList("videos").size());

		// This is the first clip's id, read before it is selected, so the backend can be checked
		// for its removal.
		String id = ((com.bean.VideoMsg) grid.getAdapter().getItem(0)).getId();
		grid.performItemClick(null, 0, 0);
		media.findViewById(R.id.btn_delect).performClick();
		host.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// After the delete the grid is one shorter, and the clip's id is gone from the backend.
		assertEquals(shown - 1, count(grid));
		for (Map<String, Object> v : carList("videos")) {
			assertFalse(id.equals(v.get("id")));
		}
		// After a successful delete the screen is back out of select mode.
		assertEquals(View.VISIBLE, media.findViewById(R.id.tv_select).getVisibility());
	}
}
