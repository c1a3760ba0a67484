/*
 * Handles GeTui push broadcasts. Action 10001 carries a payload: it is acknowledged, logged, shown
 * as a toast and passed to updateContent. Action 10002 only logs the client id. updateContent
 * decodes the payload with Tools.getEncodeAndGzip and acts only while the shared
 * BaseApplication.user has binding state "1". Code "001" moves the shared BaseApplication.car and
 * saves it. Code "003" with result "00" clears the binding and car and broadcasts
 * Constants.DialoagActivity. Every non-null listener in BaseApplication.messages then gets the
 * decoded content.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.base.BaseApplication;
import com.base.Car;
import com.base.Constants;
import com.bean.PoiBean;
import com.igexin.sdk.PushManager;
import com.utils.JsonParser;
import com.utils.Tools;

import java.io.IOException;

import org.json.JSONException;

public class GeTuiPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any action value other than the two cases is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传(payload)数据
			bundle.getString("appid");
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				Tools.Log("receiver payload  =" + data);
				Tools.ShowToastTemporary(context, "个推数据=" + data);
				updateContent(context, data);
			}
			break;
		case 10002:
			String pushId = bundle.getString("clientid");
			Tools.Log("个推绑定成功=" + pushId);
			break;
		default:
			break;
		}

	}

	/**
	 * Clears the binding and car and broadcasts the dialog action, as the "003"/"00" path does,
	 * but without parsing any message.
	 */
	private void test(Context context) {
		BaseApplication.user.setIsBinding("null");
		BaseApplication.car = null;
		showUnwrapDialog(context);
	}

	private void updateContent(Context context, String payload) {

		try {
			String content = Tools.getEncodeAndGzip(payload);
			// A null or empty decoded string ends processing without any message.
			if (TextUtils.isEmpty(content))
				return;
			Tools.Log("推送=" + content);

			if (BaseApplication.user != null && "1".equals(BaseApplication.user.isBinding())) {
				String code = JsonParser.getBaiDuPushCode(content.trim());
				if (null != code) {
					if ("001".equals(code)) {
						doSthCar(context, content);
					} else if ("003".equals(code)) {
						String resultCode = JsonParser.getUnwrapMessage(content.trim());
						if (null != resultCode && "00".equals(resultCode)) {
							if (null != BaseApplication.user) {
								BaseApplication.user.setIsBinding("null");
								BaseApplication.car = null;
								showUnwrapDialog(context);
							}

						}
					}
					// Listeners are notified for any non-null code, not only "001" and "003", and
					// only after the car or binding state above has changed.
					for (BaseApplication.MessageAccepteListener messageAccepteListener : BaseApplication.messages) {
						if (null != messageAccepteListener)
							messageAccepteListener.accepteBaiDuMessage(content);
					}

				}
			} else {// 推送消息，但没有登录或者没有绑定车辆
				Tools.Log("没有登录或者没有绑定");
			}

		} catch (Exception e) {
			// Any exception from decoding, parsing, the car update or the listeners ends here as a
			// toast instead of propagating.
			Tools.ShowToastTemporary(context, "解密失败e=" + e.toString());
		}

	}

	/**
	 * 发送解绑dialog
	 * 
	 * @param context
	 */
	private void showUnwrapDialog(Context context) {
		// Only a broadcast is sent; a receiver registered for this action must show the dialog.
		Intent intent = new Intent(Constants.DialoagActivity);
		context.sendBroadcast(intent);
	}

	/**
	 * 修改车辆位置
	 */
	private void doSthCar(Context context, String content) {
		try {
			SimpleArrayMap<String, Object> simpleArrayMap = JsonParser.getBaiDuCarLocationMessage(content.trim());
			String code = (String) simpleArrayMap.get("code");
			if ("001".equals(code)) {
				String positionName = (String) simpleArrayMap.get("positionName");
				// A missing latitude or longitude fails on unboxing; that exception is not caught
				// here but by updateContent's general catch.
				double latitude = (Double) simpleArrayMap.get("latitude");
				double longitude = (Double) simpleArrayMap.get("longitude");
				PoiBean poiBean;
				if (null != BaseApplication.car) {
					poiBean = BaseApplication.car.getPoi();
				} else {
					// With no car held, a car with an empty first argument and a new PoiBean is
					// created so the position can be stored.
					BaseApplication.car = new Car("", new PoiBean());
					poiBean = BaseApplication.car.getPoi();
				}
				poiBean.setLatitude(latitude);
				poiBean.setLongitude(longitude);
				poiBean.setTitle(positionName);
				BaseApplication.car.setPoi(poiBean);
				Tools.saveCarLocation(context, BaseApplication.car);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
