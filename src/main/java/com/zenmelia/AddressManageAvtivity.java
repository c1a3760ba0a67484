/*
 * Lists the user's saved favourite addresses and lets each row be deleted or edited. Every
 * onResume first fills the list from the local copy read by Tools.getSaveAddress, then asks the
 * server for page 1 of 10 items. On a "00" reply with items, that reply replaces the list and is
 * written back locally. The adapter callbacks either start a server delete, which removes the row
 * and rewrites the local copy only after a "00" reply, or open SetAddressActivity with the row's
 * type and name. listAddress is the one list shared by the adapter, the local copy and the
 * position lookups.
 */
package com.zenmelia;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AddressManageAdapter;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.FavoriteAddress;
import com.utils.JsonParse.JsonParser;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 地址管理（常用地址）
 */
public class AddressManageAvtivity extends BaseActivity {

	private AddressManageAvtivity context;
	private Dialog dialog;
	private ImageView image_back;
	private ListView listView;
	private AddressManageAdapter adapter;
	private List<FavoriteAddress> listAddress = new ArrayList<FavoriteAddress>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage_avtivity);
		context = this;
		// Created once here. Only the delete request shows it, in onStart, and dismisses it on
		// success or failure; the list request never shows it.
		dialog = MyDialog.getInstance().setMessageProgressDialog(context,"正在提交...");
		initView();
	}

	/**
	 * A read that returns an empty list, or throws on I/O or class loading, leaves listAddress
	 * unchanged.
	 */
	private void initHistory() {
		try {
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
	 * Only the first page of 10 addresses is requested. An empty or non-"00" reply keeps whatever
	 * the local copy already put on screen.
	 */
	private void initData() {
		try {
			JSONObject json = new JSONObject();
			json.put("accountId", BaseApplication.user.getAccountId());
			json.put("pageLength", 10);
			json.put("jumpPage", 1);

			NetWorkUtils.postToService(context, "http://www.carservice.example/client/ac-l-addr", json.toString(),
					null, null, new NetWorkUtils.RequestCallBackListener() {
						@Override
						public void onFailure(Exception arg0, String arg1) {
							Tools.Log("NetWorkUtils", "e=" + arg0.toString()
									+ ",s=" + arg1);
						}

						@Override
						public void onLoading(int arg0, int arg1, long arg2) {
						}

						@Override
						public void onStart(long arg0) {
						}

						@Override
						public void onSuccess(String arg0) {
							try {
								SimpleArrayMap<String, Object> map = JsonParser.getAddressMessage(arg0.trim());
								String resultCode = (String) map.get("resultCode");
								String errorMsg = (String) map.get("errorMsg");
								if ("00".equals(resultCode)) {
									@SuppressWarnings("unchecked")
									List<FavoriteAddress> list = (List<FavoriteAddress>) map.get("list");
									if (list.size() > 0) {
										listAddress.clear();
										listAddress.addAll(list);
										adapter.refrushData(listAddress);
										// Saving after the server list replaces the old one keeps
										// the local copy that initHistory reads in step with the
										// server.
										Tools.saveAddress(context, listAddress);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCancelled(Exception arg0) {
						}
					});
		} catch (Exception e) {
			// Errors while building the JSON, or any exception thrown while starting the request,
			// are shown as a short toast with the exception text.
			e.printStackTrace();
			Tools.ShowToastTemporary(context, "错误=" + e.toString());
		}
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);// 返回
		image_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		
		adapter = new AddressManageAdapter(context, listAddress,new AddressManageAdapter.TVOnClickListener() {
			@Override
			public void tvDelete(int position) {//删除
				Tools.ShowToastTemporary(context, "删除");
				postToServiceDeleteAddress(position);
			}

			@Override
			public void tvEdite(int position) {//编辑
				Tools.ShowToastTemporary(context, "编辑");
				Bundle bundle = new Bundle();
				// Only the type and the address name go to the edit screen; the address id is not
				// passed.
				bundle.putInt("type",listAddress.get(position).getType());//类型
				bundle.putString("address",listAddress.get(position).getName());//地址
				ScreenSwitch.startActivity(context, SetAddressActivity.class, bundle);
			}
		});
		listView.setAdapter(adapter);
		
		// Any touch on the list collapses a row that was slid open, which the adapter marks with a
		// selected index other than -1. Returning false lets the list still handle scrolling and
		// clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (adapter.getSelected() != -1) {// 滑出的地址条目不等于－1
					adapter.setSelected(-1);
					adapter.notifyDataSetChanged();
				}
				return false;
			}
		});
	}
	
	/** 删除地址条目 */
	private void postToServiceDeleteAddress(final int position) {
		try {
			JSONObject json = new JSONObject();
			json.put("accountId", BaseApplication.user.getAccountId());// 账号
			// The server identifies the row by its stored id, not by its position.
			json.put("addressId", listAddress.get(position).getId());// 收藏地址Id
			
			NetWorkUtils.postToService(context, "http://www.carservice.example/client/address-del",
					json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
						@Override
						public void onFailure(Exception arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Tools.Log("NetWorkUtils", "e=" + arg0.toString()+ ",s=" + arg1);
						}

						@Override
						public void onLoading(int arg0, int arg1, long arg2) {
						}

						@Override
						public void onStart(long arg0) {
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}
						}

						@Override
						public void onSuccess(String arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								SimpleArrayMap<String, String> map = JsonParser.getDeleteAddressMessage(arg0.trim());
								String resultCode = map.get("resultCode");
								String errorMsg = map.get("errorMsg");
								// On "00" the row is removed locally and the local copy is
								// rewritten. Otherwise the server's errorMsg is shown and the list
								// is left as it was.
								if ("00".equals(resultCode)) {
									deleteAddress(position);
									Tools.ShowToast(context, "删除成功");
								} else {
									Tools.ShowToast(context, errorMsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCancelled(Exception arg0) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Tools.ShowToastTemporary(context, "错误=" + e.toString());
		}
	}

	/** 删除地址 */
	private void deleteAddress(int position) {
		// Looks the row up by position and removes it as an object. It then resets the slid-open
		// index to -1 so no row stays expanded, and saves the shorter list. A save I/O failure is
		// only printed.
		try {
			FavoriteAddress fa = listAddress.get(position);
			listAddress.remove(fa);
			adapter.setSelected(-1);
			adapter.refrushData(listAddress);
			Tools.saveAddress(context, listAddress);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Local data comes first so the screen has content before the network reply, which may
		// then replace it.
		initHistory();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:// 返回
			ScreenSwitch.finishNormal(context);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context != null) {
			finish();
			context = null;
		}
	}
}
