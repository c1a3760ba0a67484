/*
 * Lists car brands by name. Tapping a row opens CarVehicleStyleActivity with the row's position
 * under "pos" and the brand name under "carName".
 */
package com.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.CarBrand;
import com.zenmelia.CalibrationModelsActivity;
import com.zenmelia.CarVehicleStyleActivity;
import com.zenmelia.R;
import com.utils.ScreenSwitch;

import java.util.ArrayList;

public class CalibrationMedelAdapter extends BaseAdapter {

    private ArrayList<CarBrand> carModeList;
    private LayoutInflater mLayoutInflater;

    private CalibrationModelsActivity context;

    public CalibrationMedelAdapter(CalibrationModelsActivity actividad, ArrayList<CarBrand> carMode) {
        this.context = actividad;
        this.carModeList = carMode;
        mLayoutInflater = LayoutInflater.from(actividad);
    }

    @Override
    public int getCount() {
        return carModeList.size();
    }

    @Override
    public Object getItem(int position) {
        return carModeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Rows are recycled in the usual way, with the holder stored in the view's tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.activity_calibration_item, parent, false);
            holder.ll_carmodel = (LinearLayout) convertView.findViewById(R.id.ll_carmodel);
            holder.tv_carmodel = (TextView) convertView.findViewById(R.id.tv_carmodel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CarBrand carBrand = carModeList.get(position);
        holder.tv_carmodel.setText(carBrand.getName());


        // The listener is set again on every bind, so a recycled row captures the position and
        // brand it now shows.
        holder.ll_carmodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                bundle.putString("carName", carBrand.getName());
                ScreenSwitch.startActivity(context, CarVehicleStyleActivity.class, bundle);


            }
        });

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout ll_carmodel;
        private TextView tv_carmodel;

    }


    /**
     * Replaces the list reference without copying it, so later changes the caller makes to that
     * list also reach the adapter.
     */
    public void refrushData(ArrayList<CarBrand> carlist) {
        carModeList = carlist;
        notifyDataSetChanged();
    }

}
