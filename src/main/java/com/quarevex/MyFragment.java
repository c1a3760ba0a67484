/*
 * Hosts two tabs, trips and driving habits, by swapping the matching child fragment into the
 * R.id.linear container and recoloring the tab headers. Tapping a tab header calls changeTab,
 * which gets the fragment from getFragToUse and replaces the container's content; the trips tab is
 * shown each time the view is built. Fragments are created lazily and kept in fields, and the
 * child manager is searched by tag first, so a tab's fragment is reused rather than rebuilt.
 */
package com.quarevex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.ViewPagerFragementAdapter;
import com.base.BaseFragment;
import com.zenmelia.R;
import com.utils.LogUtils;
import com.utils.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {

	private static final String TAG="MyFragment";
	
	private FragmentActivity context;

	private View view;

	private LayoutInflater inflater;
	
	private LinearLayout linear,linear_trips,linear_habits;
	
	private TextView tv_trips,tv_trips_bg,tv_driving_habits,tv_driving_habits_bg;
	
	private MyTripsFragment myTripsFragment;
	private MyDrivingHabitsFragment myDrivingHabitsFragment;

	private List<Fragment> fragmentsList=new ArrayList<Fragment>();
	
	private ViewPagerFragementAdapter adapter;
	
	private ViewPager viewpager;
	
	public static MyFragment newInstance(Bundle bundle) {
		MyFragment f = new MyFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_my, container, false);
		
		fragmentsList.clear();
		
		initView();
		
		// Every newly created view starts on the trips tab.
		changeTab(0);
		
		return view;
	}
	
	private void changeTab(int tabHostIndex) {
		// Each switch puts the fragment in the container under tag "0" or "1" and adds the
		// transaction to the child back stack, so getFragToUse can find it later by that tag.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		Fragment frag = getFragToUse(tabHostIndex);
		ft.replace(R.id.linear, frag, "" + tabHostIndex);
		ft.addToBackStack(null);
		ft.commit();
		
		// The selected tab gets the highlight color and a visible underline; the other is greyed,
		// and its underline is set to INVISIBLE, which keeps its layout space.
		if (tabHostIndex==0) {
			tv_trips.setTextColor(Color.parseColor("#6cd2d0"));
			tv_trips_bg.setVisibility(View.VISIBLE);
			tv_driving_habits.setTextColor(Color.parseColor("#9b9b9b"));
			tv_driving_habits_bg.setVisibility(View.INVISIBLE);
		}else {
			tv_trips.setTextColor(Color.parseColor("#9b9b9b"));
			tv_trips_bg.setVisibility(View.INVISIBLE);
			tv_driving_habits.setTextColor(Color.parseColor("#6cd2d0"));
			tv_driving_habits_bg.setVisibility(View.VISIBLE);
		}
	}
	
	private Fragment getFragToUse(int pos) {
		// Example: the first call for position 1 finds no tag "1" and no cached field, so it
		// creates the habits fragment and keeps it; later calls return the same instance.
		Fragment frag = getChildFragmentManager().findFragmentByTag(pos + "");
		// 若没有找到继续使用之前的逻辑；否则使用之前的fragment
		if (frag == null) {
			// Any index other than 0 or 1 leaves frag null.
			switch (pos) {
			case 0:
				if (myTripsFragment == null)
					myTripsFragment = MyTripsFragment.newInstance(null);
				frag = myTripsFragment;
				break;
			case 1:
				if (myDrivingHabitsFragment == null)
					myDrivingHabitsFragment = MyDrivingHabitsFragment.newInstance(null);
				frag = myDrivingHabitsFragment;
				break;
			}
		}

		return frag;
	}

	
	private void initFragment() {
		
		myTripsFragment = MyTripsFragment.newInstance(null);
		myDrivingHabitsFragment= MyDrivingHabitsFragment.newInstance(null);

		fragmentsList.add(myTripsFragment);
		fragmentsList.add(myDrivingHabitsFragment);

	}
	
	private void initView() {
		
		linear = (LinearLayout) view.findViewById(R.id.linear);
		
		linear_trips = (LinearLayout) view.findViewById(R.id.linear_trips);
		tv_trips=(TextView) view.findViewById(R.id.tv_trips);
		linear_trips.setOnClickListener(this);
		tv_trips_bg=(TextView) view.findViewById(R.id.tv_trips_bg);
		linear_habits = (LinearLayout) view.findViewById(R.id.linear_habits);
		tv_driving_habits=(TextView) view.findViewById(R.id.tv_driving_habits);
		linear_habits.setOnClickListener(this);
		tv_driving_habits_bg=(TextView) view.findViewById(R.id.tv_driving_habits_bg);
		
	}
	
	/**
	 * Set true in onResume and false in onStop and onDestroy.
	 */
	private boolean isSee;
	@Override
	public void onDestroy() {
		isSee = false;
		super.onDestroy();
		LogUtils.v(TAG,"结束onDestroy=" + this.getClass().getName());
	}

	@Override
	public void onStop() {
		isSee = false;
		Tools.Log("结束onStop=" + this.getClass().getName());
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		isSee = true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private mChildFragmentManager field to null after detach,
		// the same as in the habits fragment; a missing field or denied access ends in a
		// RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_trips:
			changeTab(0);
			break;
		case R.id.linear_habits:
			changeTab(1);
			break;
		}
		// After any tab switch, the click is also passed to BaseFragment's onClick.
		super.onClick(v);
	}
	
}
