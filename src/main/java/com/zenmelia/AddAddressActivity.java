/*
 * Shows the user's favorite addresses in a grid that slides in when the screen opens and slides
 * out before it closes, with delete and edit actions on each item. On each resume the grid is
 * first filled from the locally saved copy. It is then refreshed from the server's first page of
 * up to 10 addresses, and any non-empty server result is saved back locally. Deleting posts the
 * address id and, on a "00" result code, removes every matching row and saves the shorter list. A
 * broadcast with the finish action lets other screens close this one.
 */
package com.zenmelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.FavoriteAddressAdapter;
import com.base.BaseApplication;
import com.bean.FavoriteAddress;
import com.utils.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.view.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy; the finish receiver closes the screen through it,
	 * so it only holds this activity between those two calls.
	 */
	public static AddAddressActivity context;
	private Animation animDrownIn;
	private Animation animDrownOut;
	/**
	 * Handed to the adapter and edited in place by the cache load, the server refresh and
	 * deletion, so the grid and the saved copy both follow this one list.
	 */
	private List<FavoriteAddress> listAddress = new ArrayList<FavoriteAddress>();
	private LinearLayout linear;
	private NoScrollGridView gridview;
	private TextView tv;
	private FavoriteAddressAdapter adapter;
	/**
	 * True from the start of either slide animation until its end runnable runs; the text view and
	 * the back key check it so they do not start a second slide-out.
	 */
	private boolean isAnimat;
	private FinishActivityBroadcast receiver;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		context = this;
		// Built once here but shown only while a delete request is in flight.
		dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在提交...");
		listAddress.clear();
		initView();
		initAnimation();
		showGridView();
		// Registered here and unregistered in onDestroy, so the finish action is heard only while
		// the screen exists.
		receiver = new FinishActivityBroadcast();
		IntentFilter filter  = new IntentFilter();
		filter.addAction("action.finish.activity");
		registerReceiver(receiver, filter);
	}

	private void initAnimation() {
		animDrownOut = AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
		animDrownIn = AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
		animDrownIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimat = true;
				// While sliding in, the grid is set invisible; it is made visible only after the
				// animation ends.
				gridview.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Queued with zero delay, so the reveal runs after this animation callback returns
				// rather than inside it.
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridview.setVisibility(View.VISIBLE);
						isAnimat = false;
					}
				}, 0);
			}
		});
		animDrownOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				gridview.setVisibility(View.VISIBLE);
				isAnimat = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isAnimat = false;
						gridview.setVisibility(View.GONE);
						// Finishing is tied to the end of the slide-out, so every close path that
						// goes through dismissGridView waits for the 800 ms animation.
						ScreenSwitch.finishNormal(context);
					}
				}, 0);
			}

		});
	}

	public void showGridView() {
		// The duration is set on every call, replacing the one from the animation resource.
		animDrownIn.setDuration(800);
		gridview.setVisibility(View.INVISIBLE);
		gridview.startAnimation(animDrownIn);
	}

	public void dismissGridView() {
		animDrownOut.setDuration(800);
		gridview.setVisibility(View.INVISIBLE);
		gridview.startAnimation(animDrownOut);
	}

	private void initView() {
		linear = (LinearLayout) findViewById(R.id.linear_cancel);
		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel area starts the slide-out even while an animation is running, because
				// unlike the text view and the back key it does not check isAnimat.
				AddAddressActivity.this.dismissGridView();
			}
		});
		tv = (TextView) findViewById(R.id.tv);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAnimat) {
					dismissGridView();
				}
			}
		});

		gridview = (NoScrollGridView) findViewById(R.id.gridview);
		adapter = new FavoriteAddressAdapter(context, listAddress, new FavoriteAddressAdapter.OnItemClick() {
			@Override
			public void delete(final int position) {
				postToServiceDeleteAddress(position);
			}

			@Override
			public void editor(int position) {
				Tools.ShowToastTemporary(context, "编辑");
				Bundle bundle = new Bundle();
				// Only the address type and name are passed to the edit screen, not the address
				// id.
				bundle.putInt("type", listAddress.get(position).getType());
				bundle.putString("address", listAddress.get(position).getName());
				ScreenSwitch.startActivity(context, SetAddressActivity.class, bundle);
			}
		});
		gridview.setAdapter(adapter);
	}

	/**
	 * Requests page 1 with a page length of 10 for the current user. A "00" reply with rows
	 * replaces the shown list and overwrites the local copy, and any other code shows the server's
	 * error message. Failures and cancellations change nothing.
	 */
	private void initData() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUser());
		jsonObject.put("pageLength", 10);
		jsonObject.put("jumpPage", 1);
		String url = "http://www.app.example/client/ac-l-addr";
		NetWorkUtils.postToService(context, url, jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {

			@Override
			public void onStart(long fileSize) {

			}

			@Override
			public void onLoading(int position, int bytesWrite, long fileSize) {

			}

			@Override
			public void onSuccess(final String s) {
				try {
					SimpleArrayMap<String, Object> returnData = JsonParser.getAddressMessage(s.trim());
					String resultCode = (String) returnData.get("resultCode");
					String errorMsg = (String) returnData.get("errorMsg");
					if ("00".equals(resultCode)) {
						List<FavoriteAddress> list = (List<FavoriteAddress>) returnData.get("list");
						// An empty result does not clear the list, so addresses already loaded
						// from the local copy stay on screen.
						if (list.size() > 0) {
							listAddress.clear();
							listAddress.addAll(list);
							adapter.refrushData(listAddress);
							Tools.saveAddress(context, listAddress);
						}
					} else {
						Tools.ShowToast(context, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.ShowToastTemporary(context, "服务器数据错误");
				} catch (IOException e) {
					e.printStackTrace();
					Tools.ShowToastTemporary(context, "缓存文件出错");
				}
			}

			@Override
			public void onFailure(Exception e, String s) {

			}

			@Override
			public void onCancelled(Exception e) {

			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The cache load comes first so the grid fills at once, and the network reply may replace
		// it later; an exception while building the request is only printed.
		try {
			initHistory();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHistory() {
		try {
			// Reading the saved list fails with IOException or ClassNotFoundException; either one
			// is printed and the current list is kept.
			ArrayList<FavoriteAddress> list = Tools.getSaveAddress(context);
			if (list.size() > 0) {
				listAddress.clear();
				listAddress.addAll(list);
				adapter.refrushData(listAddress);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除当前选中的地址
	 *
	 * @param position
	 */
	private void postToServiceDeleteAddress(final int position) {
		try {
			JSONObject json = new JSONObject();
			json.put("accountId", BaseApplication.user.getAccountId());
			// The address is known by its id: the list may be replaced or reordered by the time the
			// reply comes, so the row to remove is looked up again then.
			final String addressId = listAddress.get(position).getId();
			json.put("addressId", addressId);
			String url = "http://www.app.example/client/address-del";
			NetWorkUtils.postToService(context, url, json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {

				@Override
				public void onStart(long fileSize) {
					// The dialog is shown only if it is not already up, so repeated starts do not
					// stack it.
					if (dialog != null && !dialog.isShowing()) {
						dialog.show();
					}
				}

				@Override
				public void onLoading(int position, int bytesWrite, long fileSize) {

				}

				@Override
				public void onSuccess(final String s) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					try {
						SimpleArrayMap<String, String> returnData = JsonParser.getDeleteAddressMessage(s.trim());
						String resultCode = returnData.get("resultCode");
						String errorMsg = returnData.get("errorMsg");
						if ("00".equals(resultCode)) {
							// The loop walks backwards so that removing index i does not shift
							// rows still to be checked, and every row with the id is removed; for
							// example, ids [a, b, a] deleting a removes index 2, then index 0.
							for (int i = listAddress.size() - 1; i >= 0; i--) {
								if (TextUtils.equals(addressId, listAddress.get(i).getId())) {
									deleteAddress(i);
								}
							}
							Tools.ShowToast(context, "删除成功");
						} else {
							Tools.ShowToast(context, errorMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Exception e, String s) {
					// On failure the dialog closes and the reply is logged; the list is left
					// unchanged.
					if (dialog != null && dialog.isShowing()) dialog.dismiss();
					Tools.Log("NetWorkUtils", "e=" + e.toString() + ",s=" + s);
				}

				@Override
				public void onCancelled(Exception e) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// Errors while building the JSON body, such as a bad position, end up here as a toast,
			// and no request is sent.
			Tools.ShowToastTemporary(context, "错误=" + e.toString());
		}

	}

	/**
	 * 从列表中删除对应的地址
	 *
	 * @param position
	 */
	private void deleteAddress(int position) {
		// Removes the row, refreshes the grid and rewrites the local copy, so the cache load on
		// the next resume matches what was shown.
		try {
			FavoriteAddress address = listAddress.get(position);
			listAddress.remove(address);
		adapter.refrushData(listAddress);
		Tools.saveAddress(context, listAddress);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = true;
		// The back key never reaches the default handler: it starts the slide-out unless one is
		// running and always reports the key as handled, so the screen closes only when the
		// animation finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isAnimat) {
				dismissGridView();
			}
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// Cleared so the static field does not go on referring to the destroyed activity.
		context = null;
	}

	/**
	 * 本类接收的广播
	 */
	class FinishActivityBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The screen is finished through the static context, not the Context argument the
			// receiver is given.
			if ("action.finish.activity".equals(action)) {
				Tools.Log("结束界面 = " + AddAddressActivity.context.getClass().getName());
				ScreenSwitch.finishNormal(AddAddressActivity.context);
			}
		}
	}

}
