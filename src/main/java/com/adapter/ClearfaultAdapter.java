/*
 * Shows fault entries as rows of item_clear_fault, each with the system name and the fault event
 * text from a CarHealthBean. The list is kept by reference, so the owner edits it and then calls
 * notifyDataSetChanged.
 */
package com.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.CarHealthBean;
import com.zenmelia.CarMachineClearFault;
import com.zenmelia.R;

import java.util.List;

/**
 * 故障码列表: 系统 + 故障内容
 */
public class ClearfaultAdapter extends BaseAdapter {

	private List<CarHealthBean> list;
	private LayoutInflater mLayoutInflater;

	public ClearfaultAdapter(CarMachineClearFault context, List<CarHealthBean> list) {
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarHealthBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_clear_fault, parent, false);
			holder.tv_system = (TextView) convertView.findViewById(R.id.tv_system);
			holder.tv_event = (TextView) convertView.findViewById(R.id.tv_event);
			// The holder is stored as the tag so that a recycled row in the else branch skips both
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarHealthBean bean = list.get(position);
		holder.tv_system.setText(bean.getSystem());
		holder.tv_event.setText(bean.getEvent());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_system;
		private TextView tv_event;
	}
}
