/*
 * Shows a trip's details: it inflates the layout, reads the serialized MyTrips from the arguments
 * and passes it to TravelDetailModel.init.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseFragment;
import com.bean.MyTrips;
import com.model.TravelDetailModel;
import com.zenmelia.R;

/**
 * 行程详情
 */
public class TravelDetailFragment extends BaseFragment {
	private View view;
	private TravelDetailModel mTravelDetailModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_travel_detail, container, false);
		mTravelDetailModel = new TravelDetailModel(getActivity(), view);
		// 参数由TravelDetailsActivity传入: "MyTrips" 行程, "type" 页面类型
		MyTrips myTrips = null;
		// With no arguments, init is called with null.
		if (getArguments() != null) {
			myTrips = (MyTrips) getArguments().getSerializable("MyTrips");
		}
		mTravelDetailModel.init(myTrips);
		return view;
	}
}
