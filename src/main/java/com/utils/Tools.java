/*
 * Collects static helpers used across the app. Toasts and logs go to ToastUtils and LogUtils.
 * Message bodies are packed as UTF-8, then gzip, then Base64, and unpacked in the reverse order.
 * Network, device and screen values are read from system services, and images go through the
 * shared Universal Image Loader instance. Small objects are cached in the app's files directory
 * with Java serialization, each kind under its own file name, through the shared writeObject and
 * readObject pair.
 */
package com.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.base.Car;
import com.base.Constants;
import com.bean.FavoriteAddress;
import com.bean.HealthHistory;
import com.bean.PoiBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.service.DDPushService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 常用工具：提示、日志、报文编码、设备信息、图片加载、本地缓存文件
 */
public class Tools {
	private static final String TAG = "Tools";
	/** getFilesDir() 下的缓存文件名 */
	private static final String FILE_ADDRESS = "address";
	private static final String FILE_CAR_LOCATION = "car_location";
	private static final String FILE_CAR_TEST_HISTORY = "car_test_history";

	/** 图片加载结束的回调 */
	public interface PicassoLoadCallBack {
		void onSuccess();

		void onError();
	}

	/** 删除文件结束的回调 */
	public interface OnDeleteFileListener {
		void finish();
	}

	/********************** 提示、日志 **********************/

	public static void ShowToast(Context context, String msg) {
		ToastUtils.showShort(context, msg);
	}

	public static void ShowToastTemporary(Context context, String msg) {
		ToastUtils.showShort(context, msg);
	}

	public static void cancelToast() {
		ToastUtils.cancelToast();
	}

	public static void Log(String msg) {
		LogUtils.v(TAG, msg);
	}

	public static void Log(String tag, String msg) {
		LogUtils.v(tag, msg);
	}

	/********************** 报文编码 **********************/

	/** 压缩编码：UTF-8 字节 gzip 压缩后 Base64（不换行） */
	public static String setEncodeAndGizp(String str) throws IOException {
		// gzip.close must run before toByteArray, because closing writes the last compressed data
		// and the gzip trailer; without it the output is cut short and cannot be decoded.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		gzip.close();
		// NO_WRAP keeps the text on one line; getEncodeAndGzip decodes with the same flag.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** 解码：Base64 解码后 gzip 解压，按 UTF-8 转成文本 */
	public static String getEncodeAndGzip(String str) throws IOException {
		// Text that is not Base64 makes decode throw IllegalArgumentException, and Base64 that is
		// not gzip data makes the GZIPInputStream constructor throw an IOException.
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = gzip.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		gzip.close();
		// The whole buffer is converted at once, so a multi-byte UTF-8 character split across two
		// 1024-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}

	/********************** 网络、设备 **********************/

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as offline; a network that is still connecting
		// also gives false.
		return info != null && info.isConnected();
	}

	public static boolean hasWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Mobile data gives false even when connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 设备号：IMEI，取不到（无权限或没有）时用 ANDROID_ID */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw when the phone-state permission is missing; the exception is
			// logged and the ANDROID_ID fallback is used.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			LogUtils.e(TAG, "getImei() " + e.getMessage());
		}
		// Covers a thrown exception as well as a null or empty id.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/** 应用的 versionName，取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5, where truncating 4.5 would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 最前面的页面所属的包名，取不到时为 "" */
	public static String getTopActivityPackageName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Only the top task is requested; a null or empty list, or a task without a top activity,
		// gives "".
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	/** 启动推送服务，cmd 为命令（RESET、TICK） */
	public static void startService(Context context, String cmd) {
		Intent intent = new Intent(context, DDPushService.class);
		// DDPushService reads the command from the CMD extra.
		intent.putExtra("CMD", cmd);
		context.startService(intent);
	}

	/** 安装 apk，文件不存在时返回 false */
	public static boolean installApk(Context context, String apkPath) {
		File file = new File(apkPath);
		if (!file.exists()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/********************** 界面 **********************/

	public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
		// The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
		// width and height; createBitmap throws IllegalArgumentException for 0 or -1.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the canvas size before drawing, so the drawable fills the whole bitmap
		// instead of drawing into its earlier bounds.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** 左右晃动的动画，counts 为晃动次数 */
	public static Animation shakeAnimation(int counts) {
		// Moves 10 pixels on x only. CycleInterpolator turns progress into a sine of counts
		// cycles, so the view swings between +10 and -10; counts 5 over 1000 ms gives five swings
		// of 200 ms each.
		Animation translate = new TranslateAnimation(0, 10, 0, 0);
		translate.setInterpolator(new CycleInterpolator(counts));
		translate.setDuration(1000);
		return translate;
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void ShowKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/********************** 校验 **********************/

	/** 手机号码 */
	public static boolean isPhoneNum(String num) {
		// Matches eleven digits: a 1, then a digit from 3 to 9, then nine more. A null num gives
		// false.
		return num != null && num.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 身份证号码校验
	 *
	 * @return 合法时为 ""，否则为错误信息
	 */
	public static String IDCardValidate(String id) {
		// Accepts 15 digits, or 17 digits plus a digit or X in either case; 15-digit numbers are
		// checked for length only.
		if (id == null || !id.matches("\\d{15}|\\d{17}[\\dXx]")) {
			return "身份证号码应该为15位或18位";
		}
		if (id.length() == 18) {
			int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			int sum = 0;
			// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 picks
			// the expected last character from the string; a sum of 22 gives index 0 and expects
			// '1'.
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * weight[i];
			}
			// Upper-casing the 18th character lets a lowercase x match X.
			if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}

	/** 取地址中参数 name 的值，没有时为 "" */
	public static String getValueByName(String url, String name) {
		// With no '?', indexOf returns -1, so the whole url is read as the query.
		String query = url.substring(url.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			int index = pair.indexOf('=');
			// Returns the first match only. A pair with no '=' or an empty name gives an index of
			// -1 or 0 and is skipped, and the value is returned without URL decoding.
			if (index > 0 && pair.substring(0, index).equals(name)) {
				return pair.substring(index + 1);
			}
		}
		return "";
	}

	/********************** 时间 **********************/

	private static String format(String pattern, long time) {
		// A new formatter is made on every call, in the default locale and time zone, so no
		// formatter instance is shared between callers.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 相册时间 */
	public static String getTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 行程时间 */
	public static String getTimeByLong(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 消息时间 */
	public static String getTimeDetailes(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** 体检记录时间 */
	public static String getTimeForHistory(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/********************** 图片 **********************/

	private static DisplayImageOptions getOptions(Drawable drawable) {
		// One drawable serves as the loading, empty-url and failure image; loaded images are
		// cached in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 网络图片，drawable 为加载中及失败时的图片 */
	public static void getImage(Context context, ImageView imageView, String url, Drawable drawable) {
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(drawable));
	}

	/** 网络图片，居中裁剪 */
	public static void getImageCenterCrop(Context context, ImageView imageView, String url, Drawable drawable) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(drawable));
	}

	/** 地图上的头像：加载到 head，结束后回调（成功或失败） */
	public static void getImageForGPS(Context context, ImageView bg, ImageView head, String url, Drawable drawable,
			final PicassoLoadCallBack callBack) {
		// A cancelled load calls neither callback, because onLoadingCancelled is not overridden.
		ImageLoader.getInstance().displayImage(url, head, getOptions(drawable), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callBack.onSuccess();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onError();
			}
		});
	}

	/** 本地图片 */
	public static void getImageLoaction(Context context, ImageView imageView, String path, Drawable drawable) {
		ImageLoader.getInstance().displayImage("file://" + path, imageView, getOptions(drawable));
	}

	/********************** 文件 **********************/

	public static boolean IsSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 删除文件或目录（连同里面的文件） */
	public static boolean deleteFile(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory. Their
		// results are ignored, so the return value is this file's alone, and it is false if
		// anything inside was left.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/** 删除目录里的文件（保留目录），然后回调 */
	public static void deleteFileInside(File dir, OnDeleteFileListener listener) {
		// listFiles gives null when dir is not a readable directory. finish is still called in
		// every case, on the caller's thread, after the deletes.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		listener.finish();
	}

	private static void writeObject(Context context, String name, Object object) throws IOException {
		// Overwrites any earlier file of the same name; the whole object graph must be
		// Serializable, or writeObject throws NotSerializableException.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/** 没有该文件时返回 null */
	private static Object readObject(Context context, String name) throws IOException, ClassNotFoundException {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** 缓存常用地址 */
	public static void saveAddress(Context context, List<FavoriteAddress> list) throws IOException {
		// Copying into an ArrayList makes the stored class match the ArrayList cast in
		// getSaveAddress, whatever List type the caller passes.
		writeObject(context, FILE_ADDRESS, new ArrayList<FavoriteAddress>(list));
	}

	/** 缓存的常用地址，没有时为空列表 */
	@SuppressWarnings("unchecked")
	public static ArrayList<FavoriteAddress> getSaveAddress(Context context) throws IOException, ClassNotFoundException {
		Object object = readObject(context, FILE_ADDRESS);
		return object == null ? new ArrayList<FavoriteAddress>() : (ArrayList<FavoriteAddress>) object;
	}

	/** 保存搜索记录 */
	public static void saveHistorySearch(Context context, ArrayList<PoiBean> list) throws IOException {
		// Write and read both take the name from Constants.getSerializableHistory, so they always
		// use the same file.
		writeObject(context, Constants.getSerializableHistory(), list);
	}

	/** 搜索记录，没有时为空列表 */
	@SuppressWarnings("unchecked")
	public static ArrayList<PoiBean> getHistorySearch(Context context) throws IOException, ClassNotFoundException {
		Object object = readObject(context, Constants.getSerializableHistory());
		return object == null ? new ArrayList<PoiBean>() : (ArrayList<PoiBean>) object;
	}

	/** 保存车辆位置 */
	public static void saveCarLocation(Context context, Car car) throws IOException {
		writeObject(context, FILE_CAR_LOCATION, car);
	}

	/** 保存的车辆位置，没有或读取失败时为 null */
	public static Car getCarLocation(Context context) {
		try {
			// Any failure, including a stored object of another class, turns into null.
			return (Car) readObject(context, FILE_CAR_LOCATION);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存最近一次体检 */
	public static void saveCarTestHistory(Context context, HealthHistory history) {
		try {
			// An IOException is only printed; the caller is not told that the save failed.
			writeObject(context, FILE_CAR_TEST_HISTORY, history);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 最近一次体检，没有或读取失败时为 null */
	public static HealthHistory getCarTestHistory(Context context) {
		try {
			return (HealthHistory) readObject(context, FILE_CAR_TEST_HISTORY);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
