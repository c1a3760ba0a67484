/*
 * Shows the trip list and checks login and car binding on every resume. With no user it sends the
 * app to the login screen; with an unbound user it opens the binding course. Only when both checks
 * pass does it let MyTripsFragmentModel refresh the list.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseApplication;
import com.base.BaseFragment;
import com.model.MyTripsFragmentModel;
import com.utils.ScreenSwitch;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.R;

/**
 * Description:我的行程
 */
public class MyTripsFragment extends BaseFragment {
	private Activity context;
	private View view;
	private MyTripsFragmentModel mMyTripsFragmentModel;

	/**
	 * 返回一个MyTripsFragment对象
	 */
	public static MyTripsFragment newInstance(Bundle bundle) {
		MyTripsFragment fragment = new MyTripsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is kept for onResume. The field stays null until the view has been created.
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_my_trips_list, container, false);
		mMyTripsFragmentModel = new MyTripsFragmentModel(context, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (BaseApplication.user != null) {
			// 未绑定(null 或 "null")先去绑定
			if (BaseApplication.user.isBinding() == null || "null".equals(BaseApplication.user.isBinding())) {
				// The return skips the model refresh, so no trips are loaded for an unbound
				// account.
				ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
				return;
			}
			mMyTripsFragmentModel.onResume();
		} else {
			// The login screen opens with CLEAR_TOP and a fade transition. Then the other
			// activities and this fragment's own activity are finished.
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			BaseApplication.finishAll(LoginActivity.class);
			ScreenSwitch.finishNormal(context);
		}
	}
}
