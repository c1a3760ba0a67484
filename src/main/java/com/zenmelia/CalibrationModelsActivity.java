/*
 * Loads the brand list from the local database, then builds the views and hands the list to the
 * adapter. Back is the only click handled here, and it closes the screen with finish rather than
 * finishNormal.
 */
package com.zenmelia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.CalibrationMedelAdapter;
import com.base.BaseActivity;
import com.bean.CarBrand;
import com.db.DBhelper;
import com.utils.ScreenSwitch;

import java.util.ArrayList;

/**
 * 标定车型: 选择品牌, 然后在CarVehicleStyleActivity里选择车款和年款
 */
public class CalibrationModelsActivity extends BaseActivity {

	private CalibrationModelsActivity context;
	private ImageView image_back;
	private ListView lv_carbrand;
	private CalibrationMedelAdapter adapter;
	private ArrayList<CarBrand> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibration_models);
		context = this;
		// The order matters: initView passes list to the adapter, so the list must already be
		// loaded.
		initData();
		initView();
	}

	//初始化数据
	private void initData() {
		list = new DBhelper(context).getCarBrandName();//品牌列表
		// A null result becomes an empty list, so the adapter never receives null and the list
		// view simply shows no rows.
		if (list == null) {
			list = new ArrayList<CarBrand>();
		}
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		lv_carbrand = (ListView) findViewById(R.id.lv_carbrand);
		adapter = new CalibrationMedelAdapter(context, list);
		lv_carbrand.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finish(context);
			break;
		default:
			break;
		}
	}
}
