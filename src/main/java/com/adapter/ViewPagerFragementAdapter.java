/*
 * Gives a ViewPager one page per fragment in the given list, kept by reference, in list order. The
 * page count is read from the list's size on every call.
 */
package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器, 页面顺序就是列表顺序
 */
public class ViewPagerFragementAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentsList;

	public ViewPagerFragementAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
