/*
 * Opens the video players, the alarm screen, the recorder screens and the local album, mostly with
 * a logged-in Host from MediaTest.loggedIn. For the album, save writes files into
 * BaseApplication.f_photo named by an MD5 of the URL and sets their modified time. clean empties
 * that folder first, and cell maps a photo position onto the three-column rows the XListView
 * adapter builds. Video is checked through Robolectric's ShadowVideoView, as the URI and state the
 * view was given, so no frames are decoded.
 */
package com.zenmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvoria.XListView;
import com.base.BaseApplication;
import com.bean.Album;
import com.bean.VideoMsg;
import com.db.bean.PhotoMsg;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.utils.MD5Util;
import com.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Playing a shake video, the local album of saved photos, the recorder screens. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndLocalAlbumTest {

	/** A tap on a clip in the video tab plays it; the close button goes back to the list. */
	@Test
	public void tapOnClipPlaysIt() throws Exception {
		MediaTest.atLeast(0, 1);
		Host host = MediaTest.loggedIn();
		MediaActivity media = host.start(MediaActivity.class, null);
		media.findViewById(R.id.tv_video).performClick();
		host.step();
		final GridView grid = ((PullToRefreshGridView) media.findViewById(R.id.list_grid)).getRefreshableView();
		// Waits until the grid holds a clip before the first item is read.
		host.until(() -> MediaTest.count(grid) > 0, 10000);
		String url = ((VideoMsg) grid.getAdapter().getItem(0)).getFileUrl();
		grid.performItemClick(null, 0, 0);
		ShakeVideoActivitys player = host.waitFor(ShakeVideoActivitys.class, 5000);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv_video));
		// The player received the clip's own URL and was told to start.
		assertEquals(url, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.tv_back).performClick();
		host.waitFor(MediaActivity.class, 5000);
	}

	/** The older player and the alarm screen open by intent and do what their code does. */
	@Test
	public void olderPlayerAndAlarmScreenOpenByIntent() {
		Host host = MediaTest.loggedIn();
		String url = "http://stub.local/files/shakev_20170715083000.mp4";
		ShakeVideoActivity player = host.start(ShakeVideoActivity.class, new Intent().putExtra("url", url));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv_video));
		assertEquals(url, video.getVideoURIString());
		assertEquals(-1, video.getCurrentVideoState()); // the controller starts it, not the screen

		ShakeAlbumActivity alarm = host.start(ShakeAlbumActivity.class, null);
		alarm.findViewById(R.id.btn_video).performClick();
		host.step();
		// The button leaves the alarm screen in front and not finishing.
		assertSame(alarm, host.current());
		assertFalse(alarm.isFinishing());
	}

	/** Recreated (a rotation), the player screen holds its one player. */
	@Test
	public void aRecreatedPlayerKeepsOnePlayer() {
		MediaTest.loggedIn();
		Intent intent = new Intent().putExtra("url", "http://stub.local/files/shakev_20170715083000.mp4");
		// recreate rebuilds the activity as a rotation would; one fragment afterwards means the
		// player fragment was not added twice.
		ShakeVideoActivitys player = org.robolectric.Robolectric.buildActivity(ShakeVideoActivitys.class, intent).setup().recreate().get();
		assertEquals(1, player.getSupportFragmentManager().getFragments().size());
	}

	static File save(String url, long time) throws Exception {
		// The file name is the MD5 of the URL plus .png, and the content is the URL bytes, so each
		// file is distinct.
		File f = new File(BaseApplication.f_photo, new MD5Util().encode(url) + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(url.getBytes("UTF-8"));
		}
		// Fails the test if the file system refuses the time, because the album orders photos by
		// it.
		assertTrue(f.setLastModified(time));
		return f;
	}

	static void clean() {
		// The folder must exist: listFiles returns null otherwise, and the loop throws.
		for (File f : BaseApplication.f_photo.listFiles()) {
			f.delete();
		}
	}

	/** The cell at realPos of the album's 3-column grid, as the list lays it out. */
	static View cell(XListView list, int realPos) {
		ListAdapter rows = list.getAdapter();
		int headers = list.getHeaderViewsCount();
		// Row is headers + realPos / 3 and column is realPos % 3: position 4 is the second row
		// after the headers, child 1.
		return ((ViewGroup) rows.getView(headers + realPos / 3, null, list)).getChildAt(realPos % 3);
	}

	/** Photos saved by the viewer are listed newest first, open in the viewer, and can be deleted. */
	@Test
	public void localAlbumListsOpensAndDeletesSavedPhotos() throws Exception {
		Host host = MediaTest.loggedIn();
		clean();
		// Rounded down to a whole second, so 1234567 becomes 1234000.
		long now = System.currentTimeMillis() / 1000 * 1000;
		File older = save("http://stub.local/files/pic_1.png", now - 60000);
		File newer = save("http://stub.local/files/pic_2.png", now);
		AlbumActivity album = host.start(AlbumActivity.class, new Intent().putExtra("list", new ArrayList<Album>()));
		final XListView list = (XListView) album.findViewById(R.id.xListView);
		// Waits for exactly one data row whose second cell is visible before any cell is read.
		host.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1
				&& ((ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).getChildAt(1).getVisibility() == View.VISIBLE, 5000);
		// The first cell shows the time of the newer photo, formatted by Tools.getTime.
		assertEquals(Tools.getTime(now), ((TextView) cell(list, 0).findViewById(R.id.tv)).getText().toString());

		cell(list, 1).performClick();
		ImagePreviewActivity viewer = host.waitFor(ImagePreviewActivity.class, 5000);
		@SuppressWarnings("unchecked")
		List<PhotoMsg> shown = (List<PhotoMsg>) viewer.getIntent().getSerializableExtra("list");
		// The viewer gets the tapped position and the whole list, newest first, as file URLs.
		assertEquals(1, viewer.getIntent().getIntExtra("imgPos", -1));
		assertEquals("file://" + newer.getPath(), shown.get(0).imageUrl);
		assertEquals("file://" + older.getPath(), shown.get(1).imageUrl);
		viewer.findViewById(R.id.image_back).performClick();
		host.waitFor(AlbumActivity.class, 5000);

		// In select mode, a tap on the first cell marks it, and delete removes only the newer
		// file.
		album.findViewById(R.id.tv_select).performClick();
		cell(list, 0).performClick();
		host.step();
		album.findViewById(R.id.btn_albm_delect).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(newer.exists());
		assertTrue(older.exists());
		// After the delete, the select button shows again.
		assertEquals(View.VISIBLE, album.findViewById(R.id.tv_select).getVisibility());
	}

	/** With no saved photo the album is empty, whatever list it was opened with. */
	@Test
	public void localAlbumWithNothingSavedIsEmpty() throws Exception {
		Host host = MediaTest.loggedIn();
		clean();
		// The list passed in names a path that does not exist, yet the album shows no rows, so it
		// is built from the photo folder and not from the extra.
		ArrayList<Album> stale = new ArrayList<Album>();
		Album a = new Album();
		a.setPath("/nowhere/1.png");
		stale.add(a);
		AlbumActivity album = host.start(AlbumActivity.class, new Intent().putExtra("list", stale));
		final XListView list = (XListView) album.findViewById(R.id.xListView);
		host.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000);
	}

	/** The recorder's SD-card screen keeps its rows inert and closes with back; the gallery opens. */
	@Test
	public void recorderScreensOpen() {
		Host host = MediaTest.loggedIn();
		SDCardMirrorActivity sd = host.start(SDCardMirrorActivity.class, null);
		// Each row is tapped once, and none of them opens a screen.
		for (int id : new int[] { R.id.ll_stroke_record, R.id.ll_lock_record, R.id.ll_format }) {
			sd.findViewById(id).performClick();
		}
		host.step();
		assertSame(sd, host.current());
		sd.findViewById(R.id.image_back).performClick();
		host.step();
		// Either state is accepted after the back click.
		assertTrue(sd.isFinishing() || sd.isDestroyed());

		GalleryVideoActivity gallery = host.start(GalleryVideoActivity.class, null);
		assertSame(gallery, host.current());
		// The closed SD-card screen stays in shown, and the gallery is added after it.
		assertEquals("[SDCardMirrorActivity, GalleryVideoActivity]", host.shown.toString());
	}
}
