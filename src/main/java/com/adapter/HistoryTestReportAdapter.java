/*
 * Renders the detail lines of a physical-examination report grouped by system, with the row layout
 * and grouping rule of the car health check list. The first row of each run of equal system values
 * shows the system name and an icon, and later rows show the event text with the type label. The
 * list is held by reference, and refrushData swaps it and redraws.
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

import com.bean.PhysicalExaminationDetailsBean;
import com.zenmelia.R;

import java.util.List;

public class HistoryTestReportAdapter extends BaseAdapter{
    private LayoutInflater mLayoutInflater;
    /**
     * Must be non-null from construction on, since getCount reads its size directly.
     */
    private List<PhysicalExaminationDetailsBean> list;
    private Context context;
    private int selected=0;
    public HistoryTestReportAdapter(Context context,List<PhysicalExaminationDetailsBean> _list){
        this.context=context;
        this.mLayoutInflater=LayoutInflater.from(context);
        this.list=_list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PhysicalExaminationDetailsBean getItem(int position) {
        return list.get(position);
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
        PhysicalExaminationDetailsBean bean = list.get(position);
        // Header rows hide the label and use larger, lighter text; event rows show the label with
        // smaller, darker text, and both branches set every property so recycled views switch
        // cleanly.
        if (!checkIsSameSystem(position)) {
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
        return convertView;
    }

    // 判断是否为同一个项
    private boolean checkIsSameSystem(int position) {
        // Position 0 always starts a group; otherwise equal systems on consecutive rows, e.g. [A,
        // A, B], make row 1 an event row and row 2 a new header.
        if(position==0){
            return false;
        }else{
            return list.get(position-1).getSystem().equals(list.get(position).getSystem());
        }
    }

    public void refrushData(List<PhysicalExaminationDetailsBean> _list){
        // Replaces the list by reference and redraws.
        this.list=_list;
        notifyDataSetChanged();
    }

    private class MyViewHolder{
        public TextView tv_event;
        public TextView tv_type;
        public ImageView image;
    }

}
