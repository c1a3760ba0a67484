/*
 * Lists point-of-interest results as numbered rows, each with a title, a place line and the
 * straight-line distance from the car's current location, plus a go control. Tapping that control
 * hands the row's PoiBean to the ListGo callback supplied at construction; the adapter itself does
 * not navigate.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.base.BaseApplication;
import com.bean.PoiBean;
import com.zenmelia.R;

import java.util.ArrayList;

public class DriveRouteListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<PoiBean> list;
	/**
	 * Callback for the go control. It may be null, in which case taps do nothing.
	 */
	private final ListGo g;

	public DriveRouteListAdapter(Context context, ArrayList<PoiBean> _list, ListGo _go) {
		this.context = context;
		mLayoutInflater =LayoutInflater.from(context);
		list = _list;
		g=_go;
	}

	public int getCount() {
		return list.size();
	}

	public PoiBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.drive_route_item, parent, false);
			viewHolder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_num);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_snippet = (TextView) convertView
					.findViewById(R.id.tv_snippet);
			viewHolder.tv_distance = (TextView) convertView
					.findViewById(R.id.end_address);
			viewHolder.rela_go =  (RelativeLayout) convertView
					.findViewById(R.id.rela_go);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// Declared final so the click listener created below can capture the bean for this
		// position.
		final PoiBean poi = list.get(position);
		
		// Stays 0.0 when no car location is known, so the row then reads "0.0km".
		double distance1 = 0.0;
		if (BaseApplication.carLocationInfo!=null) {
			float _distance = AMapUtils.calculateLineDistance(new LatLng(BaseApplication.carLocationInfo.getLatitude(), BaseApplication.carLocationInfo.getLongitude()),
					new LatLng(poi.getLatitude(),poi.getLongitude()));
			// Converts metres to kilometres and truncates to one decimal: 12345 m gives 12.345,
			// then 123.45, cast to 123, then 12.3.
			distance1 = (int) (_distance / 1000.0 * 10.0) / 10.0;
		}
		// Numbering is one-based, so position 0 shows "1".
		viewHolder.tv_num.setText(position+1+"");
		viewHolder.tv_title.setText(poi.getTitle());
		
		// City, district and snippet are joined with no separator between them.
		String add =poi.getCityName() + poi.getAdName() + poi.getSnippet();
		viewHolder.tv_snippet.setText(add);
		viewHolder.tv_distance.setText(distance1 + "km");
		// A new listener is set on every bind so a recycled row's control always points at the
		// bean it now shows.
		viewHolder.rela_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(g!=null){
					g.go(poi);
				}
			}
		});
		
		return convertView;
	}
	
	public interface ListGo {
		public void go(PoiBean poi);
	}

	private class MyViewHolder {
		public TextView tv_num;
		public TextView tv_title;
		public TextView tv_snippet;
		public TextView tv_distance;
		public RelativeLayout rela_go;

	}

}
