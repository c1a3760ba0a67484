/*
 * Sets up process-wide state and holds it. onCreate stores the instance, makes a main-thread
 * Handler, starts xUtils, creates the storage directories, points the image loader's disk cache at
 * one of them, then registers two broadcast receivers and the lock callbacks. Other classes read
 * and write the public static fields directly, so user, car and session data live as long as the
 * process and are wiped by logOut. The list of open pages belongs to BaseActivity, and the static
 * finish helpers here close pages from that list.
 */
package com.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.bean.CarLocationInfo;
import com.bean.User;
import com.ixranix.NetworkReceiver;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.utils.MD5Util;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.utils.Utils;
import com.view.LockPatternUtils;
import com.zenmelia.LockPatternActivity;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用：全局数据（用户、车辆位置、定位、会话）、文件目录、打开的页面、推送消息的接收者
 */
public class BaseApplication extends Application {
	/**
	 * Set in onCreate. logOut and clearLock use it as their Context, so onCreate must have run
	 * before they are called.
	 */
	private static BaseApplication instance;

	/**
	 * Null when nobody is logged in. getCurrentUserAccountId turns that into an empty string, and
	 * logOut sets it back to null.
	 */
	public static User user;
	/** 车辆位置（个推/NavigateFragmentT 使用，缓存在 Tools.saveCarLocation） */
	public static Car car;
	/** 车辆位置（DDPush/NavigateFragment 使用） */
	public static CarLocationInfo carLocationInfo;
	/** 手机的定位 */
	public static AMapLocation myAMapLocation;
	/**
	 * Bound to the main looper, so work posted to it from any thread runs on the UI thread.
	 */
	public static Handler mainHandler;
	/**
	 * Cleared to null by logOut together with the user and car data.
	 */
	public static String sessionId;
	public static String CityCode;
	public static String CityName;
	public static double Latitude;
	public static double Longitude;
	/** 正在下载新版本 */
	public static boolean isDownLoad;
	/** 推送通道号 */
	public static String channelId;
	public static boolean upDataPushIdSucceed;
	/** 应用在前台且已解锁；回到后台时为 false，手势解锁后为 true */
	public static boolean isAppOnForeground = true;
	/** 推送消息的接收者（BaseActivity、BaseFragment 自己加入和移除） */
	public static List<MessageAccepteListener> messages = new CopyOnWriteArrayList<MessageAccepteListener>();

	/** 根目录（保存的照片在这里，不算缓存） */
	public static File f_PATH;
	/** 缓存目录（清除缓存时清空） */
	public static File f;
	/** 保存到手机的照片 */
	public static File f_photo;
	/** 头像、截屏等图片 */
	public static File f_image;
	/** 下载的安装包 */
	public static File f_apk;
	/** 图片加载的磁盘缓存，文件名为地址的 MD5 */
	public static File photoDiscache;

	/** 推送消息的接收者 */
	public interface MessageAccepteListener {
		void accepteMessage(int uri, long time, String message);

		void accepteBaiDuMessage(String message);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		x.Ext.init(this);
		// Must run before the image loader setup, because the disk cache below is built on
		// photoDiscache, which stays null until creatFils assigns it.
		creatFils();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(photoDiscache, null, new FileNameGenerator() {
					@Override
					public String generate(String imageUri) {
						return new MD5Util().encode(imageUri);
					}
				}))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.build());
		// 登录成功后上传推送通道号
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs for every broadcast with the login action, so each successful login uploads
				// the channel id again.
				Utils.upDataChannelID(context);
			}
		}, new IntentFilter("com.login.ok.baseApplication"));
		// Neither receiver is unregistered in this class, so both stay active for the life of the
		// process.
		registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Registered last, so from here on every activity start and stop updates the lock counter.
		registerActivityLifecycleCallbacks(new LockCallbacks());
	}

	/**
	 * 手势锁：所有页面都到了后台时 isAppOnForeground 置为 false；再回到前台时，
	 * 如果开启了手势密码，先打开解锁页面
	 */
	private static class LockCallbacks implements ActivityLifecycleCallbacks {
		/**
		 * Number of activities currently started; 0 means every page is in the background.
		 */
		private int started;

		@Override
		public void onActivityStarted(Activity activity) {
			// Only the start that lifts the count from 0 can open the lock page, and only when
			// three things hold: the app was marked as background, the starting page is not the
			// lock page itself (otherwise it would keep opening itself), and the lock preference
			// is on. On a cold start isAppOnForeground is still true, so no lock page appears.
			if (started++ == 0 && !isAppOnForeground && !(activity instanceof LockPatternActivity)
					&& UtilSharedPreference.getBooleanValue(activity, Constants.getIsLockPattern())) {
				activity.startActivity(new Intent(activity, LockPatternActivity.class));
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// With pages A and B started, stopping A takes the count from 2 to 1 and changes
			// nothing. Stopping B takes it from 1 to 0 and marks the app as background. A rotation
			// also passes through 0, but isChangingConfigurations skips that case, so the
			// recreated page is not locked.
			if (--started == 0 && !activity.isChangingConfigurations()) {
				isAppOnForeground = false;
			}
		}

		/**
		 * The remaining lifecycle events are not needed for the lock.
		 */
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * 创建文件目录。根目录保存在配置 Constants.FileName 中，为空时重新选择：
	 * 有 SD 卡时用外部存储的应用目录，否则用 files 目录
	 */
	public void creatFils() {
		// Reading the saved root first keeps the directory the same across launches, even if SD
		// card availability changes later.
		String root = UtilSharedPreference.getStringValue(this, Constants.FileName);
		if (TextUtils.isEmpty(root)) {
			// getExternalFilesDir can return null when external storage is not usable; the next
			// line then falls back to getFilesDir.
			File dir = Tools.IsSDCardExist() ? getExternalFilesDir(null) : null;
			root = (dir != null ? dir : getFilesDir()).getAbsolutePath();
			UtilSharedPreference.saveString(this, Constants.FileName, root);
		}
		f_PATH = new File(root);
		// Layout: root/f_photo, plus root/cache holding image, apk and photo. f_photo sits outside
		// cache, so clearing the cache keeps saved photos.
		f = new File(f_PATH, "cache");
		f_photo = new File(f_PATH, "f_photo");
		f_image = new File(f, "image");
		f_apk = new File(f, "apk");
		photoDiscache = new File(f, "photo");
		// mkdirs also creates cache as a parent. Its boolean result is ignored, so a directory
		// that cannot be created only shows up when a file is written into it.
		f_photo.mkdirs();
		f_image.mkdirs();
		f_apk.mkdirs();
		photoDiscache.mkdirs();
	}

	/** 当前用户的 accountId，没有登录时为 "" */
	public String getCurrentUserAccountId() {
		return user == null ? "" : user.getAccountId();
	}

	/** 当前用户的 accountId，没有登录时为 "" */
	public String getCurrentUser() {
		// Returns the account id, not the User object; the result is the same as
		// getCurrentUserAccountId.
		return getCurrentUserAccountId();
	}

	/** 关闭所有页面 */
	public static void finishAll() {
		// Iterates over a copy so the stack can change while pages finish; afterwards the stack is
		// cleared in one step.
		for (Activity activity : new ArrayList<Activity>(BaseActivity.getActivityStack())) {
			activity.finish();
		}
		BaseActivity.getActivityStack().clear();
	}

	/** 关闭除 cls 之外的所有页面 */
	public static void finishAll(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(BaseActivity.getActivityStack())) {
			// isInstance also keeps subclasses of cls open.
			if (!cls.isInstance(activity)) {
				// Removed before finish so the stack no longer lists a page that is closing.
				removeActivity(activity);
				activity.finish();
			}
		}
	}

	/** 关闭 cls 的页面 */
	public static void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(BaseActivity.getActivityStack())) {
			// Closes every open instance of cls or its subclasses, not just the first one found.
			if (cls.isInstance(activity)) {
				removeActivity(activity);
				activity.finish();
			}
		}
	}

	/** 从打开的页面中移除 */
	public static void removeActivity(Activity activity) {
		BaseActivity.getActivityStack().remove(activity);
	}

	/** 退出登录：清除用户、车辆位置、会话和登录状态 */
	public static void logOut() {
		// Clears only in-memory state and the is_logined flag. Open pages stay open, and stored
		// settings such as the lock stay as they are.
		user = null;
		car = null;
		carLocationInfo = null;
		sessionId = null;
		UtilSharedPreference.saveBoolean(instance, "is_logined", false);
	}

	/** 忘记手势密码后清除手势锁 */
	public static void clearLock() {
		// Order: clear the stored pattern, turn the lock flag off, then reset the error count and
		// lock start time to 0, which means not locked out.
		new LockPatternUtils(instance).clearLock(instance);
		UtilSharedPreference.saveBoolean(instance, Constants.getIsLockPattern(), false);
		UtilSharedPreference.saveInt(instance, Constants.getLockErrorTimes(), 0);
		UtilSharedPreference.saveLong(instance, Constants.getLockErrorTimeOut(), 0);
	}
}
