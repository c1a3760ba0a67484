/*
 * Lists candidate places for setting an address, numbering each title and giving one selected row
 * a distinct background colour. refrushData sets the list and the selected index together and then
 * redraws, and getSelected reports that index.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.PoiBean;
import com.zenmelia.R;

import java.util.List;

public class SetAddressAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<PoiBean> list;
	/**
	 * Starts at 0, so the first row is highlighted before any refresh; an index outside the list
	 * highlights no row.
	 */
	private int selected = 0;

	public int getSelected() {
		return selected;
	}

	private Context context;

	public SetAddressAdapter(Context context, List<PoiBean> _list) {
		super();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		list = _list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PoiBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.set_address_item, parent, false);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			viewHolder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
			viewHolder.image_selected = (ImageView) convertView.findViewById(R.id.image_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		PoiBean poiItem = list.get(position);
		// Both branches set the colour because a recycled row may still carry the highlight of
		// another position.
		if (selected == position) {
			viewHolder.linear.setBackgroundColor(Color.parseColor("#6cd2d0"));
		} else {
			viewHolder.linear.setBackgroundColor(Color.parseColor("#cc1b1b1b"));
		}
		String address = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
		// The 1-based position is put before the title with no separator: position 0 with the
		// title "Park" shows "1Park".
		viewHolder.tv_title.setText((position + 1) + poiItem.getTitle());
		viewHolder.tv_snippet.setText(address);
		return convertView;
	}

	private class MyViewHolder {
		public TextView tv_title, tv_snippet;
		public LinearLayout linear;
		public ImageView image_selected;
	}

	/**
	 * The index is not checked against the list; the highlight moves to it when the rows are bound
	 * again.
	 */
	public void refrushData(List<PoiBean> listAddress, int index) {
		selected = index;
		list = listAddress;
		notifyDataSetChanged();
	}

}
