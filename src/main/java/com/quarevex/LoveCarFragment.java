/*
 * Hosts two child fragments, car video and car test, in a ViewPager with a text tab for each.
 * onCreateView rebuilds the page list before wiring the tabs and the pager. Tab taps move the
 * pager, and the page change listener recolors the tabs and toggles their marker views. isSee is
 * true from onResume until onStop or onDestroy, and onDetach clears the Fragment's private child
 * manager through reflection. slideview gives a given TextView a short horizontal slide.
 */
package com.quarevex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.adapter.ViewPagerFragementAdapter;
import com.base.BaseFragment;
import com.zenmelia.R;
import com.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LoveCarFragment extends BaseFragment {

	private static final String TAG = "LoveCarFragment";
	private Activity mActivity;
	/**
	 * Index 0 is the video page and index 1 the test page; onClick and onPageSelected use the same
	 * order.
	 */
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	private View view;
	private ViewPager viewpager;
	private TextView tv_test,tv_test_bg,tv_video,tv_video_bg;
	private ViewPagerFragementAdapter adapter;
	private CarVideoFragment carVideoFragment;
	private CarTestFragment carTestFragment;
	private boolean isSee;

	public LoveCarFragment() {

	}

	/**
	 * 获取该Fragment对象
	 * 
	 * @return
	 */
	public static LoveCarFragment newInstance(Bundle bundle) {
		LoveCarFragment f = new LoveCarFragment();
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
		mActivity = getActivity();
		view = inflater.inflate(R.layout.fragment_car, container, false);
		// Emptied before initFragment adds the two pages, so rebuilding the view keeps the count
		// at two instead of four.
		fragmentsList.clear();
		initFragment();
		initView();
		return view;
	}

	private void initFragment() {
		carVideoFragment = CarVideoFragment.newInstance(null);
		carTestFragment = CarTestFragment.newInstance(null);
		fragmentsList.add(carVideoFragment);
		fragmentsList.add(carTestFragment);
	}

	private void initView() {
		tv_test = (TextView) view.findViewById(R.id.tv_test);
		tv_test_bg = (TextView) view.findViewById(R.id.tv_test_bg);
		tv_video = (TextView) view.findViewById(R.id.tv_video);
		tv_video_bg = (TextView) view.findViewById(R.id.tv_video_bg);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		// 获取子Fragment的时候，要用getChildFragmentManager()，而不是getFragmentManager()
		adapter = new ViewPagerFragementAdapter(getChildFragmentManager(),fragmentsList);
		viewpager.setAdapter(adapter);
		// Both tabs route to onClick below, with this fragment as the listener.
		tv_video.setOnClickListener(this);
		tv_test.setOnClickListener(this);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				LogUtils.v(TAG, "viewpager arg0=" + arg0 + ",arg1=" + arg1
						+ ",arg2=" + arg2);
			}

			@Override
			public void onPageSelected(int arg0) {
				// Any index but 0 is treated as the test page; with two pages that means index 1.
				// Page 0 gives the video tab #6cd2d0 with a VISIBLE marker and the test tab
				// #9b9b9b with an INVISIBLE one.
				if (arg0 == 0) {
					tv_test.setTextColor(Color.parseColor("#9b9b9b"));
					tv_test_bg.setVisibility(View.INVISIBLE);

					tv_video.setTextColor(Color.parseColor("#6cd2d0"));
					tv_video_bg.setVisibility(View.VISIBLE);
				} else {
					tv_test.setTextColor(Color.parseColor("#6cd2d0"));
					tv_test_bg.setVisibility(View.VISIBLE);

					tv_video.setTextColor(Color.parseColor("#9b9b9b"));
					tv_video_bg.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		isSee=false;
		super.onDestroy();
		LogUtils.v(TAG, "结束onDestroy=" + getClass().getName());
	}

	@Override
	public void onStop() {
		isSee = false;
		LogUtils.v(TAG, "结束onStop=" + getClass().getName());
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		isSee=true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 参数是固定写法
		try {
			// Nulls the private mChildFragmentManager of the support Fragment after detach. A
			// missing field or denied access is rethrown as a RuntimeException.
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
		// Only moves the pager; the recoloring happens in onPageSelected once the page changes.
		switch (v.getId()) {
		case R.id.tv_video:
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_test:
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Slides tv horizontally from fromX to toX over 100 ms. The overshoot goes past toX before
	 * settling. The Y deltas are 0, so the view stays where layout put it vertically.
	 */
	public void slideview(final TextView tv, float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX,
				0, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(100);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaches the finished animation. Since fillAfter is not set and
				// TranslateAnimation only shifts drawing, tv is then drawn back at its layout
				// position, not at toX.
				tv.clearAnimation();
			}
		});
		tv.startAnimation(animation);// 开始动画
	}
}
