/*
 * Holds menu entries as strings and shows each one in the tv_video TextView of sliding_menu_item.
 * addData copies the given items into the adapter's own list, so later changes to the caller's
 * list appear only after addData is called again.
 */
package com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmelia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧拉菜单的菜单项, 点击时按tv_video的文字判断是哪一项
 */
public class SlidingMenuAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<String> list = new ArrayList<String>();

	public SlidingMenuAdapter(Activity activity) {
		mLayoutInflater = LayoutInflater.from(activity);
	}

	public void addData(List<String> data) {
		list.clear();
		// A null argument leaves the menu empty, and the view still refreshes.
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_video;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.sliding_menu_item, parent, false);
			tv_video = (TextView) convertView.findViewById(R.id.tv_video);
			// The tag holds the TextView itself, since it is the only view each row needs.
			convertView.setTag(tv_video);
		} else {
			tv_video = (TextView) convertView.getTag();
		}
		tv_video.setText(list.get(position));
		return convertView;
	}
}
