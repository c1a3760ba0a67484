/*
 * Binds a list of CarModel entries to rows of item_car_model, each showing the model's name and a
 * tick icon chosen from the entry's own selected flag. The list is held by reference, so the
 * caller changes selection on the beans and then notifies the adapter. Inflated rows are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.CarModel;
import com.zenmelia.CarVehicleStyleActivity;
import com.zenmelia.R;

import java.util.ArrayList;

/**
 * 年款选择列表, 选中的年款打勾
 */
public class CarModelAdapter extends BaseAdapter {

	private ArrayList<CarModel> list;
	private LayoutInflater mLayoutInflater;

	public CarModelAdapter(CarVehicleStyleActivity context, ArrayList<CarModel> list) {
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public CarModel getItem(int position) {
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
			convertView = mLayoutInflater.inflate(R.layout.item_car_model, parent, false);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarModel carModel = list.get(position);
		holder.tv_name.setText(carModel.getName());
		// Both branches set the icon because a recycled row may still show the tick of the entry
		// it last displayed.
		if (carModel.isSelected()) {
			holder.iv_selected.setImageResource(R.mipmap.icon_tick_sel);
		} else {
			holder.iv_selected.setImageResource(R.mipmap.icon_tick_nor);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name;
		private ImageView iv_selected;
	}
}
