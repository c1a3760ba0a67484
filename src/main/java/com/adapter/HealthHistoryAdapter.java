/*
 * Shows a history of car health check-ups with one row per record: its formatted time, score and
 * problem count. Tapping a row opens CarHealthCheckUpsActivity with the record's id in the bundle
 * under check_id. The list is supplied to the constructor, swapped by refrushData, or changed in
 * place by addData; both methods redraw afterwards.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.HealthHistory;
import com.zenmelia.CarHealthCheckUpsActivity;
import com.zenmelia.R;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class HealthHistoryAdapter extends BaseAdapter{
    private LayoutInflater mLayoutInflater;
    /**
     * Holds whatever list the constructor or refrushData receives, by reference, and addData
     * changes that same object in place.
     */
    private List<HealthHistory> list=new ArrayList<HealthHistory>();
    private  Context context;
    public HealthHistoryAdapter(Activity context){
        this.context=context;
        this.mLayoutInflater=LayoutInflater.from(context);
    }
    public HealthHistoryAdapter(Activity context,List<HealthHistory> _list){
        this.context=context;
        this.mLayoutInflater=LayoutInflater.from(context);
        this.list=_list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HealthHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the cached holder for recycled rows; note that tv_time is bound to the view with
        // id car_ico.
        MyGridViewHolder viewHolder;
        if(convertView==null) {
            viewHolder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.health_history_item, parent, false);
            viewHolder.layout=(LinearLayout)convertView.findViewById(R.id.layout);
            viewHolder.linear=(LinearLayout)convertView.findViewById(R.id.linear);
            viewHolder.linear_trouble=(LinearLayout)convertView.findViewById(R.id.linear_trouble);
            viewHolder.tv_m=(TextView)convertView.findViewById(R.id.tv_m);
            viewHolder.tv_time=(TextView)convertView.findViewById(R.id.car_ico);
            viewHolder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);
            viewHolder.tv_error=(TextView)convertView.findViewById(R.id.tv_error);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }
        final HealthHistory history=list.get(position);
        final String time=history.getTime();
        // Set to GONE on every bind, so no row shows this section.
        viewHolder.linear.setVisibility(View.GONE);
        // The stored time string is parsed as a long before formatting by Tools.getTimeForHistory;
        // a null or non-numeric string makes Long.valueOf throw NumberFormatException.
        viewHolder.tv_time.setText(Tools.getTimeForHistory(Long.valueOf(time)));
        // Prefixing an empty string turns the value into text; an int passed straight to setText
        // would be read as a string resource id.
        viewHolder.tv_score.setText(""+history.getScore());
        viewHolder.tv_error.setText(""+history.getProblems());
        // Rebound on each bind so the tap opens the record this row currently shows, not one from
        // an earlier use of the view.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("check_id",history.getId());
                ScreenSwitch.startActivity(context,CarHealthCheckUpsActivity.class,bundle);
            }
        });
        return convertView;
    }

    private boolean isShowHead(int position) {
        HealthHistory history=list.get(position-1);
        HealthHistory history_=list.get(position);
        String timer1=history.getTime();
        String timer2=history_.getTime();
        if(!TextUtils.isEmpty(timer1)&&timer1.length()>=8&&!TextUtils.isEmpty(timer2)&&timer2.length()>=8){
            String y1=timer1.substring(0,4);
            String m1=timer1.substring(5,7);
            String y2=timer2.substring(0,4);
            String m2=timer2.substring(5,7);
            return !y1.equals(y2)&&!m1.equals(m2);
        }else{
            return false;
        }
    }

    public void refrushData(List<HealthHistory> listAddress){
        // Swaps in the caller's list without copying and redraws.
        this.list=listAddress;
        notifyDataSetChanged();
    }

    public void addData(List<HealthHistory> list, boolean isAdd) {
        // isAdd true appends, false clears and refills the held list; either way the list is
        // redrawn.
        if (isAdd) {
            this.list.addAll(list);
        } else {
            this.list.clear();
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }
    private class MyGridViewHolder{
        public LinearLayout linear,layout,linear_trouble;
        public TextView tv_m,tv_time,tv_score,tv_error;
    }

}
