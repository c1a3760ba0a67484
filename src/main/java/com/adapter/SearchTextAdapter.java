/*
 * Fills a fixed four-cell grid with saved favourite addresses, followed by "add" tiles for the
 * cells the list does not cover. Each favourite shows a name, an address and a type label with a
 * matching icon. The edit, open and add actions get click listeners that only show a short toast.
 * refrushData swaps the list and redraws, and the count, item and view-type methods all compare
 * the position with the current list size.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.FavoriteAddress;
import com.zenmelia.R;
import com.utils.Tools;
import com.view.FixedRatioRelativeLayout;

import java.util.List;

public class SearchTextAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<FavoriteAddress> list;
	private Context context;

	public SearchTextAdapter(Context context, List<FavoriteAddress> _list) {
		super();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		list = _list;
	}

	/**
	 * The count ignores the list size: with one favourite, cells 1 to 3 become add tiles, and with
	 * more than four favourites only the first four appear.
	 */
	@Override
	public int getCount() {
		//固定为4个
		return 4;
	}

	@Override
	public FavoriteAddress getItem(int position) {
		// Add tiles have no item, so they get null.
		return list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 is a favourite cell and 1 an add tile; the two view types stop a recycled add tile
		// from being reused for a favourite.
		return list.size() > position ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder;
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				viewHolder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.favorite_address_item, parent, false);
				viewHolder.layout = (FixedRatioRelativeLayout) convertView.findViewById(R.id.layout);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);
				viewHolder.type = (TextView) convertView.findViewById(R.id.type);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.editor = (ImageView) convertView.findViewById(R.id.editor);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.favorite_address_add, parent, false);
				viewHolder.layout = (FixedRatioRelativeLayout) convertView.findViewById(R.id.layout);
				viewHolder.add = (ImageView) convertView.findViewById(R.id.add);
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		if (getItemViewType(position) == 0) {
			FavoriteAddress address = list.get(position);
			viewHolder.name.setText(address.getName());
			viewHolder.address.setText(address.getAddress());
			// Codes 0, 1 and 2 map to company, home and shopping mall; any other code sets neither
			// the label nor the icon, leaving whatever the layout or a recycled cell already
			// shows.
			switch (address.getType()) {
			case 0:
				viewHolder.type.setText("公司");
				viewHolder.icon.setImageResource(R.mipmap.icon_company);
				break;
			case 1:
				viewHolder.type.setText("家");
				viewHolder.icon.setImageResource(R.mipmap.icon_house);
				break;
			case 2:
				viewHolder.type.setText("商场");
				viewHolder.icon.setImageResource(R.mipmap.icon_market);
				break;

			default:
				break;
			}
			// Listeners are reattached on every bind, each replacing the one the recycled view
			// held before.
			viewHolder.editor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.ShowToastTemporary(context, "编辑");
				}
			});
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.ShowToastTemporary(context, "跳转");
				}
			});
		} else {
			viewHolder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.ShowToastTemporary(context, "添加");
				}
			});

		}
		return convertView;
	}

	private class MyGridViewHolder {
		public TextView name, address, type;
		public ImageView icon, editor, add;
		public FixedRatioRelativeLayout layout;
	}

	/**
	 * Replaces the backing list by reference; the grid still shows four cells whatever the list's
	 * size.
	 */
	public void refrushData(List<FavoriteAddress> listAddress) {
		list = listAddress;
		notifyDataSetChanged();
	}

}
