/*
 * Shows the car's photo and status page by building CarVideoFragmentModel over the inflated
 * layout. The model is refreshed on every resume while a user is logged in, and push messages are
 * forwarded to it.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseApplication;
import com.base.BaseFragment;
import com.model.CarVideoFragmentModel;
import com.utils.LogUtils;
import com.zenmelia.R;

/**
 * 我的爱车 - 视频页: 车机拍照、最新照片和车况信息
 */
public class CarVideoFragment extends BaseFragment {
	private static final String TAG = "CarVideoFragment";
	private View view;
	private CarVideoFragmentModel mCarVideoFragmentModel;

	/**
	 * Stores the bundle as arguments, so the bundle comes back when the system recreates the
	 * fragment.
	 */
	public static CarVideoFragment newInstance(Bundle bundle) {
		CarVideoFragment fragment = new CarVideoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_car_video, container, false);
		// 照片和车况两个子model都在这里绑定各自的控件
		mCarVideoFragmentModel = new CarVideoFragmentModel(getActivity(), view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no logged-in user the model is not refreshed, so nothing is requested.
		if (BaseApplication.user != null) {
			mCarVideoFragmentModel.onResume();
		}
	}

	/**
	 * push消息交给model处理: 005 更新照片, 006 更新车况
	 */
	@Override
	public void accepteBaiDuMessage(String message) {
		super.accepteBaiDuMessage(message);
		LogUtils.v(TAG, "accepteBaiDuMessage = " + message);
		// The null check drops pushes that arrive before the view has been created.
		if (mCarVideoFragmentModel != null && message != null) {
			mCarVideoFragmentModel.acceptePushMessage(message);
		}
	}
}
