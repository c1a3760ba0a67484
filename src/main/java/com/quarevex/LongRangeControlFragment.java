/*
 * Hosts three child fragments, door and window, light, and center, in a ViewPager with one text
 * tab per page. onCreateView rebuilds the page list first and then wires the tabs and the pager,
 * so the adapter sees the filled list. Tapping a tab moves the pager. A page selection, by swipe
 * or by tap, recolors the tabs and shows only the selected tab's marker view. isSee is true from
 * onResume until onStop or onDestroy, and onDetach clears the Fragment's private child manager
 * through reflection.
 */
package com.quarevex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adapter.ViewPagerFragementAdapter;
import com.base.BaseFragment;
import com.zenmelia.R;
import com.utils.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LongRangeControlFragment extends BaseFragment {

	private FragmentActivity context;
	private TextView tv_door_window,tv_door_window_bg,tv_light,tv_light_bg,tv_center,tv_center_bg;
	private ViewPager viewpager;
	private ViewPagerFragementAdapter adapter;
	private LayoutInflater inflater;
	private View view;
	private ControlDoorWindowFragment controlDoorWindowFragment;
	private ControlLightFragment controlLightFragment;
	private ControlCenterFragment controlCenterFragment;
	/**
	 * Its order sets the page index: 0 is door and window, 1 is light, 2 is center. onClick and
	 * onPageSelected rely on the same numbering.
	 */
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	private boolean isSee;

	public static LongRangeControlFragment newInstance(Bundle bundle) {
		LongRangeControlFragment f=new LongRangeControlFragment();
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
		view = inflater.inflate(R.layout.fragment_control, container,false);
		// The list is a field that outlives the view, so it is emptied before each rebuild;
		// without this a second onCreateView would give six pages.
		fragmentsList.clear();
		initFragment();
		initView();
		return view;
	}

	// 模块初始化
	private void initView() {
		tv_door_window = (TextView) view.findViewById(R.id.tv_door_window);
		// Passing this works because the fragment acts as the click listener through BaseFragment;
		// onClick below maps each tab to its page.
		tv_door_window.setOnClickListener(this);
		tv_door_window_bg = (TextView) view.findViewById(R.id.tv_door_window_bg);
		
		tv_light = (TextView) view.findViewById(R.id.tv_light);
		tv_light.setOnClickListener(this);
		tv_light_bg = (TextView) view.findViewById(R.id.tv_light_bg);
		
		tv_center = (TextView) view.findViewById(R.id.tv_center);
		tv_center.setOnClickListener(this);
		tv_center_bg = (TextView) view.findViewById(R.id.tv_center_bg);
		
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		// Uses the child fragment manager so the pages are nested in this fragment. It takes the
		// list itself, which initFragment filled just before initView ran.
		adapter = new ViewPagerFragementAdapter(getChildFragmentManager(), fragmentsList);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Tools.Log("viewpager", "arg0="+arg0+",arg1="+arg1+",arg2="+arg2);
			}

			@Override
			public void onPageSelected(int arg0) {
				// Example: swiping to page 1 makes the light tab #6cd2d0 with its marker VISIBLE,
				// and the other two tabs #9b9b9b with markers INVISIBLE. INVISIBLE keeps the
				// markers' space, so the tabs do not shift. Until a page is selected, the code
				// sets no tab colors.
				switch (arg0) {
				case 0:
					tv_door_window.setTextColor(Color.parseColor("#6cd2d0"));
					tv_door_window_bg.setVisibility(View.VISIBLE);
					
					tv_light.setTextColor(Color.parseColor("#9b9b9b"));
					tv_light_bg.setVisibility(View.INVISIBLE);
					
					tv_center.setTextColor(Color.parseColor("#9b9b9b"));
					tv_center_bg.setVisibility(View.INVISIBLE);
					break;
				case 1:		
					tv_door_window.setTextColor(Color.parseColor("#9b9b9b"));
					tv_door_window_bg.setVisibility(View.INVISIBLE);
					
					tv_light.setTextColor(Color.parseColor("#6cd2d0"));
					tv_light_bg.setVisibility(View.VISIBLE);
					
					tv_center.setTextColor(Color.parseColor("#9b9b9b"));
					tv_center_bg.setVisibility(View.INVISIBLE);
					break;
				case 2:					
					tv_door_window.setTextColor(Color.parseColor("#9b9b9b"));
					tv_door_window_bg.setVisibility(View.INVISIBLE);
					
					tv_light.setTextColor(Color.parseColor("#9b9b9b"));
					tv_light_bg.setVisibility(View.INVISIBLE);
					
					tv_center.setTextColor(Color.parseColor("#6cd2d0"));
					tv_center_bg.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});	
	}
	
	private void initFragment(){
		controlDoorWindowFragment = ControlDoorWindowFragment.newInstance(null);
		controlLightFragment = ControlLightFragment.newInstance(null);
		controlCenterFragment = ControlCenterFragment.newInstance(null);
		fragmentsList.add(controlDoorWindowFragment);
		fragmentsList.add(controlLightFragment);
		fragmentsList.add(controlCenterFragment);
	}
	
	@Override
	public void onDestroy() {
		isSee=false;
		super.onDestroy();
		Tools.Log("结束onDestroy=" + getClass().getName());
	}

	@Override
	public void onStop() {
		isSee = false;
		Tools.Log("结束onStop=" + getClass().getName());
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
			// Sets the support Fragment's private mChildFragmentManager field to null after
			// detach. If the library has no such field or denies access, the error is rethrown as
			// a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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
		// Only moves the pager; the tab colors change in onPageSelected, which the pager calls
		// when the page changes.
		switch (v.getId()) {
		case R.id.tv_door_window:
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_light:
			viewpager.setCurrentItem(1);
			break;
		case R.id.tv_center:
			viewpager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

}
