/*
 * Shows the health-check history: the model is created and initialised when the view is inflated,
 * then asked to reload each time the fragment resumes.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseFragment;
import com.model.HealthHistoryFragmentModel;
import com.zenmelia.R;

/**
 * 体检历史
 */
public class HealthHistoryFragment extends BaseFragment {
	private View view;
	private HealthHistoryFragmentModel mHealthHistoryFragmentModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_health_history, container, false);
		mHealthHistoryFragmentModel = new HealthHistoryFragmentModel(getActivity(), view);
		// init runs once per created view, before the first onResume refresh.
		mHealthHistoryFragmentModel.init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次显示都从第一页重新请求
		mHealthHistoryFragmentModel.onResume();
	}
}
