/*
 * Shows a driving-habits summary for one DriveHabitsBean passed in the launching Intent under
 * "bean". onCreate reads the bean, fills the header text views from its getters and hands it to
 * the MySurfaceView. Each of the five category callbacks of that view reopens
 * MybabitsDetaileAvtivity with the same bean and a "tag" from 0 to 4 that selects the category.
 * When the extra is null the screen finishes before any view is looked up.
 */
package com.zenmelia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.bean.DriveHabitsBean;
import com.utils.ScreenSwitch;
import com.view.MySurfaceView;

/**
 * 我的习惯
 */
public class MyHabitsActivity extends BaseActivity {

	private ImageView image_back;
	private MyHabitsActivity context;
	private TextView tv_mileage, tv_time, tv_dangerous, tv_mean_speed, tv_hight_speed, tv_oil;
	private MySurfaceView surface;
	private DriveHabitsBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_habits);
		context = this;

		// getExtras() must be non-null here: an Intent launched with no extras throws before the
		// null check on the bean is reached.
		bean = (DriveHabitsBean) getIntent().getExtras().getSerializable("bean");
		if (null == bean) {
			finish();
		} else {
			// initView must run before initTopData, because initTopData writes into the text views
			// that initView looks up.
			initView();
			initTopData(bean);
		}
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		surface = (MySurfaceView) findViewById(R.id.surface);
		// The five callbacks differ only in the tag they send. Tags 0, 1, 2, 3 and 4 must stay in
		// step with the detail page's switch, which reads prediction, safety, civilization,
		// control and escort car for those tags.
		surface.drawSM(context, bean, 10, 60, true, new MySurfaceView.OnTextClickListener() {

			@Override
			public void onPrediction(DriveHabitsBean bean) {
				Intent intent = new Intent(context, MybabitsDetaileAvtivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("tag", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onSafety(DriveHabitsBean bean) {
				Intent intent = new Intent(context, MybabitsDetaileAvtivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("tag", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onCivilization(DriveHabitsBean bean) {
				Intent intent = new Intent(context, MybabitsDetaileAvtivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("tag", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onControl(DriveHabitsBean bean) {
				Intent intent = new Intent(context, MybabitsDetaileAvtivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("tag", 3);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onEscortcar(DriveHabitsBean bean) {
				Intent intent = new Intent(context, MybabitsDetaileAvtivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("tag", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		tv_time = (TextView) findViewById(R.id.car_ico);
		tv_dangerous = (TextView) findViewById(R.id.tv_dangerous);
		tv_mean_speed = (TextView) findViewById(R.id.tv_mean_speed);
		tv_hight_speed = (TextView) findViewById(R.id.tv_hight_speed);
		tv_oil = (TextView) findViewById(R.id.tv_oil);
	}

	private void initTopData(DriveHabitsBean bean) {
		tv_mileage.setText(bean.getTotaleDistance());
		tv_time.setText(bean.getTotaleTime());
		tv_dangerous.setText(bean.getDangerous());
		tv_mean_speed.setText(bean.getMeanSpeed());
		tv_hight_speed.setText(bean.getHightSpeed());
		tv_oil.setText(bean.getMeanOil());
	}

	/**
	 * Only the back image is handled, and it leaves through ScreenSwitch.finishNormal.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				ScreenSwitch.finishNormal(context);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// context is assigned only in onCreate, so this block runs at most once per instance, and
		// clearing it drops the activity's reference to itself.
		if (null != context) {

			finish();
			context = null;
		}
	}

}
