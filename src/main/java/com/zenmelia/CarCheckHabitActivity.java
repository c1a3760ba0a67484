/*
 * Shows two entries, vehicle self-check and driving habits, each wired to this activity's click
 * handler. Clicking either one only shows a short toast naming it. onDestroy clears the self
 * reference.
 */
package com.zenmelia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.utils.Tools;

/**
 * 车辆自检和驾车习惯
 */
public class CarCheckHabitActivity extends BaseActivity {

	private CarCheckHabitActivity context;
	private TextView car0;
	private TextView car1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_check_habit);
		context = this;
		initView();
	}

	private void initView() {
		car0 = (TextView) findViewById(R.id.car0);// 车辆自检
		car0.setOnClickListener(this);
		car1 = (TextView) findViewById(R.id.car1);// 驾车习惯
		car1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handler runs first for every click, then the id picks which toast
		// appears; other ids do nothing.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.car0:// 车辆自检
			Tools.ShowToastTemporary(context, "车辆自检");
			break;
		case R.id.car1:// 驾车习惯
			Tools.ShowToastTemporary(context, "驾车习惯");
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
