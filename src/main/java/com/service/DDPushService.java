/*
 * Keeps a DDPush UDP client connected for the device and turns the pushes it receives into stored
 * records, notifications and dialogs. The client, keyed by the MD5 of the device IMEI, runs its
 * own callbacks and forwards text payloads to a Handler built with the service, so parsing and UI
 * work happen on the main thread. The "CMD" extra on each start intent selects a wake-lock tick, a
 * client reset, a toast or the shake-video dialog. A five-minute repeating alarm and the client's
 * sleep callback share one partial wake lock. Shake videos take two pushes: an announcement and
 * later the clip URL, with a one-second countdown between them.
 */
package com.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.base.Constants;
import com.base.Urls;
import com.bean.CarLocationInfo;
import com.bean.CarMessages;
import com.db.IlinDbHelper;
import com.db.bean.MsgBean;
import com.db.bean.PhotoMsg;
import com.zenmelia.MainActivity;
import com.zenmelia.R;
import com.zenmelia.ShakeVideoActivitys;
import com.utils.JsonParse.JsonParser;
import com.utils.JsonParse.PushJsonParseResult;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.utils.Utils;

import java.nio.ByteBuffer;
import java.util.List;

import org.ddpush.im.v1.client.appuser.UDPClientBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields dialog, mCounter and the handler's MSG_COUNTER ticks together track one shake-video wait;
 * videoName holds the name from the latest announcement.
 */
public class DDPushService extends Service {
	private static final String TAG = "DDPushService";
	private PowerManager.WakeLock wakeLock;
	private MyUdpClient myUdpClient;
	private DDPushService context;
	private IlinDbHelper mIlinDbHelper;
	private String fileUrl;
	private String videoName;
	/**
	 * Both notification id and PendingIntent request code, raised after each notification so an
	 * earlier notification's video name is not overwritten by FLAG_UPDATE_CURRENT.
	 */
	private int mId=1;
	private Dialog dialog;
	private TextView tv_time;
	private TextView tv_data;
	private Button btn_video;
	private final int MSG_COUNTER = 101;
	/**
	 * Countdown limit in one-second ticks, so a requested clip is awaited about 60 seconds.
	 */
	private final int MAX_WAIT = 60;
	private int mCounter = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The alarm is armed before the client exists, so a tick can arrive while the first
		// connection is still being made.
		setTickAlarm();
		context = this;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// One partial wake lock for the whole service: acquired on TICK or RESET, released only by
		// the client's sleep callback or onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		resetClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The database helper is fetched lazily here, so pushes only reach updateContent after
			// at least one start intent has been delivered.
			if (mIlinDbHelper == null) {
				mIlinDbHelper = IlinDbHelper.getInstance(context.getApplication());
			}

			String cmd = intent.getStringExtra("CMD");
			// A missing command becomes empty so the equals checks below need no null test; an
			// empty command still runs the packet-count step.
			if (cmd == null)
				cmd = "";
			if (cmd.equals("TICK")) {
				if (wakeLock != null && wakeLock.isHeld() == false) {
					wakeLock.acquire();
				}
			} else if (cmd.equals("RESET")) {
				if (wakeLock != null && wakeLock.isHeld() == false) {
					wakeLock.acquire();
				}
				// The wake lock is taken before the reset so the device stays awake while the old
				// client stops and the new one connects.
				this.resetClient();
			} else if (cmd.equals("TOAST")) {
				String text = intent.getStringExtra("TEXT");
				if (text != null && text.trim().length() != 0) {
					ToastUtils.showShort(this, text);
				}
			} else if ("99".equals(cmd)) {
				LogUtils.v(TAG, "009CarShakeVideo11");
				String videoName = intent.getStringExtra("videoName");
				shakeCarPush(videoName);
			}
			LogUtils.v(TAG, "DDPush  onStartCommand :" + cmd);
			setPkgsInfo();
		}
		// START_STICKY asks the system to recreate the service after it is killed; the redelivered
		// intent is null, which the guard above skips.
		return START_STICKY;
	}

	protected void setPkgsInfo() {
		if (this.myUdpClient != null) {
			long sentPkgs = this.myUdpClient.getSentPackets();
			long receivedPkgs = this.myUdpClient.getReceivedPackets();
		}
	}

	/**
	 * Stops any running client before building a new one so two clients never share the same
	 * device id. Any failure is only logged, which leaves myUdpClient null or unstarted until the
	 * next RESET.
	 */
	protected void resetClient() {
		if (myUdpClient != null) {
			try {
				this.myUdpClient.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			LogUtils.v(TAG, "DDPush  onCreate");
			myUdpClient = new MyUdpClient(DDPushUtil.md5Byte(Tools.getImei(context)), 1, Urls.DDpush_ip, DDPushStart.ddpush_port);

			byte[] uuid = DDPushUtil.md5Byte(Tools.getImei(context));
			String uuids = Tools.getImei(context);
			LogUtils.v(TAG, "uuids = "+uuids);
			myUdpClient.start();
			// The IMEI itself, not its hash, is published as the channel id and uploaded; an
			// upload failure does not undo the started client.
			BaseApplication.channelId = Tools.getImei(context);
			try {
				Utils.upDataChannelID(context);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			LogUtils.e(TAG, "resetClient() 操作失败：e = " + e.getMessage());
		}
		LogUtils.v(TAG, "ddpush：终端重置");

	}

	protected void tryReleaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	protected void setTickAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, DDPushTickAlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means each onCreate replaces the same alarm
		// rather than stacking a second one.
		PendingIntent tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// every 5 minutes
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 5, tickPendIntent);
	}

	@Override
	public void onDestroy() {
		this.tryReleaseWakeLock();
		// The push client's socket and threads end with the service.
		if (myUdpClient != null) {
			try {
				myUdpClient.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inner class, so its callbacks reach the service's context, wake lock and handler directly.
	 */
	public class MyUdpClient extends UDPClientBase {

		public MyUdpClient(byte[] uuid, int appid, String serverAddr, int serverPort) throws Exception {
			super(uuid, appid, serverAddr, serverPort);
			// Heartbeat interval passed to the DDPush base class; the library sets the unit.
			this.setHeartbeatInterval(25);
		}

		@Override
		public boolean hasNetworkConnection() {
			return Tools.hasNetwork(context);
		}

		@Override
		public void trySystemSleep() {
			// The client signals it has gone idle, which ends the hold taken on the last TICK or
			// RESET.
			tryReleaseWakeLock();
		}

		@Override
		public void onPushMessage(org.ddpush.im.v1.client.appuser.Message msg) {
			// Empty or missing payloads are dropped; only command 0x20 is passed on.
			if (msg == null || msg.getData() == null || msg.getData().length == 0) {
			} else {
				if (msg.getCmd() == (byte) 0x10) {
				}
				if (msg.getCmd() == (byte) 0x11) {
					long currentTiemStamp = ByteBuffer.wrap(msg.getData(), 5, 8).getLong();
				}
				if (msg.getCmd() == (byte) 0x20) {
					try {
						// Custom messages start after a 5-byte header; getContentLength bytes from
						// offset 5 are decoded as UTF-8 and sent to the handler as 0x20.
						String text = new String(msg.getData(), 5, msg.getContentLength(), "UTF-8");
						Message handMessage = Message.obtain();
						handMessage.what = 0x20;
						handMessage.obj = text;
						handler.sendMessage(handMessage);
					} catch (Exception e) {

						// If UTF-8 decoding throws, the same bytes go through DDPushUtil.convert
						// and are shown as a failure toast instead of being parsed.
						String text = DDPushUtil.convert(msg.getData(), 5, msg.getContentLength());
						Message handMessage = Message.obtain();
						handMessage.what = 0x00;
						handMessage.obj = text;
						handler.sendMessage(handMessage);
					}
				}
				setPkgsInfo();
			}
		}

	}

	/**
	 * Created when the service is constructed, on the main thread, so these cases may touch
	 * dialogs and toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case 0x00:
				if (text != null)
					Tools.ShowToast(context, "失败=" + text);
				break;
			case 0x20:
				if (text != null)
					updateContent(context, text);
				break;
				// Countdown started by a successful video request: each tick adds one and
				// reschedules itself 1000 ms later; when mCounter reaches 60 (about 60 s) it
				// stops, toasts and closes the loading dialog. A 021 push removes pending ticks
				// first.
				case MSG_COUNTER:
                    mCounter++;
                    if (mCounter < MAX_WAIT) {
                        handler.sendEmptyMessageDelayed(MSG_COUNTER, 1000);
                    } else {
                        ToastUtils.showShort(context, "获取抖动视频失败");
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                    break;
			default:
				break;
			}
		}
	};

	/**
	 * Decodes the pushed text, skips it if its message id is already in the database, and acts
	 * only when a user is logged in with binding "1". The "code" field selects the branch; every
	 * non-null code, handled or not, is then passed to all registered listeners.
	 */
	private void updateContent(final Context context, String text) {
		try {
			text = Tools.getEncodeAndGzip(text);
			if (!TextUtils.isEmpty(text)) {
				LogUtils.v(TAG, "DDPush推送 text =" + text);

				String msgId = JsonParser.getMsgId(text.trim());
				if (!mIlinDbHelper.isMsgExist(msgId)) {
					if (BaseApplication.user != null && "1".equals(BaseApplication.user.isBinding())) {
						String code = JsonParser.getBaiDuPushCode(text.trim());

						if (code != null) {
							if ("001".equals(code)) {
								saveCarLocation(context, text);
							} else if ("020".equals(code)) {
								videoName = JsonParser.getShakeVideoName(text);
								// With the app not in front a notification is posted and the
								// unread count raised; otherwise the dialog is shown directly.
								if (!"com.zenmelia".equals(Tools.getTopActivityPackageName(context))) {
                                    LogUtils.v(TAG, "020 com.zenmelia is not top Activity package");
									Notification notification;
									NotificationManager mNotificationManager;
									int icon                    = R.drawable.ic_launcher;// 通知图标
									CharSequence tickerText     = "您有一条抖动视频!";// 状态栏显示的通知文本提示
									long when                   = System.currentTimeMillis();// 通知产生的时间，会在通知信息里显示
									notification                = new Notification(icon, tickerText, when);
                                    RemoteViews contentView     = new RemoteViews(getPackageName(), R.layout.custom_notification);
                                    contentView.setImageViewResource(R.id.image, R.mipmap.app);
                                    contentView.setTextViewText(R.id.text, "您收到了一条抖动视频，请注意查看！");
                                    notification.contentView     = contentView;
									notification.flags          |= Notification.FLAG_AUTO_CANCEL;
									Intent notificationIntent   = new Intent(context, MainActivity.class);
									notificationIntent.putExtra("p_videoName",videoName);
									PendingIntent contentIntent = PendingIntent.getActivity(context, mId,
											notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

									notification.contentIntent = contentIntent;
									mNotificationManager        = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
									// Example: the first video push posts id 1 with request code
									// 1, the next uses 2, so both stay tappable with their own
									// video name.
									mNotificationManager.notify(mId++, notification);

									int messages                = UtilSharedPreference.getIntValue(context, "message_number");
									messages++;
									UtilSharedPreference.saveInt(context, "message_number",messages);
								}else{
									LogUtils.v(TAG, "020 com.zenmelia is top Activity package");
									shakeCarPush(videoName);
								}



								// The announcement is recorded for the message list whichever way
								// it was shown.
								MsgBean mb = new MsgBean();
								mb.curMis = System.currentTimeMillis();
								mb.displayName = "您收到了一条抖动视频，请点击查看！";
								mb.fileName = videoName;
								mb.cmd = code;
								mIlinDbHelper.save(mb);

							} else if ("021".equals(code)) {
                                LogUtils.v(TAG, " msg code = 021");
                                handler.removeMessages(MSG_COUNTER);
								// Runs when no loading dialog was ever made or it is still open;
								// if a dialog exists but was closed (timeout or failed request),
								// the URL is dropped.
								if (dialog == null || (dialog != null && dialog.isShowing())) {
									if (dialog != null) {
										dialog.dismiss();
									}
									String url = JsonParser.getShakeVideoUrl(text.trim());
									MsgBean msgBean = new MsgBean();
									msgBean.fileUrl = url;
									msgBean.fileName = Utils.getUrlFileName(url);
									msgBean.curMis = System.currentTimeMillis();
									msgBean.cmd = code;
									mIlinDbHelper.saveShakeMsg(msgBean);
									Intent dialogIntent = new Intent(getBaseContext(), ShakeVideoActivitys.class);
									dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle bundle = new Bundle();
									bundle.putString("url", url);
									dialogIntent.putExtras(bundle);
									getApplication().startActivity(dialogIntent);
								}
							} else if ("003".equals(code)) {
								String resultCode = JsonParser.getUnwrapMessage(text.trim());
								// Only result "00" clears the binding, drops the cached location
								// and persists the user before broadcasting the unbind notice.
								if (resultCode != null && "00".equals(resultCode) && BaseApplication.user != null) {
									BaseApplication.user.setIsBinding("null");
									BaseApplication.carLocationInfo = null;
									UtilSharedPreference.setUser(context,
											BaseApplication.user);
									showUnwrapDialog(context);
								}
							} else if ("005".equals(code)) {
								LogUtils.v(TAG, "DDPush code = 005");
								PushJsonParseResult<PhotoMsg> jsonParserResult = JsonParser.getBaiDuPushTakePicture(text.trim());
								String fileUrl = jsonParserResult.getData().imageUrl;// 图片下载地址
								String picId = jsonParserResult.getData().id;
								PhotoMsg photoMsg = new PhotoMsg(picId, fileUrl);

								// Under the helper's lock, like the photo panel's refresh of this table.
								synchronized (mIlinDbHelper) {
									List<PhotoMsg> list_all = mIlinDbHelper.findAll(PhotoMsg.class);
									if (list_all != null && list_all.size() > 0) {
										// The photo table is kept newest first: when its head
										// already has this id nothing is added, otherwise the new
										// photo is prepended and the table is rewritten whole; an
										// empty table just gets this photo.
										if (!list_all.get(0).getId().equals(photoMsg.getId())){
											list_all.add(0, photoMsg);
											mIlinDbHelper.delete(PhotoMsg.class);
											mIlinDbHelper.save(list_all);
										}
									}else{
										mIlinDbHelper.save(photoMsg);
									}
								}


								// Both counters rise even when the photo was already at the head
								// and not re-added.
								int newphoto = UtilSharedPreference.getIntValue(context, "new_photo_count");
								newphoto ++;
								UtilSharedPreference.saveInt(context, "new_photo_count", newphoto);
								MsgBean msgBean = new MsgBean();
								msgBean.fileUrl = photoMsg.imageUrl;
								msgBean.displayName = "您收到了一张图片，请点击查看！";
								msgBean.fileName = Utils.getUrlFileName(msgBean.fileUrl);
								msgBean.curMis = System.currentTimeMillis();
								msgBean.cmd = code;
								mIlinDbHelper.save(msgBean);

								int messages = UtilSharedPreference.getIntValue(context, "message_number");
								messages++;
								UtilSharedPreference.saveInt(context, "message_number", messages);
							} else if ("006".equals(code)) { // 返回车信息
								// Parsed as a map; only the "car" entry is saved, and a null entry
								// saves nothing.
								SimpleArrayMap<String, Object> map = JsonParser.getBaiDuPushCarMEssage(text.trim());
								CarMessages car = (CarMessages) map.get("car");
								if (car != null) {
									mIlinDbHelper.save(car);
								}
							}
							for (BaseApplication.MessageAccepteListener messageAccepteListener : BaseApplication.messages) {
								if (messageAccepteListener != null) {
									messageAccepteListener.accepteBaiDuMessage(text);
								}
							}
						}
					} else {
						LogUtils.v(TAG, "没有登录或者没有绑定");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dialogs need an activity window, so the activity BaseActivity reports as current is used
	 * instead of the service context.
	 */
	private Activity getCurrentActivity(){
		Activity act = BaseActivity.currentActivity();
		String name = act.getLocalClassName();
		LogUtils.v(TAG, "getCurrentActivity()  act" + name);
		return act;
	}

	/**
	 * Builds a full-width-ish, untitled dialog with the receipt time; its button closes the dialog
	 * and requests the clip by name.
	 */
	private void shakeCarPush(String videoName){
		Activity act = getCurrentActivity();
		LogUtils.v(TAG, "shakeCarPush activity = " + act.getLocalClassName());
		final Dialog sendDia = new Dialog(act);
		LayoutInflater li = LayoutInflater.from(act);
		View v = li.inflate(R.layout.shake_alarm, null);



		tv_data = (TextView) v.findViewById(R.id.tv_data);
		// Copied to a final local so the click listener can read it.
		final String finalVideoName = videoName;
		btn_video = (Button) v.findViewById(R.id.btn_video);
		btn_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (sendDia != null){
						sendDia.dismiss();
					}

					postToShakeVideo(finalVideoName);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		String recTime = Tools.getTimeDetailes(System.currentTimeMillis());
		tv_data.setText(recTime);
		sendDia.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		sendDia.setContentView(v);
		Window dialogWindow = sendDia.getWindow();

		// Transparent background so only the inflated layout's own drawing is visible.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = getScreenWidth(this);
		dialogWindow.setAttributes(lp);
		sendDia.show();
	}

	//下载抖动视频
	private void postToShakeVideo(String videoName) throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("accountId", BaseApplication.user.getAccountId());
		jsonObject.put("videoName", videoName);
		NetWorkUtils.postToService(context, "http://shakevideo.example/client/ac-shake-video", jsonObject.toString(), null,  null,new NetWorkUtils.RequestCallBackListener() {
			@Override
			public void onStart(long fileCount) {
				dialog = MyDialog.getInstance().setMessageProgressVideoDialog(getCurrentActivity(),"视频正在加载...");
				if (dialog != null && !dialog.isShowing()){
					dialog.show();
				}
			}

			@Override
			public void onLoading(int count, int current, long fileCount) {

			}

			@Override
			public void onCancelled(Exception e) {

			}

			@Override
			public void onSuccess(String result) {
				LogUtils.v(TAG, "postToShakeVideo onSuccess result" + result);
				String code;
				try {
					code = new JSONObject(result.trim()).getString("resultCode");
					// Counter is zeroed before starting a new countdown so a previous wait does
					// not shorten this one.
					mCounter = 0;
					if ("00".equals(code)) {
                        handler.sendEmptyMessageDelayed(MSG_COUNTER,1000);
					} else {
						// No clip is coming, so the loading dialog closes.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ToastUtils.showShort(context, "获取抖动视频失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
			}
		});
	}

	private int getScreenWidth(Context c) {
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080-pixel-wide display gives a 918-pixel dialog.
		return (int) (wm.getDefaultDisplay().getWidth() * 0.85);
	}

	private void showUnwrapDialog(Context context) {
		// The unbind notice is a broadcast with the Constants.DialoagActivity action; whichever
		// receiver handles it shows the UI.
		Intent intent = new Intent(Constants.DialoagActivity);
		context.sendBroadcast(intent);
	}

	private void saveCarLocation(Context context, String text) {
		try {
			PushJsonParseResult<CarLocationInfo> pushJsonParseResult = JsonParser.getCarLocationMessage(text
					.trim());
			String code = pushJsonParseResult.getCode();
			// 001-返回实时定位信息
			if ("001".equals(code)) {
				CarLocationInfo carLocationInfo = pushJsonParseResult.getData();
				double latitude = carLocationInfo.getLatitude();
				double longitude = carLocationInfo.getLongitude();
				// A latitude or longitude of exactly 0 is treated as no fix, and neither cache nor
				// database is updated.
				if (0d != latitude && 0d != longitude) {
					BaseApplication.carLocationInfo = carLocationInfo;
					mIlinDbHelper.saveCarLocationInfo(carLocationInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
