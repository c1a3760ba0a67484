/*
 * Shows the logged-in user's driving-habit records as a sliding list, with a summary panel and a
 * drawn chart for the selected record. onResume either sends the user to login or course binding,
 * or loads data. initData fills the shared list with placeholder records, posts the request and,
 * on reply, replaces or extends the list. Selecting, deleting and loading all go through
 * listViewMoveTo, surface.drawSM and initTopData, which keeps the adapter selection, chart and
 * summary texts on the same record. Pull-to-refresh and auto-load call LoadMsg after a 2 s delay,
 * and LoadMsg moves the page counter before loading.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.SlideAdapter;
import com.base.BaseApplication;
import com.base.BaseFragment;
import com.bean.DriveHabitsBean;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.MyHabitsActivity;
import com.zenmelia.R;
import com.roamer.slidelistview.SlideItemListener;
import com.roamer.slidelistview.SlideListView;
import com.roamer.slidelistview.wrap.FrontViewWrapLayout;
import com.roamer.slidelistview.wrap.SlideItemWrapLayout;
import com.utils.JsonParse.JsonParser;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.view.MySurfaceView;
import com.alvoria.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDrivingHabitsFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private Activity context;

	private View view;

	private LayoutInflater inflater;

	private SlideListView xListView;

	/**
	 * Backing list handed to SlideAdapter and indexed by its selection; every load, delete and
	 * item click reads or changes it in place.
	 */
	private List<DriveHabitsBean> list = new ArrayList<DriveHabitsBean>();

	private SlideAdapter adapter;
	
	/**
	 * Page number sent as pageLength; LoadMsg sets it to 1 on refresh and adds one for each
	 * next-page load.
	 */
	private int page=1;

	private TextView tv_score, tv_mileage, tv_time, tv_dangerous, tv_mean_speed,
			tv_hight_speed, tv_oil;
	
	private LinearLayout login_frst,linear;
	
	private TextView tv_login;
	
	//判断是否登陆，true为未登陆，false为登陆
	private boolean isLogin;

	private MySurfaceView surface;
	
	public static MyDrivingHabitsFragment newInstance(Bundle bundle) {
		MyDrivingHabitsFragment f = new MyDrivingHabitsFragment();
		f.setArguments(bundle);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// MyFragment keeps and reuses this instance while its view can be rebuilt, so the list and
		// page counter are reset each time a view is created.
		list.clear();
		page=1;
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_my_drive_habites, container, false);
		initView();
		return view;
	}

	private void initView() {
		
		login_frst=(LinearLayout) view.findViewById(R.id.login_frst);
		tv_login =(TextView) view.findViewById(R.id.tv_login);
		// tv_login and surface share the onClick below, which tells them apart by view id.
		tv_login.setOnClickListener(this);
		
		linear = (LinearLayout) view.findViewById(R.id.linear);
		
		surface=(MySurfaceView) view.findViewById(R.id.surface);
		surface.setOnClickListener(this);
		
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);
		tv_time = (TextView) view.findViewById(R.id.car_ico);
		tv_dangerous = (TextView) view.findViewById(R.id.tv_dangerous);
		tv_mean_speed = (TextView) view.findViewById(R.id.tv_mean_speed);
		tv_hight_speed = (TextView) view.findViewById(R.id.tv_hight_speed);
		tv_oil = (TextView) view.findViewById(R.id.tv_oil);

		xListView = (SlideListView) view.findViewById(R.id.xListView);
		// Delete first asks the open row to close, then removes the record 500 ms later on the
		// list's queue; cancel only closes the row.
		adapter = new SlideAdapter(context, list,new SlideAdapter.OnSlidingClickListener() {
			@Override
			public void onDelete(final int position) {
				xListView.hideRightOrLeft();
				xListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						deleteItem(position);
					}
				}, 500);
			}

			@Override
			public void onCancel(int position) {
				xListView.hideRightOrLeft();
			}
		});
		xListView.setSlideItemListener(new SlideItemListener() {
			@Override
			public void onOpend(int position, boolean isRightOrLeft) {
				Tools.ShowToastTemporary(context, "打开=" + position);
			}

			@Override
			public void onClosed(int position, boolean isRightOrLeft) {
				Tools.ShowToastTemporary(context, "关闭=" + position);
			}
		});
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		// Auto-load starts on and pull-to-load off; initData switches auto-load off when a page
		// comes back empty.
		xListView.setAutoLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setRefreshTime(context);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header and footer rows, so only data rows pass. Example: 1
				// header, 5 records, 1 footer gives a count of 7; positions 1..5 pass and map to
				// list indexes 0..4.
				if (xListView.getHeaderViewsCount() <= position
						&& position < xListView.getCount()
								- xListView.getFooterViewsCount()) {
					listViewMoveTo(position - xListView.getHeaderViewsCount());
					surface.drawSM(context, list.get(position - xListView.getHeaderViewsCount()), 5, 10, false, null);
					initTopData(list.get(position- xListView.getHeaderViewsCount()));
				}
			}
		});
	}

	/**
	 * Keeps the adapter's selected index where it can, then moves the list, chart and summary to
	 * that record. An empty list hides the content panel, and a single record is selected at index
	 * 0.
	 */
	private void deleteItem(int position) {
		list.remove(position);
		if (list.size()==0) {
			linear.setVisibility(View.GONE);
		} else {
			int selected=0;
			if (list.size()==1) {
				linear.setVisibility(View.VISIBLE);
			}else {
				linear.setVisibility(View.VISIBLE);
				// The selection was on the last row, so it steps back one. Example: 5 records with
				// index 4 selected; after a delete the size is 4, which equals 4, so index 3 is
				// selected.
				if (adapter.getSelected() == list.size()) {
					selected=adapter.getSelected() - 1;
				} else {
					selected=adapter.getSelected();
				}
			}
			listViewMoveTo(selected);
			surface.drawSM(context, list.get(selected), 5, 10, false, null);
			initTopData(list.get(selected));
		}
	}
	
	/**
	 * type 0 replaces the list with the server page and type 1 appends to it. page is sent as
	 * pageLength. Until a reload's response arrives, the list holds 20 records of random values
	 * and the first one is shown; clearPlaceholders removes them when no records come.
	 */
	private void initData(final int type,int page) throws Exception {
		// Only a reload (type 0) starts from the placeholders; a next page (type 1) is appended
		// to the records already loaded.
		if (type == 0) {
			list.clear();
			for (int i = 0; i < 20; i++) {
				DriveHabitsBean drive=new DriveHabitsBean();
				drive.setId(i+"");
				// Math.round(Math.random()*40) gives 0..40, so each placeholder score falls in
				// 50..90; the same pattern below gives distance 500..900, time 50..90, dangerous
				// 500..700, oil 20..30, mean speed 100..130 and top speed 150..190.
				drive.setScroe((int)(50+Math.round(Math.random()*40))+"");
				drive.setCivilization((int)(50+Math.round(Math.random()*40)));
				drive.setListCivilization(new ArrayList<String>());
				for (int j = 0; j <5; j++) {
					drive.getListCivilization().add("不文明"+j);
				}
				drive.setControl((int)(50+Math.round(Math.random()*40)));
				drive.setListControl(new ArrayList<String>());
				for (int j = 0; j <5; j++) {
					drive.getListControl().add("操控问题"+j);
				}
				drive.setEscortcar((int)(50+Math.round(Math.random()*40)));
				drive.setListEscortcar(new ArrayList<String>());
				for (int j = 0; j <5; j++) {
					drive.getListEscortcar().add("护车问题"+j);
				}
				drive.setPrediction((int)(50+Math.round(Math.random()*40)));
				drive.setListPrediction(new ArrayList<String>());
				for (int j = 0; j <5; j++) {
					drive.getListPrediction().add("预判问题"+j);
				}
				drive.setSafety((int)(50+Math.round(Math.random()*40)));
				drive.setListSafety(new ArrayList<String>());
				for (int j = 0; j <5; j++) {
					drive.getListSafety().add("安全问题"+j);
				}
				drive.setStartName("起点位置"+i);
				drive.setEndName("终点位置"+i);
				drive.setTotaleDistance((500+Math.round(Math.random()*400))+"");
				drive.setTotaleTime((50+Math.round(Math.random()*40))+"");
				drive.setDangerous((500+Math.round(Math.random()*200))+"");
				drive.setMeanOil((20+Math.round(Math.random()*10))+"");
				drive.setMeanSpeed((100+Math.round(Math.random()*30))+"");
				drive.setHightSpeed((150+Math.round(Math.random()*40))+"");
				list.add(drive);
			}
			// Selects index 0 and shows the first placeholder in the chart and summary before the
			// server answers.
			adapter.refrushData(list,0);
			surface.drawSM(context, list.get(0), 5, 10, false, null);
			initTopData(list.get(0));
		}
		
		JSONObject json = new JSONObject();
		// The request body carries the current account id and the page number under pageLength.
		json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
		json.put("pageLength", page);
		String url = "http://www.carapp.example/app-client/car-exam-list";
		NetWorkUtils.postToService(context, url, json.toString(), null, null,
				new NetWorkUtils.RequestCallBackListener() {
					@Override
					public void onStart(long arg0) {}

					@Override
					public void onLoading(int arg0, int arg1, long arg2) {}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String result) {
						try {
							SimpleArrayMap<String, Object> map = JsonParser.getDriveHabitsMessage(result.trim());
							String resultCode = (String) map.get("resultCode");
							String errorMsg = (String) map.get("errorMsg");
							boolean hasNext=(Boolean) map.get("hasNext");
							// Only resultCode "00" counts as success; any other code shows
							// errorMsg and drops a reload's placeholders.
							if ("00".equals(resultCode)) {
								List<DriveHabitsBean> listData = (List<DriveHabitsBean>) map.get("list");
								if (listData.size()>0) {
									// A reload replaces the placeholders, while a next page is
									// added after the loaded records; in both cases the first
									// record is selected and drawn again.
									if (type==0) {
										list.clear();
									}
									list.addAll(listData);
									linear.setVisibility(View.VISIBLE);
									adapter.refrushData(list,0);
									surface.drawSM(context, list.get(0), 5, 10, false, null);
									initTopData(list.get(0));
									// hasNext only switches auto-load on; it is switched off when
									// a page arrives empty.
									if (hasNext) {
										xListView.setAutoLoadEnable(true);
									}
								}else {
									xListView.setAutoLoadEnable(false);
									clearPlaceholders(type);
								}
							} else {
								Tools.ShowToast(context, errorMsg);
								clearPlaceholders(type);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Tools.ShowToastTemporary(context, "服务器数据异常");
						}
					}

					@Override
					public void onCancelled(Exception e) {}

					@Override
					public void onFailure(Exception e, String info) {
						Tools.ShowToast(context, info);
						clearPlaceholders(type);
					}
				});
	}

	/**
	 * A reload (type 0) that brings no records, is refused or fails leaves no placeholders on
	 * screen: they are not the user's data.
	 */
	private void clearPlaceholders(int type) {
		if (type == 0) {
			list.clear();
			adapter.refrushData(list, 0);
			linear.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the record's string fields into the summary texts exactly as received, with no units
	 * or formatting.
	 */
	private void initTopData(DriveHabitsBean bean) {
		tv_score.setText(bean.getScroe());
		tv_mileage.setText(bean.getTotaleDistance());
		tv_time.setText(bean.getTotaleTime());
		tv_dangerous.setText(bean.getDangerous());
		tv_mean_speed.setText(bean.getMeanSpeed());
		tv_hight_speed.setText(bean.getHightSpeed());
		tv_oil.setText(bean.getMeanOil());
	}

	private void getLeftDetele() {

	}

	/**
	 * Marks the record as selected in the adapter and scrolls it into view. The scroll is posted
	 * so it runs after the adapter's refresh is laid out, and it is skipped when only one record
	 * exists.
	 */
	private void listViewMoveTo(final int position) {
		adapter.refrushData(list,position);
		if (list.size()!=1) {
			xListView.post(new Runnable() {
				@Override
				public void run() {
					int distance = getScrollY(position);
					xListView.smoothScrollBy(distance, 500);
				}
			});
		}
	}
	
	/**
	 * Returns the pixel distance that brings a data row to the top. It takes the top of the first
	 * visible child and adds one row height for each row between the first visible data index and
	 * the target. Example: top -30, first visible index 2, target 5 and height 100 give -30 +
	 * 3*100 = 270. It returns 0 when no child is laid out.
	 */
	private int getScrollY(int position) {
		int h = 0;
		SlideItemWrapLayout listItem = (SlideItemWrapLayout) adapter
				.getView(xListView.getHeaderViewsCount(), null, xListView);
		FrontViewWrapLayout frontView = listItem.getFrontView();
		// measure(0, 0) passes unspecified specs, so the row reports its natural height; every row
		// is taken to share that height.
		frontView.measure(0, 0);
		int height = frontView.getMeasuredHeight();
		View c = xListView.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = 0;
			// When the header is the first visible row, data index 0 is treated as the first
			// visible one.
			if (xListView.getFirstVisiblePosition() == 0) {
				firstVisiblePosition = 0;
			} else {
				firstVisiblePosition = xListView.getFirstVisiblePosition()
						- xListView.getHeaderViewsCount();
			}
			h = c.getTop() + (position - firstVisiblePosition) * height;
		}
		return h;
	}
	
	/**
	 * Set true in onResume and false in onStop and onDestroy.
	 */
	private boolean isSee;

	@Override
	public void onDestroy() {
		isSee = false;
		super.onDestroy();
		Tools.Log("结束onDestroy=" + this.getClass().getName());
	}

	@Override
	public void onStop() {
		isSee = false;
		Tools.Log("结束onStop=" + this.getClass().getName());
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		isSee = true;
		// Runs on every resume, so returning to this screen reloads data with whatever page
		// currently holds.
		if (BaseApplication.user != null) {
			// A binding value of null or the text "null" sends the user to course binding before
			// any data is loaded.
			if (BaseApplication.user.isBinding() == null
					|| "null".equals(BaseApplication.user.isBinding())) {
				ScreenSwitch.startActivity(context,BindingCourseActivity.class, null);
			} else {
				login_frst.setVisibility(View.GONE);
				linear.setVisibility(View.VISIBLE);
				try {
					initData(0, page);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With no user, login opens with CLEAR_TOP, every page except login is closed, and the
			// host activity is finished.
			Intent intent=new Intent(context,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			BaseApplication.finishAll(LoginActivity.class);// 关闭除LoginActivity之外的其它页面
			ScreenSwitch.finishNormal(context);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private mChildFragmentManager field to null once
			// detached; if the field or access is missing, it fails with a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onRefresh() {
		// Waits 2 s on the main handler, then reloads page 1 and stores the refresh time under the
		// host activity's class name.
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			public void run() {
				LoadMsg(0);
				UtilSharedPreference.saveLong(context,
						context.getClass().getName(), System.currentTimeMillis());
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			public void run() {
				LoadMsg(1);
			}
		}, 2000);
	}

	protected void LoadMsg(int mode) {
		try {
			// Both indicators are stopped before any request is sent, whichever mode runs.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			switch (mode) {
			case 0:
				page=1;
				initData(0, page);
				break;
			case 1:
				page++;
				initData(1, page);
				break;
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surface:
			Bundle bundle=new Bundle();
			// Sends the record at the adapter's selected index to the detail screen as a
			// Serializable under "bean".
			bundle.putSerializable("bean", list.get(adapter.getSelected()));
			ScreenSwitch.startActivity(context, MyHabitsActivity.class, bundle);
			break;
		case R.id.tv_login:
			if (isLogin) {
				ScreenSwitch.startActivity(context, LoginActivity.class, null);
			}else {
				ScreenSwitch.startActivity(context,BindingCourseActivity.class, null);
			}
			break;

		default:
			break;
		}
	}
}
