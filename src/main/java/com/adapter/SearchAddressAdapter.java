/*
 * Lists place search results, each with a type icon, a title and a city/district/snippet address,
 * and can add a footer row that deletes the saved search history. refrushData swaps the list and
 * sets whether the footer is shown. getCount, getItem and getItemViewType all treat the position
 * equal to the list size as that footer. Two view types keep ListView from handing a footer view
 * to a result row or the reverse, so each holder only needs the views of its own layout.
 */
package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.Constants;
import com.bean.PoiBean;
import com.zenmelia.R;
import com.utils.Tools;

import java.io.File;
import java.util.List;

public class SearchAddressAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<PoiBean> list;
	private Context context;
	/**
	 * Substrings looked for in a result's type description to choose its icon.
	 */
	private final String TYP_METRO = "地铁";
	private final String TYP_BUS = "公交";
	private final String TYP_SCHOOL = "学校";
	private final String TYP_COMMUNITY = "小区";
	private final String TYP_HOSPITAL = "医院";
	private final String TYP_HOTEL = "酒店";
	private final String TYP_SHOP = "商店";
	private final String TYP_COMPANY = "公司";
	private final String TYP_GOV = "政府";
	private final String TYP_AREA = "地名";
	private final String TYP_PARK = "停车场";

	public SearchAddressAdapter(Context context,List<PoiBean> _list) {
		super();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		// Keeps the caller's list object itself, so the footer's clear later empties the caller's
		// list too.
		list = _list;
	}

	@Override
	public int getCount() {
		// With history on, one extra row is counted: three saved places give a count of 4, and
		// position 3 is the footer.
		return isHistory ? list.size()+1 : list.size();
	}

	@Override
	public PoiBean getItem(int position) {
		// Returns null for the footer position.
		return position < list.size() ? list.get(position) : null;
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
		// 0 marks a result row and 1 the footer; getView relies on this to pick both the layout
		// and what to bind.
		return position < list.size() ? 0 : 1;
	}

	private boolean isHistory = false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			if (getItemViewType(position) == 1) {
				viewHolder = new MyViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.search_footer, parent, false);
				viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = new MyViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.search_address, parent, false);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.img_video);
				viewHolder.addressName = (TextView) convertView.findViewById(R.id.addressName);
				viewHolder.addressType = (TextView) convertView.findViewById(R.id.addressType);
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		if (getItemViewType(position) == 0) {
			PoiBean poiItem = list.get(position);
			// Writes every field of the bound result to the log each time the row is shown.
			Tools.Log(",AdName=" + poiItem.getAdName() + ",CityName=" + poiItem.getCityName() + ",Direction=" + poiItem.getDirection() + ",PoiId=" + poiItem.getPoiId() + ",Title=" + poiItem.getTitle() + ",Snippet=" + poiItem.getSnippet() + ",Latitude=" + poiItem.getLatitude() + ",Longitud=" + poiItem.getLongitude() + ",TypeDes()=" + poiItem.getTypeDes());
			// 地铁、公交车、小区、地名、学校、医院、酒店、商店、公司、政府、停车场、
			String typeDes = poiItem.getTypeDes();

			// The checks run in order and the first match wins. If nothing matches, or typeDes is
			// empty, the row shows the default icon, not whatever a recycled row last showed.
			viewHolder.image.setImageResource(R.mipmap.type_address);
			if (!TextUtils.isEmpty(typeDes)) {
				// For example, a type description holding both 地铁 and 小区 gets the address icon,
				// because the metro test comes first.
				if (typeDes.contains(TYP_METRO)) {
					viewHolder.image.setImageResource(R.mipmap.type_address);
				} else if (typeDes.contains(TYP_BUS)) {
					viewHolder.image.setImageResource(R.mipmap.type_address);
				} else if (typeDes.contains(TYP_COMMUNITY)) {// 小区
					viewHolder.image.setImageResource(R.mipmap.type_search);
				} else if (typeDes.contains(TYP_AREA)) {
					viewHolder.image.setImageResource(R.mipmap.type_search);
				} else if (typeDes.contains(TYP_SCHOOL)) {
					viewHolder.image.setImageResource(R.mipmap.type_search);
				} else if (typeDes.contains(TYP_HOSPITAL)) {
					viewHolder.image.setImageResource(R.mipmap.type_address);
				} else if (typeDes.contains(TYP_HOTEL)) {
					viewHolder.image.setImageResource(R.mipmap.type_address);
				} else if (typeDes.contains(TYP_SHOP)) {
					viewHolder.image.setImageResource(R.mipmap.type_address);
				} else if (typeDes.contains(TYP_COMPANY)) {
					viewHolder.image.setImageResource(R.mipmap.type_search);
				} else if (typeDes.contains(TYP_GOV)) {
					viewHolder.image.setImageResource(R.mipmap.type_search);
				} else if (typeDes.contains(TYP_PARK)) {
					viewHolder.image.setImageResource(R.mipmap.type_address);
				}
			}

			viewHolder.addressName.setText(poiItem.getTitle());
			// Concatenation turns a null part into the text "null", so the address line is hidden
			// only when all three parts are empty strings.
			String address = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
			String subAdd = poiItem.getSnippet();
			if (TextUtils.isEmpty(address)) {
				viewHolder.addressType.setVisibility(View.GONE);
			} else {
				viewHolder.addressType.setVisibility(View.VISIBLE);
			}
			viewHolder.addressType.setText(address);
		} else {
			// A new listener is attached on every bind of the footer, replacing any earlier one on
			// the recycled view.
			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The history file sits in the app's private files directory under the name
					// from Constants. Deleting it and clearing the list keep the disk and the
					// screen in step.
					File file = new File(context.getFilesDir(), Constants.getSerializableHistory());
					if (file.exists()) {
						file.delete();
					}
					list.clear();
					// Passing false turns the footer off, so the emptied list shows no rows at
					// all.
					refrushData(list, false);
				}
			});
		}

		return convertView;
	}

	private class MyViewHolder {
		public TextView addressName, addressType, tv_delete;
		public ImageView image;
	}

	/**
	 * The flag and the list change together before the redraw, so the count and the view types
	 * agree with each other.
	 */
	public void refrushData(List<PoiBean> listAddress, boolean _isHistory) {
		isHistory = _isHistory;
		list = listAddress;
		notifyDataSetChanged();
	}

}
