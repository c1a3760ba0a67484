/*
 * Shows a list of start–end name pairs and highlights one row, the one whose index is in selected.
 * The caller swaps in a new list and selection through refrushData, which triggers a rebind.
 * getView then compares each position with selected to pick the highlight or the plain colours.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.DriveHabitsBean;
import com.zenmelia.R;

import java.util.List;

public class DriveHabitesAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<DriveHabitsBean> list;

	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until
	 * refrushData sets another value.
	 */
	private int selected = 0;
	public DriveHabitesAdapter(Context context, List<DriveHabitsBean> _list) {
		this.context = context;
		mLayoutInflater =LayoutInflater.from(context);
		list = _list;
		
	}

	public int getCount() {
		return list.size();
	}

	public DriveHabitsBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder;
		// Inflates the row once and caches its three views in a holder stored as the view's tag,
		// so recycled rows skip the lookups.
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.drive_habits_item, parent, false);
			viewHolder.tv_start = (TextView) convertView
					.findViewById(R.id.tv_start);
			viewHolder.tv_end = (TextView) convertView
					.findViewById(R.id.tv_end);
			viewHolder.linear = (LinearLayout) convertView
					.findViewById(R.id.linear);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		
		// Both branches set every colour because a recycled row may still carry the highlight from
		// the row it showed before.
		if(selected==position){
			viewHolder.linear.setBackgroundColor(Color.parseColor("#6cd2d0"));
			viewHolder.tv_start.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.tv_end.setTextColor(Color.parseColor("#ffffff"));
		}else{
			viewHolder.linear.setBackgroundColor(Color.parseColor("#1c1e1f"));
			viewHolder.tv_start.setTextColor(Color.parseColor("#6e6e6e"));
			viewHolder.tv_end.setTextColor(Color.parseColor("#6e6e6e"));
		}

		DriveHabitsBean bean = list.get(position);
		viewHolder.tv_start
		.setText(bean.getStartName());
		viewHolder.tv_end.setText(bean.getEndName());
		
		return convertView;
	}
	
	/**
	 * Keeps the caller's list reference as given, so changes the caller makes to that list show up
	 * on the next rebind.
	 */
	public void refrushData(List<DriveHabitsBean> listAddress, int _selected) {
		this.list = listAddress;
		selected = _selected;
		this.notifyDataSetChanged();
	}
	
	public int getSelected(){
		return selected;
	}

	private class MyGridViewHolder {
		public TextView tv_end;
		public TextView tv_start;
		public LinearLayout linear;

	}

}
