/*
 * Lists the car generations of one brand. Tapping a generation opens a full-width dialog that
 * lists the model years DBhelper returns for it, and at most one year can be selected. Confirming
 * shows a progress dialog and posts the account id, the stored device id, the brand, the
 * generation and the chosen year. On success, it closes both dialogs, finishes
 * CalibrationModelsActivity and then the hosting activity, and saves the brand under "carName".
 * type and productYear are fields shared by every dialog, and postToService reads them when the
 * post starts.
 */
package com.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.CarGeneration;
import com.bean.CarModel;
import com.db.DBhelper;
import com.zenmelia.CalibrationModelsActivity;
import com.zenmelia.CarVehicleStyleActivity;
import com.zenmelia.R;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

import java.util.ArrayList;

import org.json.JSONObject;

public class CarVehicleStyleAdapter extends BaseAdapter {

    private ArrayList<CarGeneration> carModeList;
    private LayoutInflater mLayoutInflater;
    /**
     * Set once by the constructor and sent with every request.
     */
    private String brand;
    private String type;
    private String productYear;
    /**
     * Created on the first tap, not in the constructor, and reused after that.
     */
    private DBhelper dBhelper;

    private CarVehicleStyleActivity context;

    public CarVehicleStyleAdapter(CarVehicleStyleActivity actividad, ArrayList<CarGeneration> carMode, String brand) {
        this.context = actividad;
        this.carModeList = carMode;
        this.brand = brand;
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
        // Rows are recycled through convertView, with the holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.activity_calibration_item, parent, false);

            holder.tv_carmodel = (TextView) convertView.findViewById(R.id.tv_carmodel);
            holder.ll_carmodel = (LinearLayout) convertView.findViewById(R.id.ll_carmodel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CarGeneration carGeneration = carModeList.get(position);
        holder.tv_carmodel.setText(carGeneration.getName());

        // Set again on every bind, so the click opens the dialog for the generation this recycled
        // row now shows.
        holder.ll_carmodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  调整pop窗口大小
                final Dialog sendDia = new Dialog(context);
                /**查询数据库对应年款*/
                if (dBhelper == null) {
                    dBhelper = new DBhelper(context);
                }

                // Model years are looked up by generation name. CarModelAdapter shares this same
                // list, so the selection flags changed below show up once that adapter is
                // notified.
                final ArrayList<CarModel> list = dBhelper.getCarModelName(carGeneration.getName());
                final CarModelAdapter adapter = new CarModelAdapter(context, list);

                View v = LayoutInflater.from(context).inflate(R.layout.popwin_carmodel_item, null);
                final ListView carmodeList = (ListView) v.findViewById(R.id.lv_carmode);
                TextView title=(TextView)v.findViewById(R.id.tv_title);
                TextView exit = (TextView) v.findViewById(R.id.tv_exit);
                TextView sure = (TextView) v.findViewById(R.id.tv_true);


                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendDia.dismiss();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog is stored in the field so the request callbacks can
                        // show and dismiss it.
                        dialog = MyDialog.getInstance().setMessageProgressDialog(context, "正在提交...");
                        postToService(sendDia);
                    }
                });

                carmodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Selection toggles, and only one year can be selected. Tapping the
                        // selected year clears it, and tapping another clears them all and selects
                        // that one. With 3 years, tapping 1 and then 2 leaves only 2 selected.
                        boolean istrue = list.get(position).isSelected();
                        if (istrue) {
                            list.get(position).setSelected(false);
                            productYear = null;
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setSelected(false);
                            }
                            list.get(position).setSelected(true);
                            // Selecting a year sets productYear; clearing the selection clears it.
                            productYear = list.get(position).getName();
                        }
                        // The flags live on the shared list items, so this redraw is what shows
                        // the new check state.
                        adapter.notifyDataSetChanged();
                    }
                });
                // type is shared across dialogs and takes the generation last tapped.
                // postToService reads it when the user confirms. Each dialog starts with no year,
                // so one chosen for another generation is not sent with this one.
                type = carGeneration.getName();
                productYear = null;
                title.setText(carGeneration.getName());
                carmodeList.setAdapter(adapter);
                // Android requires window features to be requested before setContentView.
                sendDia.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
                sendDia.setContentView(v);
                Window window = sendDia.getWindow();
                // A transparent window background lets the inflated layout provide the dialog's
                // own look.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                WindowManager windowManager = context.getWindow().getWindowManager();

                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams wl = window.getAttributes();
                // The dialog spans the display width, and its height follows its content.
                wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wl.width = display.getWidth();
                window.setAttributes(wl);
                sendDia.show();
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private TextView tv_carmodel;
        private LinearLayout ll_carmodel;
    }


    public void refrushData(ArrayList<CarGeneration> carlist) {
        carModeList = carlist;
        notifyDataSetChanged();
    }

    /**
     * The progress dialog for the current submit, replaced on each confirm.
     */
    private Dialog dialog;

    /**
     * Builds the request from the shared fields. If productYear is null, org.json's put removes
     * the key instead of sending a null. Exceptions thrown while building or starting the request
     * are caught here and shown in a toast. Errors reported later arrive in onFailure.
     */
    private void postToService(final Dialog mdialog) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("accountId", BaseApplication.user.getAccountId());
            String deviceId = UtilSharedPreference.getStringValue(context, "deviceId");
            jsonObj.put("deviceId", deviceId);
            jsonObj.put("brand", brand);
            jsonObj.put("type", type);
            jsonObj.put("productYear", productYear);
            String url = "https://www.carlink.example/client/ac-set-car";
            NetWorkUtils.postToService(context, url, jsonObj.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long total) {
                    // Shows the progress dialog only if it is not already showing.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onLoading(int total, int current, long currentTime) {
                }

                @Override
                public void onSuccess(String json) {
                    Log.e("", "" + json);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // mdialog is the year dialog that started this request, and it is closed along
                    // with the progress dialog.
                    if (mdialog != null && mdialog.isShowing()) {
                        mdialog.dismiss();
                    }
                    // Finishing CalibrationModelsActivity and then this activity removes both
                    // screens of the selection flow. The brand is saved first, so it is stored
                    // before the screens close.
                    BaseApplication.finishActivity(CalibrationModelsActivity.class);
                    UtilSharedPreference.saveString(context, "carName", brand);
                    ScreenSwitch.finish(context);
                }

                @Override
                public void onCancelled(Exception e) {
                }

                @Override
                public void onFailure(Exception e, String arg1) {
                    // Only the progress dialog is closed. The year dialog stays open with its
                    // selection, so the user can confirm again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Tools.Log("NetWorkUtils", "e=" + e.toString() + ",s=" + arg1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Tools.ShowToastTemporary(context, "错误=" + e.toString());
        }
    }

}
