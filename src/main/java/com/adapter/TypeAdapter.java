/*
 * Shows each string of a fixed array as one row of item_type_adapter. The row's TextView is cached
 * in the view tag so recycled rows skip findViewById. The array is held by reference, and its
 * length is the row count.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmelia.R;

/**
 * 地点类型列表(公司、家、商场...)
 */
public class TypeAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private String[] types;

	public TypeAdapter(Context context, String[] types) {
		mLayoutInflater = LayoutInflater.from(context);
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public String getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_type;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_type_adapter, parent, false);
			tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(tv_type);
		} else {
			tv_type = (TextView) convertView.getTag();
		}
		// The text is set on every call, for new and recycled rows alike, so a reused row never
		// keeps an earlier type.
		tv_type.setText(types[position]);
		return convertView;
	}
}
