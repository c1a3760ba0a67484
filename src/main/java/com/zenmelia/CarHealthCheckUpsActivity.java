/*
 * Hosts one CarHealthCheckFragment inside the fragment_container view and hands it the launching
 * intent's extras as its arguments. onCreate inflates the layout, looks up the container and then
 * adds the fragment in a single transaction. The back image and the OK button both close the
 * screen through ScreenSwitch.finishNormal. The class also keeps an in-memory list of
 * CarHealthBean rows that setData fills.
 */
package com.zenmelia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.base.BaseActivity;
import com.bean.CarHealthBean;
import com.quarevex.CarHealthCheckFragment;
import com.utils.ScreenSwitch;

import java.util.ArrayList;
import java.util.List;

public class CarHealthCheckUpsActivity extends BaseActivity{
	private static final String TAG = "CarHealthCheckUpsActivity";
	private Activity context;
	private RelativeLayout fragment_container;
	/**
	 * Filled in memory by setData, where each run of rows for one system name opens with a row
	 * whose event text is empty.
	 */
	private List<CarHealthBean> listData = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_car_health_check_ups);
		initView();
		// Must run after setContentView, because the transaction targets R.id.fragment_container,
		// which exists only in the inflated layout.
		setFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initView() {
		fragment_container = (RelativeLayout)findViewById(R.id.fragment_container);
	}

	private void setFragment(){
		
		// getExtras returns null when the intent carries no extras, and the fragment then simply
		// gets null arguments.
		Bundle  bundle = getIntent().getExtras();
		Fragment fragment = new CarHealthCheckFragment();
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tag lets the fragment be looked up later through findFragmentByTag on the support
		// fragment manager.
		ft.add(R.id.fragment_container, fragment, "CarHealthCheckFragment");
		ft.show(fragment);
		// commit only schedules the transaction, so the fragment is attached after onCreate has
		// returned, not here.
		ft.commit();
		
	}
	
	@Override
	public void accepteBaiDuMessage(String str) {
		
	}

	private void setData(){
		listData.add(new CarHealthBean("悬挂系统", "", 1, 0));
		listData.add(new CarHealthBean("悬挂系统", "悬挂系统故障", 1, 5));
		listData.add(new CarHealthBean("悬挂系统", "4WD/全时驱动系统故障", 2, 6));
		listData.add(new CarHealthBean("悬挂系统", "悬挂问题", 1, 2));
		listData.add(new CarHealthBean("悬挂系统", "悬挂系统故障", 1, 1));
		listData.add(new CarHealthBean("悬挂系统", "4WD/全时驱动系统故障", 2, 2));
		listData.add(new CarHealthBean("悬挂系统", "悬挂问题", 1, 2));
		listData.add(new CarHealthBean("变速箱系统", "", 0, 0));
		listData.add(new CarHealthBean("发动机系统", "", 1, 0));
		listData.add(new CarHealthBean("发动机系统", "机油压力低请熄火", 1, 5));
		listData.add(new CarHealthBean("发动机系统", "发动机转速过高", 1, 2));
		listData.add(new CarHealthBean("发动机系统", "机油已到更换旅程（机油）", 2, 2));
		listData.add(new CarHealthBean("发动机系统", "机油机滤已到更换旅程（机滤）", 2, 2));
		listData.add(new CarHealthBean("发动机系统", "空气滤清已到更换旅程", 1, 2));
		listData.add(new CarHealthBean("发动机系统", "发动机转速过高", 1, 2));
		listData.add(new CarHealthBean("发动机系统", "机油已到更换旅程（机油）", 2, 2));
		listData.add(new CarHealthBean("发动机系统", "机油机滤已到更换旅程（机滤）", 2, 2));
		listData.add(new CarHealthBean("发动机系统", "空气滤清已到更换旅程", 1, 2));
		listData.add(new CarHealthBean("安全系统", "", 1, 0));
		listData.add(new CarHealthBean("安全系统", "安全系统0", 1, 2));
		listData.add(new CarHealthBean("安全系统", "安全系统1", 2, 2));
		listData.add(new CarHealthBean("安全系统", "安全系统2", 2, 2));
		listData.add(new CarHealthBean("安全系统", "安全系统3", 1, 2));
		listData.add(new CarHealthBean("安全系统", "安全系统4", 1, 2));
		listData.add(new CarHealthBean("安全系统", "安全系统5", 2, 2));
		listData.add(new CarHealthBean("安全系统", "安全系统6", 1, 2));
		
	}
		
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first for every view; of the ids checked here, the back image and the
		// OK button both end the screen the same way.
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_ok:
			ScreenSwitch.finishNormal(context);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
