/*
 * Each test calls Host.freshDb first, then works on the IlinDbHelper singleton through its generic
 * save, find and delete methods and its push-specific ones. The helpers build MsgBean,
 * CarLocationInfo and PushMsgId rows. cmds() lists every stored message's cmd in the order findAll
 * returns them, which the assertions treat as save order.
 */
package com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bean.CarLocationInfo;
import com.bean.MapLocation;
import com.db.bean.MsgBean;
import com.db.bean.PushMsgId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** IlinDbHelper: the rows pushes leave behind, the push de-duplication and its trimming. */
@RunWith(RobolectricTestRunner.class)
public class IlinDbHelperTest {
	private IlinDbHelper db;

	@Before
	public void setUp() throws Exception {
		com.zenmelia.Host.freshDb();
		Application app = RuntimeEnvironment.getApplication();
		db = IlinDbHelper.getInstance(app);
	}

	private static MsgBean msg(String cmd, String fileName, long curMis) {
		MsgBean m = new MsgBean();
		m.cmd = cmd;
		m.fileName = fileName;
		m.curMis = curMis;
		m.displayName = "您收到了一条抖动视频，请点击查看！";
		return m;
	}

	private static CarLocationInfo car(double lat, double lng) {
		CarLocationInfo c = new CarLocationInfo();
		c.setLatitude(lat);
		c.setLongitude(lng);
		return c;
	}

	private void pushIds(int n, long curMis) {
		for (int i = 0; i < n; i++) {
			PushMsgId id = new PushMsgId();
			// Each id embeds curMis and the index, so every one of the n rows is distinct.
			id.msgId = "old" + curMis + "-" + i;
			id.curMis = curMis;
			db.save(id);
		}
	}

	@Test
	public void storesFindsAndDeletesMessages() {
		assertTrue(db.findAll(MsgBean.class).isEmpty());
		db.save(msg("020", "20170101120000.mp4", 1000));
		db.save(msg("005", "pic.png", 2000));
		List<MsgBean> all = db.findAll(MsgBean.class);
		assertEquals(2, all.size());
		// findLatest is expected to pick the 005 row, which is both the later save and the higher
		// curMis.
		assertEquals("005", db.findLatest(MsgBean.class).cmd);
		assertEquals("020", db.findById(MsgBean.class, all.get(0).msgId).cmd);
		db.deleteById(MsgBean.class, all.get(0).msgId);
		assertEquals("[005]", cmds());
		assertNull(db.findById(MsgBean.class, all.get(0).msgId));
	}

	/** Push 021 names the clip file as a 7-character prefix plus the alarm's videoName: only that alarm's row becomes playable. */
	@Test
	public void shakeClipUpdatesTheRowOfItsAlarm() {
		db.save(msg("020", "20170101120000.mp4", 1000));
		db.save(msg("020", "20170101130000.mp4", 1000));
		// Taking off the 7-character shakev_ prefix leaves 20170101130000.mp4, the file name of
		// the second 020 row. That row is expected to become 021 with the clip's fileUrl and
		// curMis 5000, while the first row keeps no fileUrl.
		MsgBean clip = msg("021", "shakev_20170101130000.mp4", 5000);
		clip.fileUrl = "http://stub.local/files/shakev_20170101130000.mp4";
		db.saveShakeMsg(clip);
		MsgBean unknown = msg("021", "shakev_20990101000000.mp4", 6000);
		// A clip with no matching alarm adds no row. A name shorter than the prefix is ignored
		// without an exception, so the count stays at 2.
		db.saveShakeMsg(unknown);
		db.saveShakeMsg(msg("021", "short", 7000));

		List<MsgBean> all = db.findAll(MsgBean.class);
		assertEquals(2, all.size());
		assertEquals("020", all.get(0).cmd);
		assertNull(all.get(0).fileUrl);
		assertEquals("021", all.get(1).cmd);
		assertEquals(clip.fileUrl, all.get(1).fileUrl);
		assertEquals(5000, all.get(1).curMis);
	}

	@Test
	public void pushIdIsNewOnlyOnce() {
		assertFalse(db.isMsgExist("M1"));
		// isMsgExist both checks and records: it returns false the first time an id is seen and
		// true after that.
		assertTrue(db.isMsgExist("M1"));
		assertFalse(db.isMsgExist("M2"));
		assertFalse(db.isMsgExist(""));
		assertFalse(db.isMsgExist(null));
		// Empty and null ids are never stored, so only M1 and M2 are counted.
		assertEquals(2, db.findAll(PushMsgId.class).size());
	}

	/** Saving locations trims push ids older than an hour once there are more than 60, and keeps the recent ones. */
	@Test
	public void locationSavesTrimOnlyOldPushIds() {
		long now = System.currentTimeMillis();
		assertFalse(db.isMsgExist("recent"));
		db.saveMapLocation(new MapLocation("深圳", "0755", "南山", 22.54, 113.93));
		db.saveCarLocationInfo(car(22.53, 113.97));
		// The recent id survives both saves because it is less than an hour old.
		assertTrue(db.isMsgExist("recent"));

		pushIds(61, now - 2 * 60 * 60 * 1000L);
		db.saveMapLocation(new MapLocation("深圳", "0755", "南山", 22.55, 113.94));
		// 61 ids two hours old push the count past 60, so a single location save deletes all of
		// them and leaves only the recent id.
		assertEquals(1, db.findAll(PushMsgId.class).size());
		assertTrue(db.isMsgExist("recent"));

		// The 1 ms shift gives these ids names different from the first batch. A car save is
		// expected to trim them in the same way.
		pushIds(61, now - 2 * 60 * 60 * 1000L + 1);
		db.saveCarLocationInfo(car(22.52, 113.96));
		assertEquals(1, db.findAll(PushMsgId.class).size());
		assertTrue(db.isMsgExist("recent"));

		// a position at 0 is no position: not saved
		db.saveCarLocationInfo(car(0, 113.96));
		db.saveMapLocation(new MapLocation("", "", "", 22.5, 0));
		assertEquals(2, db.findAll(CarLocationInfo.class).size());
		assertEquals(2, db.findAll(MapLocation.class).size());
		// The latest car row still has latitude 22.52, so the save with latitude 0 added nothing.
		assertEquals(22.52, db.findLatest(CarLocationInfo.class).getLatitude(), 1e-9);
	}

	private String cmds() {
		StringBuilder s = new StringBuilder("[");
		for (MsgBean m : db.findAll(MsgBean.class)) {
			s.append(s.length() > 1 ? ", " : "").append(m.cmd);
		}
		return s.append("]").toString();
	}
}
