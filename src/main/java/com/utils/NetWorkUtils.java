/*
 * Static helpers over a shared xUtils HttpManager. postToService sends an encoded and compressed
 * JSON payload with session and client headers, then passes the processed reply to a
 * RequestCallBackListener. downLoadFromService saves a GET response to a file and relays its
 * progress to a RequestXHttpProgressCallBackListener. After each successful post, getSessionCode
 * copies JSESSIONID from the xUtils cookie store into BaseApplication.sessionId, and the next post
 * sends it back as a Cookie header. Both request methods return null, so results arrive only
 * through the listeners.
 */
package com.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.BaseApplication;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.List;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class NetWorkUtils {
	private static final String TAG = "NetWorkUtils";
	/**
	 * Created on first use by getHttp or by either request method, then reused.
	 */
	private static HttpManager http;
    /**
     * A constant true, so postToService always sends through the xUtils branch.
     */
    private static final boolean xutils = true;

	/**
	 * -1 means the version code has not been read yet; the first post fills it from
	 * Utils.getVersionCode, and later posts reuse it.
	 */
	private static int versionCode = -1;
	public static HttpManager getHttp() {
		if (null == http) {
			http = x.http();
		}
		return http;
	}

	@SuppressWarnings("unused")
	public static Request<String> postToService(final Context context,
			String url, String info,  File file, InputStream in,
			final RequestCallBackListener listener) throws Exception {
		if (null == http) {
			http = x.http();
		}
		// With no network, the method shows a toast and reports failure on the calling thread. No
		// request is made, and onStart is not called.
		if (!Tools.hasNetwork(context)) {
			Tools.ShowToast(context, "请检查您的网络");
			listener.onFailure(new Exception(), "网络异常");
		} else {
			LogUtils.v("NetWorkUtils", "上传参数info=" + info + "//////,url="
					+ url);
			// 加密压缩
			String result = Tools.setEncodeAndGizp(info);
			RequestParams entity = new RequestParams(url);

			// The session cookie is sent only after an earlier reply has stored a session id.
			if (null != BaseApplication.sessionId) {
				entity.addHeader("Cookie", "JSESSIONID=" + BaseApplication.sessionId);
				LogUtils.v("NetWorkUtils", "设置sessionid");
			}
			entity.addHeader("clientId", Tools.getImei(context));
			entity.addHeader("channelID", "A001");
			if( versionCode < 0){
				versionCode = Utils.getVersionCode(context);
			}
			LogUtils.v(TAG, "postToService() versionCode = " + versionCode);
			String app_version = "" + Tools.getVersionName(context);
			LogUtils.v(TAG, "postToService() app_version = " + app_version);
			// appVer carries the numeric version code, and app_version carries the version name.
			entity.addHeader("appVer", String.valueOf(versionCode));
			entity.addHeader("os", "android");
			entity.addHeader("app_version",	"" + Tools.getVersionName(context));
			entity.addHeader("updateType", "0");
			entity.addBodyParameter("jsondata", result);
			// The optional file and stream go in as extra body fields named file and stream; a
			// null value skips the field.
			if (null != file) {
				entity.addBodyParameter("file", file);
			}
			if (null != in) {
				entity.addBodyParameter("stream", in, "");
			}
			// Connect timeout of 10 seconds, with up to 3 retries.
			entity.setConnectTimeout(NetWorkUtils.CONNECT_TIMEOUT);
			entity.setMaxRetryCount(3);

			if (NetWorkUtils.xutils) {
				http.post(entity, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable e, boolean isOnCallback) {
						int errorCode = -1;
						String msg = "";
						String result = "";
						// An HttpException is passed on as is with its message. Any other error is
						// replaced by a new plain Exception that carries only the original
						// message, and a network toast is shown.
						if(e instanceof HttpException){
							HttpException he = (HttpException) e;
							errorCode = he.getCode();
							msg = he.getMessage();
							result = he.getResult();
							listener.onFailure(he, msg);
						}else{
							listener.onFailure(new Exception(), e.getMessage());
							ToastUtils.showShort(context, "网络异常,请检查您的网络");
						}
						
						e.printStackTrace();
						LogUtils.e(TAG, "错误信息 e=" + e.toString()
								+",msg="+e.getMessage());
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						try {
						    // Called first so the new JSESSIONID is stored in
						    // BaseApplication.sessionId before the listener runs; a follow-up post
						    // made from the listener then already sends it.
						    String code = getSessionCode();
							// An empty body is reported as a failure. Errors thrown while
							// processing the reply are also sent to onFailure, with an empty
							// message.
							if (null != result && !TextUtils.isEmpty(result)) {
								result = Tools.getEncodeAndGzip(result);
								LogUtils.v("onSuccess", result);
								listener.onSuccess(result);
							} else {
								listener.onFailure(
										new Exception("结果null"), "");
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure(e, "");
						}
					}
				});
			}
			// Called on the calling thread right after the request is handed to xUtils, always
			// with 0.
			listener.onStart(0);
		}
		return null;
	}
	
	
	/**
	 * 公用 下载
	 * @param context
	 * @param url 下载地址
	 * @param listener
	 */
	@SuppressWarnings("unused")
	public static DownloadRequest downLoadFromService(final Context context,
			String url, String savePath, String fileName,
			final RequestXHttpProgressCallBackListener listener) {
		if (null == http) {
			http = x.http();
		}
		
        RequestParams params = new RequestParams(url);
        // The file is written to savePath + separator + fileName; with auto-rename off, it stays
        // at exactly that path.
        params.setSaveFilePath(savePath+File.separator+fileName);
        // 自动为长连接设置 RANGE，这样可以实现断点下载。
        params.setAutoResume(true);
        // 不自动为文件命名。
        params.setAutoRename(false);
        
        http.get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            	
            }

            @Override
            public void onStarted() {
            	// Always forwards 0 as the size; the real total arrives only with onLoading.
            	listener.onStart(0);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            	listener.onLoading(total, current, isDownloading);
                // 正在下载。
            }

            @Override
            public void onSuccess(File result) {
	            // The listener gets the absolute path of the saved file.
	            listener.onSuccess(result.getAbsolutePath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
    			// The same error mapping as postToService, but with no toast; a non-HTTP error
    			// loses its own exception type and stack.
    			if(ex instanceof HttpException){
                	HttpException he = (HttpException) ex;
        			int errorCode = he.getCode();
        			String msg = he.getMessage();
        			String result = he.getResult();
        			listener.onFailure(he, msg);
                    LogUtils.e(TAG, "DownloadRequest() 错误信息 e=" + he.toString()
                    		+",msg="+msg);
                }else{
                	listener.onFailure(new Exception(), ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            	// Cancellation is forwarded, while onWaiting and onFinished do nothing.
            	listener.onCancelled(cex);
            }

            @Override
            public void onFinished() {

            }
        });
        
		return null;
	}
	


	/**
	 * 接口回掉
	 */
	public interface RequestCallBackListener {
		public void onStart(long count);

		/**
		 * postToService never calls onLoading or onCancelled on this listener; it calls only
		 * onStart, onSuccess and onFailure.
		 */
		public void onLoading(int total, int current, long count);

		public void onSuccess(String str);

		public void onCancelled(Exception error);

		public void onFailure(Exception error, String msg);

	}

	/**下载 不断更新进度条*/
	public interface RequestXHttpProgressCallBackListener {
		public void onStart(long count);

		/**下载中*/
		public void onLoading(long total, long current,  boolean isUploading);

		/**下载完成*/
		public void onSuccess(String str);

		public void onCancelled(Exception error);
		
		public void onFailure(Exception error, String msg);

	}
	
	
	/**从 xUtils 的 cookie 中取出 JSESSIONID 并保存*/
	public static String getSessionCode() {
		String session = null;
		List<HttpCookie> httpCookieList = DbCookieStore.INSTANCE.getCookies();
		for (int i = 0; i < httpCookieList.size(); i++) {
			if ("JSESSIONID".equals(httpCookieList.get(i).getName())) {
				session = httpCookieList.get(i).getValue();
                BaseApplication.sessionId = session;
				LogUtils.v("sessionid", "获取sessionid");
				break;
			}
		}
		return session;
	}
	
	/**
	 * 1000 * 10 ms, which is 10 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 1000 * 10;
	/**nohttp 获取session Id*/
	private static String getSessionCode(Response<String> response) {
		String session = "";
		if (null != response) {
			List<HttpCookie> cookies = response.getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				if ("JSESSIONID".equals(cookies.get(i).getName())) {
					session = cookies.get(i).getValue();
					BaseApplication.sessionId = session;
					Log.e("sessionid nohttp", "获取sessionid");
					break;
				}
			}
		}

		return session;
	}

}
