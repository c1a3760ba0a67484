/*
 * Hosts a HealthHistoryFragment inside fragment_container, and all of the screen's content comes
 * from that fragment.
 */
package com.zenmelia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.base.BaseActivity;
import com.quarevex.HealthHistoryFragment;

/**
 * 健康历史
 * 
 *
 */
public class HealthHistoryActivity extends BaseActivity {

	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_history);
		setFragment();
	}

	private void setFragment() {
		HealthHistoryFragment healthHistoryFragment = new HealthHistoryFragment();
		// One transaction adds the fragment under the tag "HealthHistoryFragment" and shows it;
		// commit schedules the change rather than running it at once, so the fragment appears
		// after onCreate returns.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.add(R.id.fragment_container, healthHistoryFragment,
				"HealthHistoryFragment");// 添加Fragment
		ft.show(healthHistoryFragment);// 显示此Fragment

		ft.commit();// 处理Fragment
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
