/*
 * Shows the faults from the latest car exam and lets the user clear them on the server. initView
 * calls loadFaults, which posts the accountId, a timestamp requestId and, when
 * Tools.getCarTestHistory returns a history, its examId. The reply is parsed, rows with a non-zero
 * score are copied into listClear and shown through ClearfaultAdapter. The clear button posts the
 * same body to a second endpoint, and a success reply opens a dialog whose button closes the
 * activity. The fields post, bean and myDialog are shared by these callbacks and are reassigned on
 * each request.
 */
package com.zenmelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.adapter.ClearfaultAdapter;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.CarHealthBean;
import com.bean.FaultList;
import com.bean.HealthHistory;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.yolanda.nohttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarMachineClearFault extends BaseActivity {
	/**
	 * Typed as this activity so that the anonymous listeners can pass it wherever a Context or an
	 * Activity is needed.
	 */
	private CarMachineClearFault context;
	private ListView lv_fault;
	private List<CarHealthBean> listClear;
	private ClearfaultAdapter adapter;
	private Request<String> post;
	private AlertDialog myDialog = null;
	private CarHealthBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.car_cachine_clearfault);
		initView();
	}

	private void initView() {
		lv_fault =(ListView) findViewById(R.id.lv_fault);
		
		// An exception while building the request body is printed and swallowed, so the screen
		// still opens, with an empty list.
		try {
			loadFaults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenSwitch.finish(context);	
			}
		});
		
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					clearFault();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadFaults()throws Exception {
		HealthHistory history = Tools.getCarTestHistory(context);
		JSONObject json = new JSONObject();
		json.put("accountId", BaseApplication.user.getAccountId());
		// The current time in milliseconds serves as the requestId, so two requests made within
		// the same millisecond would carry the same id.
		json.put("requestId", System.currentTimeMillis());
		// With no stored exam history, examId is left out of the body entirely.
		if (history != null)
			json.put("examId", history.getId());

		post = NetWorkUtils.postToService(context, "https://www.vehicle-service.example/client/car-exam-s",
				json.toString(), null,null,new NetWorkUtils.RequestCallBackListener() {

			@Override
			public void onSuccess(String result) {
				Log.e("",""+result);
				SimpleArrayMap<String, Object> map;
				try {
					map = JsonParser.getCarHealthDetailMessage(result.trim());
					String resultCode = (String) map.get("resultCode");
					String errorMsg = (String) map.get("errorMsg");
					// Only resultCode "00" counts as success; any other code shows the server's
					// errorMsg as a toast.
					if ("00".equals(resultCode)) {
						Log.e("",""+map);
						// The cast is unchecked; if the map has no "list" entry, listData is null
						// and the loop below throws a NullPointerException, which the
						// JSONException handler does not catch.
						List<CarHealthBean> listData = (List<CarHealthBean>) map.get("list");
						bean = new CarHealthBean();
						FaultList faultlist = new FaultList();
						List<CarHealthBean> listf = new ArrayList<CarHealthBean>();
						// A fresh list on each successful reply, so reloading replaces the rows
						// rather than appending to them.
						listClear = new ArrayList<CarHealthBean>();
						// keep only the entries that have a score
						for (int i = 0; i < listData.size(); i++) {
							if (listData.get(i).getScore()!=0) {
								bean = new CarHealthBean();
								bean.setSystem(listData.get(i).getSystem());
								bean.setEvent(listData.get(i).getEvent());
								listClear.add(bean);
							}
						}
						// A new adapter is built for each reply and bound to the ListView.
						adapter = new ClearfaultAdapter(context, listClear);
						lv_fault.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						Tools.ShowToast(context, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors show a generic server-data message instead of the raw
					// exception.
					Tools.ShowToastTemporary(context, "服务器数据异常");
				}
			}

			@Override
			public void onFailure(Exception e, String msg) {
				Tools.ShowToast(context, msg);
			}

			@Override
			public void onLoading(int count, int current, long speed) {
			}

			@Override
			public void onStart(long what) {
			}

			@Override
			public void onCancelled(Exception e) {
			}
		});
	}
	
	private void clearFault()throws Exception {
		
		HealthHistory history = Tools.getCarTestHistory(context);
		JSONObject json = new JSONObject();
		json.put("accountId", BaseApplication.user.getAccountId());
		json.put("requestId", System.currentTimeMillis());
		if (history != null)
			json.put("examId", history.getId());

		post = NetWorkUtils.postToService(context, "https://www.vehicle-service.example/client/car-examfault-c",
				json.toString(), null,null,new NetWorkUtils.RequestCallBackListener() {

			// The confirmation dialog opens only when the server reports the faults cleared; any
			// other reply shows its message.
			@Override
			public void onSuccess(String result) {
				HttpJsonObjectParseResult reply = JsonParser.baseParseResult(result.trim());
				if (reply != null && "00".equals(reply.getResultCode())) {
					showSureDialog(context);
				} else {
					// A null parse result is treated as a failure and shows the generic
					// server-data text, since there is no errorMsg to read.
					Tools.ShowToast(context, reply == null ? "服务器数据异常" : reply.getErrorMsg());
				}
			}

			@Override
			public void onFailure(Exception e, String msg) {
				Tools.ShowToast(context, msg);
			}

			@Override
			public void onLoading(int count, int current, long speed) {
			}

			@Override
			public void onStart(long what) {
			}

			@Override
			public void onCancelled(Exception e) {
			}
		});
	}

	
	/*
	 * 显示dialog
	 */
	public void showSureDialog(final Context context) {
		// One dialog at a time: an earlier one still showing is closed first.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		// The custom layout is placed on the window only after show(), and it replaces the default
		// AlertDialog content.
		myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.my_dialog_cleardault);
		myDialog.getWindow().findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				// The cast needs an Activity; the only caller here passes this activity.
				ScreenSwitch.finish((Activity) context);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context != null) {
			context.finish();
		}
	}
}
