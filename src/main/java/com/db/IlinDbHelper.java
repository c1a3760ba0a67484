/*
 * Wraps one xUtils DbManager for the app's baseData.db, created lazily by getInstance, which also
 * initialises xUtils and probes the MsgBean table. Most methods forward a single DbManager call
 * and only print exceptions, so failures show up as null, false or an unchanged database instead
 * of thrown errors. Push-message ids are de-duplicated in the PushMsgId table, which isMsgExist
 * and both location savers prune by row count and age. getInited returns the instance only after
 * some getInstance call has run.
 */
package com.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bean.CarLocationInfo;
import com.bean.MapLocation;
import com.db.bean.MsgBean;
import com.db.bean.PhotoMsg;
import com.db.bean.PushMsgId;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * @类描述: 数据库操作
 */
public class IlinDbHelper {
	private final String DBNAME = "baseData.db";
	/**
	 * Schema version handed to xUtils; the upgrade listener below is empty, so no migration code
	 * from this class runs when it rises.
	 */
	private final int DB_VERSION = 3;
	/**
	 * Written only inside the class-locked block in getInstance and read by getInited without
	 * taking the lock.
	 */
	private static IlinDbHelper instance;
	private DbManager dbManager;

	public static IlinDbHelper getInstance(Application app) {
		synchronized (IlinDbHelper.class) {
			// Construction and init run under the class lock, so concurrent first calls create one
			// instance; the Application passed on any later call is ignored.
			if (instance == null) {
				instance = new IlinDbHelper(app);
				instance.init(app);
			}
		}

		return instance;
	}

	/**
	 * 如果尚未初始化 返回null
	 *
	 */
	public static IlinDbHelper getInited() {
		return instance;
	}

	private IlinDbHelper(Application app) {
	}

	private void init(Application app) {
		// xUtils must be initialised with the Application before x.getDb is called below, and
		// debug mode is switched on every time.
		x.Ext.init(app);
		x.Ext.setDebug(true);
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName(DBNAME).setDbVersion(DB_VERSION)
				.setAllowTransaction(true).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

					}
				});
		dbManager = x.getDb(daoConfig);
		createTable();
	}

	/**
	 * Probes MsgBean with findFirst, and if that throws, a blank MsgBean is saved; both exceptions
	 * are only printed, so init never fails from here.
	 */
	private void createTable() {
		try {
			dbManager.findFirst(MsgBean.class);
		} catch (Exception e) {
			try {
				MsgBean msgBean = new MsgBean();
				dbManager.save(msgBean);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public DbManager getDbManager() {
		return dbManager;
	}

	public SQLiteDatabase getDatabase() {
		return dbManager.getDatabase();
	}

	/**
	 * Counts isMsgExist calls with a non-empty id since the last pruning check; it is held in
	 * memory only and starts at 0.
	 */
	private int mCount = 0;

	/**
	 * 通过图片的url地址来获取PhotoMsg对象，PhotoMsg封装了拍摄图片的创建时间信息
	 *
	 */
	public PhotoMsg findPhotMsgsByUrl(String url) {
		PhotoMsg photoMsg = null;
		try {
			// Matches imageUrl exactly and returns the first hit, while no row or a DbException
			// gives null.
			Selector<PhotoMsg> photoMsgs = dbManager.selector(PhotoMsg.class).where("imageUrl", "=", url);
			photoMsg = photoMsgs.findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return photoMsg;
	}

	public void save(Object obj) {
		try {
			dbManager.save(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveOrUpdate(Object object) {
		try {
			dbManager.saveOrUpdate(object);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveBindId(Object object) {
		try {
			dbManager.saveBindingId(object);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public <T> T queryFirst(Class<T> t) {
		T object = null;
		try {
			object = dbManager.findFirst(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 找到最新的一条数据记录
	 *
	 */
	public <T> T findLatest(Class<T> t) {
		T object = null;
		try {
			// Loads every row just to take the last element in the order findAll returns, and an
			// empty table or a DbException gives null.
			List<T> list = dbManager.findAll(t);
			if (list != null && list.size() > 0) {
				object = list.get(list.size() - 1);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 永远不会返回null list对象.
	 *
	 */
	public <T> List<T> findAll(Class<T> t) {
		List<T> list = null;
		try {
			list = dbManager.findAll(t);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Covers both a null from findAll and a caught exception, which is what lets callers skip
		// the null check.
		if (list == null) {
			list = new ArrayList<T>();
		}
		return list;
	}

	/**
	 * 根据ID查找
	 *
	 */
	public <T> T findById(Class<T> tClass, Object idValue) {
		T t = null;
		try {
			t = dbManager.findById(tClass, idValue);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * 删除表信息
	 *
	 */
	public <T> void delete(Class<T> t) {
		try {
			// Deletes every row of the entity's table.
			dbManager.delete(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) {
		try {
			dbManager.deleteById(entityType, idValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rows where latitude or longitude is exactly 0.0 are not saved. When PushMsgId has more
	 * than 60 rows, PushMsgId rows older than 3,600,000 ms (one hour) are deleted first.
	 */
	public void saveCarLocationInfo(CarLocationInfo carLocationInfo) {
		if(carLocationInfo.getLatitude()!=0.0&&carLocationInfo.getLongitude()!=0.0){
			try {
				// Count, prune and save share one try, so a failure while counting or deleting
				// PushMsgId rows also skips the save. For example, 61 stored ids trigger the prune
				// before saving, and 60 do not.
				long msgCount = dbManager.selector(PushMsgId.class).count();
				// 如果数大于60 条，则删除一个小时前的推送消息id
				if (msgCount > 60) {
					dbManager.delete(PushMsgId.class, WhereBuilder.b("curMis", "<", System.currentTimeMillis() - 60 * 60 * 1000));
				}
				dbManager.save(carLocationInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same 0.0 coordinate guard and PushMsgId pruning as saveCarLocationInfo, applied before
	 * saving a MapLocation.
	 */
	public void saveMapLocation(MapLocation mapLocation) {
		if(mapLocation.getLatitude()!=0.0&&mapLocation.getLongitude()!=0.0){
			try {
				long msgCount = dbManager.selector(PushMsgId.class).count();
				if (msgCount > 60) {
					dbManager.delete(PushMsgId.class, WhereBuilder.b("curMis", "<", System.currentTimeMillis() - 60 * 60 * 1000));
				}
				dbManager.save(mapLocation);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 判断消息的id是否存在，如果存在则返回true 不存在则把消息的id存入数据库并返回false
     *
     */
    public boolean isMsgExist(String msgId) {
        // A null or empty id is neither checked nor stored and reports false.
        if (!TextUtils.isEmpty(msgId)) {
            mCount++;
            try {
                // mCount rises before the test, so the prune check runs on every 31st non-empty
                // call; if the count or delete throws, mCount is not reset and the check repeats
                // on the next call.
                if (mCount > 30) {
                    long msgCount = dbManager.selector(PushMsgId.class).count();
                    // 如果数大于250 条，则删除24小时前的信息
                    if (msgCount > 250) {
                        // Example: with 251 stored ids, every id whose curMis is more than
                        // 86,400,000 ms old is removed.
                        dbManager.delete(PushMsgId.class, WhereBuilder.b("curMis", "<", System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
                    }
                    mCount = 0;
                }

                // The count is taken before saving, so the first sighting of an id stores it and
                // returns false and later sightings return true; an exception here also returns
                // false.
                long count = dbManager.selector(PushMsgId.class).where("msgId", "=", msgId).count();
                if (count < 1) {
                    PushMsgId pushMsgId = new PushMsgId();
                    pushMsgId.msgId = msgId;
                    pushMsgId.curMis = System.currentTimeMillis();
                    dbManager.save(pushMsgId);
                }
                return count > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 更新对讲、抖动消息
     *
     */
    public void saveShakeMsg(MsgBean info) {
        // A null info ends in the catch and a short or empty fileName fails the test, so nothing
        // is written in either case.
        try {
            // At least 8 characters are required so that dropping the first 7 still leaves a name;
            // for example, a 10-character fileName is matched by its last 3 characters against
            // _fileName.
            if (!TextUtils.isEmpty(info.fileName) && info.fileName.length() >= 8) {
                String fileName = info.fileName.substring(7);
                MsgBean bean = dbManager.selector(MsgBean.class).where("_fileName", "=", fileName).findFirst();
                // Only an existing row is updated, and only fileUrl, curMis and cmd are copied;
                // with no match the incoming info is not saved at all.
                if (bean != null) {
                    bean.fileUrl = info.fileUrl;
                    bean.curMis = info.curMis;
                    bean.cmd = info.cmd;
                    dbManager.update(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
