/*
 * Binds trip records into list rows that show the start and end address, the start date, the trip
 * length in hours and minutes, and the distance in kilometres. Callers fill or replace the backing
 * list through addData, which then asks the list to redraw. getView reads that same list by
 * position each time a row is shown. Each row's views are looked up once and kept in a holder
 * stored as the row view's tag, so recycled rows skip the lookups.
 */
package com.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.MyTrips;
import com.zenmelia.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyTripsAdapters extends BaseAdapter {

	/**
	 * Public and handed out live by getData, so outside changes alter what the list shows, but
	 * only after notifyDataSetChanged redraws it.
	 */
	public List<MyTrips> mArraylist = new ArrayList<MyTrips>();
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;

	/**
	 * Shared field reassigned on every getView call; it only refers to the holder of the row being
	 * bound right now.
	 */
	private MyViewHolder viewHolder;

	public MyTripsAdapters(Activity mActivity) {
		super();
		this.mActivity = mActivity;
		this.mLayoutInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mArraylist.size();
	}

	@Override
	public MyTrips getItem(int position) {
		return mArraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<MyTrips> getData() {
		return mArraylist;
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}


	private String startLoc;
	private String endLoc;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.my_trips_item_overds, parent, false);
			viewHolder.tv_startTime = (TextView) convertView.findViewById(R.id.car_ico);//出发时间
			viewHolder.tv_allTime = (TextView) convertView.findViewById(R.id.start_address);//总时间
			viewHolder.tv_startLoc = (TextView) convertView.findViewById(R.id.tv_startLoc);//起点
			viewHolder.tv_endLoc = (TextView) convertView.findViewById(R.id.tv_endLoc);//终点
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.end_address);//距离
			viewHolder.rl_trip = (RelativeLayout) convertView.findViewById(R.id.rl_trip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		MyTrips trip=mArraylist.get(position);

		trip.getStartPoint();
		
		
		viewHolder.tv_startLoc.setText(trip.getStartAddress());
		viewHolder.tv_endLoc.setText(trip.getEndAddress());

		// The start time must be a string of epoch milliseconds; it is formatted as month-day in
		// the device's default locale.
		String data=getFormatedDateTime("MM-dd",Long.parseLong(trip.getStartTime()));
		viewHolder.tv_startTime.setText(data);

		String endTimestr=trip.getEndTime();
		Long endTime=Long.parseLong(endTimestr);
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm", Locale.CHINA);
		String endTime1 = sdf.format(new Date(endTime));

		//拿总共多长时间
		Long alltime = ((Long.valueOf(trip.getEndTime())-Long.valueOf(trip.getStartTime()))/1000);
		// Whole seconds are split into hours and leftover minutes, and the remaining seconds are
		// dropped: a 5,430,000 ms trip gives 5430 s, so 5430/3600 = 1 hour and 5430%3600/60 = 30
		// minutes.
		viewHolder.tv_allTime.setText(Long.valueOf(alltime)/3600+"小时"+Long.valueOf(alltime)%3600/60+"分钟");
		
		//里程
		if(!TextUtils.isEmpty(trip.getAway())){
			// A present distance is rounded to at most two decimals with trailing zeros dropped,
			// so 3.456 shows as 3.46 and 5.0 as 5; a null or empty value shows as zero.
			double trip_double = Double.parseDouble(trip.getAway());
			DecimalFormat df = new DecimalFormat("#.##");
			String format_away = df.format(trip_double);
			viewHolder.tv_distance.setText("距离"+format_away+"km");
		}else{
			viewHolder.tv_distance.setText("距离0km");
		}
		
		if(trip.getStartAddress()!=null){
			// Keeps the text after the first 区, so "A区B路" becomes "B路"; without 区, indexOf gives
			// -1 and the whole address is kept.
			startLoc=trip.getStartAddress().substring(trip.getStartAddress().indexOf("区")+1, trip.getStartAddress().length());
		}
		if(trip.getEndAddress()!=null){
			endLoc=trip.getEndAddress().substring(trip.getEndAddress().indexOf("区")+1, trip.getEndAddress().length());
		}
		
		return convertView;
	}

	/**
	 * When isAdd is true the new items go after the current ones; otherwise they replace the whole
	 * list. Both paths redraw.
	 */
	public void addData(List<MyTrips> list, boolean isAdd) {
		if (isAdd) {
			mArraylist.addAll(list);
		} else {
			mArraylist.clear();
			mArraylist.addAll(list);
		}
		notifyDataSetChanged();
	}

	private class MyViewHolder {
		public TextView tv_startTime,//开始时间
		tv_allTime,//全部时间
		tv_startLoc,tv_endLoc,//起 点 到 终点
		tv_distance;//距离
		public RelativeLayout rl_trip;
	}
	
	public static String getFormatedDateTime(String pattern, long dateTime) {  
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);  
        return sDateFormat.format(new Date(dateTime + 0));  
    }
}
