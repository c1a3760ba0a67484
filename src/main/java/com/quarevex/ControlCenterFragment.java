/*
 * Lets the user stage changes to a car's engine, fan level and air-conditioning temperature, then
 * send them in one request. initView wires five buttons whose array index selects the click
 * action; initData then sets the baseline (engine off, fan 5, 25 degrees) and creates three
 * CarControlState objects that hold the edited values. Every edit calls checkIsChange, which
 * compares the edited values with the baseline and rebuilds listMsg with one line per difference.
 * It also refreshes the two readouts and enables the commit button only when something differs.
 * Committing shows a dialog of those lines, schedules its dismissal after 30 seconds and posts the
 * current state as JSON.
 */
package com.quarevex;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.base.BaseFragment;
import com.bean.CarControlState;
import com.zenmelia.R;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ControlCenterFragment extends BaseFragment {
    //发动机，风量减，风量加，温度减，温度加
    private TextView[] textViews = new TextView[5];
    private TextView tv_wind;
    private TextView tv_temp;
    private View view;
    private FragmentActivity context;
    private LayoutInflater inflater;
    private ImageView image_engine_bg0, image_engine_bg1;
    private boolean isSee;
    /**
     * isEngine, windSpeed and temperature form the baseline that checkIsChange compares against;
     * only initData assigns them.
     */
    private boolean isEngine;//发动机开关，默认为关闭
    private float windSpeed;//风速1~10
    private float temperature;//温度16~30
    private Button btn_commit;
    /**
     * The editable states; the click handlers change only these, never the baseline fields.
     */
    private CarControlState engineState;
    private CarControlState windState;
    private CarControlState tempState;
    /** Closes the commit dialog after 30 s; onDestroy runs it at once and drops the delayed one. */
    private Runnable mDismissDialog;


    public static ControlCenterFragment newInstance(Bundle bundle) {
        ControlCenterFragment fragment = new ControlCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_center, container, false);
        // initView must run first: initData and the checkIsChange it calls write to the views that
        // initView looks up, and would throw a NullPointerException otherwise.
        initView();
        initData();
        return view;
    }

    private void initData() {
        isEngine = false;
        windSpeed = 5.0f;
        temperature = 25.0f;
        engineState = new CarControlState(true, isEngine);
        windState = new CarControlState(true, windSpeed, 1, 10);
        tempState = new CarControlState(temperature, true, 16, 30);
        // With the engine baseline off, the icon starts as car_center_engine_up; the down icon
        // marks a running engine, and the click handler keeps the same pairing.
        if (engineState.isCanControl()) {
            if (engineState.isState()) {
                textViews[0].setBackgroundResource(R.mipmap.car_center_engine_down);
            } else {
                textViews[0].setBackgroundResource(R.mipmap.car_center_engine_up);
            }
        } else {
            textViews[0].setBackgroundResource(R.mipmap.car_center_engine_up);
        }
        // Nothing differs from the baseline yet, so this leaves the commit button disabled and the
        // readouts showing 5F and 25c°.
        checkIsChange();
    }

    /**
     * Rebuilt by every checkIsChange and passed as-is to the commit dialog, so the dialog lists
     * the changes current at click time.
     */
    private List<String> listMsg = new ArrayList<>();

    private void initView() {
        //发动机
        image_engine_bg0 = (ImageView) view.findViewById(R.id.image_engine_bg0);
        textViews[0] = (TextView) view.findViewById(R.id.tv_engine);

        //风量
        image_engine_bg1 = (ImageView) view.findViewById(R.id.image_engine_bg1);
        textViews[1] = (TextView) view.findViewById(R.id.tv_wind_down);
        textViews[2] = (TextView) view.findViewById(R.id.tv_wind_up);

        //温度
        textViews[3] = (TextView) view.findViewById(R.id.temperature_down);
        textViews[4] = (TextView) view.findViewById(R.id.temperature_up);

        //确定修改
        btn_commit = (Button) view.findViewById(R.id.btn_commit);

        //展示
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        tv_wind = (TextView) view.findViewById(R.id.tv_wind);
        for (int i = 0; i < textViews.length; i++) {

            // The anonymous listener needs a final copy of the loop counter to know which button
            // it belongs to.
            final int index = i;
            textViews[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (index) {
                        case 0:
                            // If control is not allowed, the engine state is left untouched and
                            // only a toast is shown.
                            if (engineState.isCanControl()) {
                                if (engineState.isState()) {
                                    engineState.setState(false);
                                    textViews[0].setBackgroundResource(R.mipmap.car_center_engine_up);
                                } else {
                                    engineState.setState(true);
                                    textViews[0].setBackgroundResource(R.mipmap.car_center_engine_down);
                                }
                                checkIsChange();
                            } else {
                                Tools.ShowToast(context, "您的车子不支持这样的操作");
                            }
                            break;
                        case 1:
                            if (windState.isCanControl()) {
                                // The strict comparison keeps the fan within range: at the minimum
                                // a click only shows a toast, and checkIsChange still runs but
                                // finds nothing new.
                                if (windState.getWindSpeed() > windState.getMinWindSpeed()) {
                                    windState.setWindSpeed(windState.getWindSpeed() - 1);
                                } else {
                                    Tools.ShowToast(context, "风速已经最小了");
                                }
                                checkIsChange();
                            } else {
                                Tools.ShowToast(context, "您的车子不支持这样的操作");
                            }
                            break;
                        case 2:
                            if (windState.isCanControl()) {
                                // Mirrors the decrement: a click at the maximum only shows a
                                // toast.
                                if (windState.getWindSpeed() < windState.getMaxWindSpeed()) {
                                    windState.setWindSpeed(windState.getWindSpeed() + 1);
                                } else {
                                    Tools.ShowToast(context, "风速已经最大了");
                                }
                                checkIsChange();
                            } else {
                                Tools.ShowToast(context, "您的车子不支持这样的操作");
                            }
                            break;
                        case 3:
                            if (tempState.isCanControl()) {
                                // Temperature moves by whole degrees, so starting from 25.0 it
                                // stays a whole number and the int cast in checkIsChange loses
                                // nothing.
                                if (tempState.getTemperature() > tempState.getMinTemperature()) {
                                    tempState.setTemperature(tempState.getTemperature() - 1);
                                } else {
                                    Tools.ShowToast(context, "空调温度已经最低了");
                                }
                                checkIsChange();
                            } else {
                                Tools.ShowToast(context, "您的车子不支持这样的操作");
                            }
                            break;
                        case 4:
                            if (tempState.isCanControl()) {
                                if (tempState.getTemperature() < tempState.getMaxTemperature()) {
                                    tempState.setTemperature(tempState.getTemperature() + 1);
                                } else {
                                    Tools.ShowToast(context, "空调温度已经最高了");
                                }
                                checkIsChange();
                            } else {
                                Tools.ShowToast(context, "您的车子不支持这样的操作");
                            }
                            break;
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        isSee = false;
        // A pending dismissal is removed from the main handler and run at once, so a dialog that
        // is still showing is closed before the fragment goes.
        if (mDismissDialog != null) {
            BaseApplication.mainHandler.removeCallbacks(mDismissDialog);
            mDismissDialog.run();
        }
        super.onDestroy();
        Tools.Log("结束onDestroy=" + getClass().getName());
    }

    @Override
    public void onStop() {
        isSee = false;
        Tools.Log("结束onStop=" + getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        isSee = true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager by reflection; here a missing
            // field or denied access is rethrown as a RuntimeException instead of being logged.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void checkIsChange() {
        listMsg.clear();
        // A difference from the baseline adds the opposite action: with the baseline off, an
        // engine toggled on yields the start message.
        if (engineState.isState() != isEngine) {
            if (isEngine) {
                listMsg.add("关闭发动机");
            } else {
                listMsg.add("启动发动机");
            }
        }
        // Exact float comparison works because every value moves in steps of 1.0 from a whole
        // number. Raising the fan from 5 to 6 adds "空调调至6.0级风力", since float concatenation keeps
        // the decimal.
        if (windState.getWindSpeed() != windSpeed) {
            listMsg.add("空调调至" + windState.getWindSpeed() + "级风力");
        }
        // When the fan cannot be controlled, the readout shows fixed text instead of the level.
        if (!windState.isCanControl()) {
            tv_wind.setText("AC");
        } else {
            // The int cast drops the decimal, so 6.0 shows as "6F".
            tv_wind.setText((int) windState.getWindSpeed() + "F");
        }
        if (tempState.getTemperature() != temperature) {
            listMsg.add("空调调至" + tempState.getTemperature() + "度");
        }
        if (!tempState.isCanControl()) {
            tv_temp.setText("Tc°");
        } else {
            tv_temp.setText((int) tempState.getTemperature() + "c°");
        }

        // For example, toggling the engine on and raising the fan gives two lines, the label
        // "执行操作(2)项" and a click listener that routes to this fragment's onClick.
        if (listMsg.size() > 0) {
            btn_commit.setBackgroundResource(R.drawable.shape_corners_button_blue);
            btn_commit.setText("执行操作(" + listMsg.size() + ")项");
            btn_commit.setOnClickListener(this);
        } else {
            btn_commit.setBackgroundResource(R.drawable.car_health_load);
            btn_commit.setText("请选择操作项");
            // With no changes the listener is removed, so tapping the button does nothing.
            btn_commit.setOnClickListener(null);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // The dialog receives listMsg itself, which holds exactly the staged changes
                // counted on the button.
                final Dialog dialog = MyDialog.getInstance().getControlDoorWindowDialog(context, listMsg);
                dialog.show();
                // Kept in a field so onDestroy can cancel and run it; each commit replaces it with
                // one bound to the new dialog.
                mDismissDialog = new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                };
                // 30 * 1000 milliseconds gives the 30-second auto-close.
                BaseApplication.mainHandler.postDelayed(mDismissDialog, 30 * 1000);
                postToService();
                break;
        }

    }

    private void postToService() {
        try {
            // The body holds all three edited values, read at click time, whether or not they
            // differ from the baseline.
            JSONObject json = new JSONObject();
            json.put("isEngine", engineState.isState());
            json.put("windSpeed", windState.getWindSpeed());
            json.put("temperature", tempState.getTemperature());
            String url = "http://203.0.113.10:8080/example-client/menu-file";
            NetWorkUtils.postToService(context, url, json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long totalSize) {

                }

                @Override
                public void onLoading(int progress, int current, long intervalTime) {

                }

                @Override
                public void onSuccess(String result) {
                    // Only the outcome is logged; neither success nor failure updates the screen
                    // or the baseline.
                    Tools.Log("NetWorkUtils", "result=" + result.toString());
                }

                @Override
                public void onCancelled(Exception e) {

                }

                @Override
                public void onFailure(Exception error, String msg) {
                    Tools.Log("NetWorkUtils", "e=" + error.toString() + ",s=" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Tools.ShowToastTemporary(context, "错误=" + e.toString());
        }
    }
}
