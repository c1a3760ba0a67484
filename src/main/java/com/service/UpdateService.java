/*
 * Downloads an update APK from the URL in the start intent, shows its progress in a custom
 * notification, and installs it only when its signing certificates match this app's.
 * onStartCommand builds the notification and hands the download to
 * NetWorkUtils.downLoadFromService. The anonymous callback edits the shared RemoteViews and
 * re-posts notification id 0 on each progress tick. The instance flag isDownLoad and
 * BaseApplication.isDownLoad are cleared on success or failure, and the service then stops itself.
 */
package com.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.base.BaseApplication;
import com.zenmelia.R;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	/**
	 * Holds the service itself, set in onCreate, so the anonymous download callback can pass it to
	 * the download call and to Tools.installApk.
	 */
	private UpdateService context;
	private String url;
	/**
	 * Set just before the download starts; only onSuccess and onFailure set it back to false.
	 */
	private boolean isDownLoad;
	private NotificationManager manger;
	/**
	 * notify and mContentView are shared with the callback: progress updates change mContentView
	 * in place and re-post this same object under id 0, so the bar is updated rather than stacked.
	 */
	private Notification notify;
	private RemoteViews mContentView;
	private String versionName;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Only one download runs at a time: later starts are ignored until onSuccess or onFailure
		// clears the flag. A restart by the system after the process died brings no intent, and
		// nothing to download.
		if (isDownLoad || intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		url = intent.getStringExtra("url");
		versionName = intent.getStringExtra("versionName");
		
		// A missing or empty url returns before isDownLoad is set, so a later start that carries a
		// url still runs.
		if (TextUtils.isEmpty(url)) {
			return super.onStartCommand(intent, flags, startId);
		}
		isDownLoad = true;
		// 获取系统的通知管理服务
		manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 参数：1.图标 2.状态栏中显示的内容 3.状态栏内容显示的时间
		notify = new Notification(R.drawable.ic_launcher, getResources()
				.getString(R.string.app_name), System.currentTimeMillis());
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		mContentView = new RemoteViews(getPackageName(),R.layout.updata_view);
		// 指定个性化视图中的内容
		mContentView.setTextViewText(R.id.tv_title,	getResources().getString(R.string.app_name));
		// The car_ico view shows the start time as HH:mm, taken from getTime.
		mContentView.setTextViewText(R.id.car_ico, getTime());
		notify.contentView = mContentView;
		manger.notify(0, notify);

		LogUtils.v(TAG, "保存路径url=" + BaseApplication.f_apk.getAbsolutePath()
				+ File.separator + getPackageName() + ".apk");
		// The file always lands at f_apk/<package name>.apk; with auto-resume on in
		// downLoadFromService, a partial file at that path can be continued.
		String savePath = BaseApplication.f_apk.getAbsolutePath();
		String fileName = getPackageName() + ".apk";
		NetWorkUtils.downLoadFromService(context, url, savePath, fileName,	new NetWorkUtils.RequestXHttpProgressCallBackListener(){

					public long allCount;

					@Override
					public void onStart(long total) {
						// 开始下载
						allCount = total;

					}

					@Override
					public void onLoading(long total, long current,	boolean isUploading) {
						// 下载中。。。
						BaseApplication.isDownLoad = true;
						LogUtils.v(TAG, "downLoad进度 = " + current + "/" + total);
						// The bar's maximum is total and its position is current, both narrowed to
						// int.
						mContentView.setProgressBar(R.id.bar_progress, (int)total, (int)current, false);
						// The percentage uses long arithmetic before dividing and truncates, e.g.
						// current 1023 of total 2048 gives 102300 / 2048 = 49, shown as "49%".
						mContentView.setTextViewText(R.id.tv_progress,	100 * current / total + "%");
						manger.notify(0, notify);
					}
					public void onSuccess(String resultPath) {

						BaseApplication.isDownLoad = false;

						isDownLoad = false;
						boolean b = false;
						// When the signatures differ, nothing is installed and the notification
						// stays up with its last progress.
						if (isSignedLikeThisApp(resultPath)) {
							b = Tools.installApk(context, resultPath);
						} else {
							Log.e("info", "签名不一致，不安装: " + resultPath);
						}
						// The notification is removed only when installApk reports true.
						if(b){
							// 状态栏中取消通知
							manger.cancel(0);
						}
						
						 // 停止服务，停止服务时会执行 onDestroy()方法.
						stopSelf();

					}

					public void onFailure(Exception error, String errorMsg) {
						BaseApplication.isDownLoad = false;
						isDownLoad = false;

						Log.e("info", "错误=msg="	+ errorMsg);
						stopSelf();

					}

					public void onCancelled(Exception e) {

						// 主动取消下载，如手动停止下载

					}

				});

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Resets the application-wide flag whenever the service is destroyed, not only after a
		// download callback.
		BaseApplication.isDownLoad = false;

	}


	/**
	 * Reads signatures from the downloaded archive and from the installed package. Returns false
	 * for an empty path, an archive that cannot be parsed, no signatures, or a package that is not
	 * found. Otherwise Arrays.equals compares the arrays element by element in order, so the same
	 * certificates in a different order count as a mismatch.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		if (TextUtils.isEmpty(apkPath)) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Formats the current time as 24-hour HH:mm in the default locale, e.g. 14:05, and also prints
	 * it to standard output.
	 */
	private String getTime() {
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date();
        String nowTime = simpleDateFormat.format(date); 
        System.out.println("时间:"+nowTime);
        return nowTime;
		
	}

}
