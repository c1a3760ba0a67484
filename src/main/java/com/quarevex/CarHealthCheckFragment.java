/*
 * Inflates the health-check layout and hands the view and a start bundle to
 * CarHealthCheckFragmentModel, which does the actual work. Push messages that reach this fragment
 * are forwarded to the same model.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseFragment;
import com.model.CarHealthCheckFragmentModel;
import com.utils.LogUtils;
import com.zenmelia.R;

/**
 * 车辆体检: 没有体检id时发起新的体检, 有体检id("check_id")时显示那次体检的结果
 */
public class CarHealthCheckFragment extends BaseFragment {
	private static final String TAG = "CarHealthCheckFragment";
	private View view;
	private CarHealthCheckFragmentModel mCarHealthCheckFragmentModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_car_health_check, container, false);
		// 体检历史的条目把check_id放在intent的extras里, extras就是这里的arguments
		Bundle bundle = getArguments();
		// Falls back to the saved state when no arguments were set, so the model receives null
		// when both are absent.
		if (bundle == null) {
			bundle = savedInstanceState;
		}
		mCarHealthCheckFragmentModel = new CarHealthCheckFragmentModel(getActivity(), view, bundle);
		// init must follow construction. The model is kept in a field so that later push messages
		// can reach it.
		mCarHealthCheckFragmentModel.init();
		return view;
	}

	/**
	 * 体检结果(push 004)交给model处理
	 */
	@Override
	public void accepteBaiDuMessage(String message) {
		super.accepteBaiDuMessage(message);
		LogUtils.v(TAG, "accepteBaiDuMessage = " + message);
		// Messages that arrive before onCreateView are dropped, because the model does not exist
		// yet.
		if (mCarHealthCheckFragmentModel != null && message != null) {
			mCarHealthCheckFragmentModel.accepteBaiDuMessage(message);
		}
	}
}
