/*
 * Lists car health check results grouped by system, where consecutive entries with an equal system
 * value form one group. getView asks checkIsSameSystem whether a row continues the group of the
 * row above it. The first row of a group is drawn as a header with the system name and a status
 * icon, and the rows after it show the event text with a status label. refrushData and addData
 * both end with notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.CarHealthBean;
import com.zenmelia.R;

import java.util.ArrayList;
import java.util.List;

public class HealthCheckAdapter extends BaseAdapter{
    private LayoutInflater mLayoutInflater;
    /**
     * The two-argument constructor and refrushData replace this with the caller's list, so addData
     * then modifies that same list object.
     */
    private List<CarHealthBean> mArrayList=new ArrayList<CarHealthBean>();
    private  Context context;
    private int selected=0;
    public HealthCheckAdapter(Context context){
        this.context=context;
        this.mLayoutInflater=LayoutInflater.from(context);
    }

    public HealthCheckAdapter(Context context,List<CarHealthBean> _list){
        this.context=context;
        this.mLayoutInflater=LayoutInflater.from(context);
        this.mArrayList=_list;
    }
    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public CarHealthBean getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        if(convertView==null) {
            viewHolder = new MyViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.car_health_item, parent, false);
            viewHolder.tv_event=(TextView)convertView.findViewById(R.id.tv_event);
            viewHolder.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
            viewHolder.image=(ImageView)convertView.findViewById(R.id.img_video);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // Grouping depends on list order: systems [A, A, B] give a header at 0, an event row at 1
        // and a header at 2.
        final CarHealthBean bean = mArrayList.get(position);
       //判断当前是否为同一个系统
        if (!checkIsSameSystem(position)) {
            // Header rows hide the label and show larger, lighter text; event rows do the reverse,
            // and both branches set every property so a recycled view does not mix the two styles.
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.tv_type.setVisibility(View.INVISIBLE);
            viewHolder.tv_event.setTextSize(12);
            viewHolder.tv_event.setTextColor(Color.parseColor("#d8d8d8"));
            viewHolder.tv_event.setText(""+bean.getSystem());
        } else {
            viewHolder.image.setVisibility(View.INVISIBLE);
            viewHolder.tv_type.setVisibility(View.VISIBLE);
            viewHolder.tv_event.setTextSize(10);
            viewHolder.tv_event.setTextColor(Color.parseColor("#6e6e6e"));
            viewHolder.tv_event.setText(""+bean.getEvent());
        }
        // The type sets both the header icon and the label (0 normal, 1 fault, 2 reminder)
        // although only one of them is visible; other values set neither, so a recycled row keeps
        // its earlier icon and label.
        switch (bean.getType()){
            case 0:
                viewHolder.image.setImageResource(R.mipmap.car_health_ok);
                viewHolder.tv_type.setTextColor(Color.parseColor("#6cd2d0"));
                viewHolder.tv_type.setText("正常");
                break;
            case 1:
                viewHolder.image.setImageResource(R.mipmap.car_health_error);
                viewHolder.tv_type.setTextColor(Color.parseColor("#f66000"));
                viewHolder.tv_type.setText("故障");
                break;
            case 2:
                viewHolder.image.setImageResource(R.mipmap.car_health_error);
                viewHolder.tv_type.setTextColor(Color.parseColor("#6cd2d0"));
                viewHolder.tv_type.setText("提醒");
                break;
        }
        return convertView;
    }
    // 判断是否为同一个项
    private boolean checkIsSameSystem(int position) {
        // Position 0 always starts a group; later rows compare their system with the previous
        // row's using equals.
        if(position==0){
            return false;
        }else{
            return mArrayList.get(position-1).getSystem().equals(mArrayList.get(position).getSystem());
        }
    }


    public void refrushData(List<CarHealthBean> _list){
        // Keeps the caller's list by reference instead of copying it, then redraws.
        this.mArrayList=_list;
        notifyDataSetChanged();
    }

    public void addData(List<CarHealthBean> list, boolean isAdd) {
        // isAdd true appends, false clears and refills the held list; grouping is recomputed from
        // the new order on the redraw.
        if (isAdd) {
            mArrayList.addAll(list);
        } else {
            mArrayList.clear();
            mArrayList.addAll(list);
        }
        notifyDataSetChanged();
    }

    private class MyViewHolder{
        public TextView tv_event;
        public TextView tv_type;
        public ImageView image;
    }

}
