/*
 * Shows three toggle tiles for a car's lights, lets the user flip each between two states, and
 * sends the resulting states to a server as JSON. initView finds the tiles and wires their tap
 * handlers, then initData creates the states and paints the tiles, so onCreateView must keep that
 * order. Each tap toggles one CarControlState and calls checkIsChange, which compares every slot
 * with its starting value, rebuilds listMsg and enables the commit button while anything differs.
 * Commit shows a dialog listing the changes, schedules its dismissal after 30 s on the
 * application's main handler and posts all three states.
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
import android.widget.RelativeLayout;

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

public class ControlLightFragment extends BaseFragment {
    private FragmentActivity context;

    private LayoutInflater inflater;
    private View view;
    private boolean isSee;
    /**
     * Slot i of relas, states and normal refers to the same light: 0 is the headlamp, 1 the width
     * lamp and 2 the double-flash lamp. Slot 2 is the only one with its own icon, image_light2.
     */
    private RelativeLayout[] relas = new RelativeLayout[3];
    private ImageView image_car;
    private ImageView image_light2;

    private CarControlState[] states = new CarControlState[3];
    /**
     * Holds each slot's starting value. initData writes it once, and checkIsChange uses it as the
     * reference for what changed.
     */
    private boolean[] normal = new boolean[3];
    private Button btn_commit;
    private List<String> listMsg = new ArrayList<String>();
    /** Closes the commit dialog after 30 s; onDestroy runs it at once and drops the delayed one. */
    private Runnable mDismissDialog;

    public static ControlLightFragment newInstance(Bundle bundle) {
        ControlLightFragment f = new ControlLightFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;

        // initView must come first, because initData paints relas and image_light2, which stay
        // null until initView assigns them.
        view = inflater.inflate(R.layout.fragment_light, container, false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        // Both constructor arguments get the same flag, so slots 0 and 2 start as true/true and
        // slot 1 as false/false. That gives a baseline of on, off, on.
        for (int i = 0; i < 3; i++) {
            CarControlState state = new CarControlState(i % 2 == 0, i % 2 == 0);
            normal[i] = i % 2 == 0;

            states[i] = state;
        }
        // 根据状态设置颜色
        for (int i = 0; i < relas.length; i++) {
            if (states[i].isCanControl()) {
                if (states[i].isState()) {
                    relas[i].setBackgroundResource(R.mipmap.control_btn_bg_down);
                    if (i == 2) {
                        image_light2.setImageResource(R.mipmap.control_shuang_shan_down);
                    }
                } else {
                    relas[i].setBackgroundResource(R.mipmap.control_btn_bg_up);
                    if (i == 2) {
                        image_light2.setImageResource(R.mipmap.control_shuang_shan_up);
                    }
                }
            } else {
                relas[i].setBackgroundResource(R.mipmap.control_btn_bg_up);
            }
        }

    }

    private void initView() {
        image_car = (ImageView) view.findViewById(R.id.image_car);
        RelativeLayout rela_light0 = (RelativeLayout) view.findViewById(R.id.rela_light0);
        relas[0] = rela_light0;
        RelativeLayout rela_light1 = (RelativeLayout) view.findViewById(R.id.rela_light1);
        relas[1] = rela_light1;
        RelativeLayout rela_light2 = (RelativeLayout) view.findViewById(R.id.rela_light2);
        relas[2] = rela_light2;

        // 灯图片.
        ImageView image_light0 = (ImageView) view.findViewById(R.id.image_light0);
        ImageView image_light1 = (ImageView) view.findViewById(R.id.image_light1);
        image_light2 = (ImageView) view.findViewById(R.id.image_light2);

        // Each listener keeps its own index. A tap on a controllable slot flips its state,
        // repaints the tile and recounts the changes; for slot 2 it also swaps the double-flash
        // icon to match.
        for (int i = 0; i < relas.length; i++) {
            final int index = i;
            relas[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (states[index].isCanControl()) {
                        // 如果可控制...
                        if (states[index].isState()) {
                            states[index].setState(false);
                            relas[index].setBackgroundResource(R.mipmap.control_btn_bg_up);
                            checkIsChange();
                            if (index == 2) {
                                image_light2.setImageResource(R.mipmap.control_shuang_shan_up);
                            }
                        } else {
                            states[index].setState(true);
                            relas[index].setBackgroundResource(R.mipmap.control_btn_bg_down);
                            checkIsChange();
                            if (index == 2) {
                                image_light2.setImageResource(R.mipmap.control_shuang_shan_down);
                            }
                        }
                    } else {
                        // 不可控制...
                        Tools.ShowToast(context, "您的车子不支持这样的操作");
                    }
                }
            });
        }
        // The commit button starts grey with no listener. checkIsChange later attaches or removes
        // the fragment as its click handler.
        btn_commit = (Button) view.findViewById(R.id.btn_commit);
        btn_commit.setBackgroundResource(R.drawable.car_health_load);
        btn_commit.setText("请选择操作项");
    }

    /**
     * Example: slot 1 starts false. Tapping it makes it true, which differs from normal[1], so the
     * opening message for the width lamp is added and the button shows a count of 1. A false
     * baseline can only produce the opening message, and a true one only the closing message.
     */
    private void checkIsChange() {
        int num = 0;
        listMsg.clear();
        String msg;
        // 检查状态是否有改变
        for (int i = 0; i < states.length; i++) {
            msg = "";
            if (normal[i] != states[i].isState()) {
                switch (i) {
                case 0:
                    if (normal[i]) {
                        msg = "关闭大灯";
                    } else {
                        msg = "打开大灯";
                    }
                    break;
                case 1:
                    if (normal[i]) {
                        msg = "关闭示宽灯";
                    } else {
                        msg = "打开示宽灯";
                    }
                    break;
                case 2:
                    if (normal[i]) {
                        msg = "关闭双闪灯";
                    } else {
                        msg = "打开双闪灯";
                    }
                    break;
                default:
                    break;
                }
                listMsg.add(msg);
                num++;
            }
        }

        // num equals listMsg.size(). At zero the listener is removed, so the grey button ignores
        // presses.
        if (num > 0) {
            btn_commit.setBackgroundResource(R.drawable.shape_corners_button_blue);
            btn_commit.setText("执行操作(" + num + ")项");
            btn_commit.setOnClickListener(this);
        } else {
            btn_commit.setBackgroundResource(R.drawable.car_health_load);
            btn_commit.setText("请选择操作项");
            btn_commit.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        isSee = false;
        // mDismissDialog is set only after a commit press, so this block is skipped if the user
        // never committed.
        if (mDismissDialog != null) {
            BaseApplication.mainHandler.removeCallbacks(mDismissDialog);
            mDismissDialog.run();
        }
        super.onDestroy();
        Tools.Log("结束onDestroy=" + this.getClass().getName());

    }

    @Override
    public void onStop() {
        isSee = false;
        Tools.Log("结束onStop=" + this.getClass().getName());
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

    /**
     * Once detached, this sets the support Fragment's private mChildFragmentManager field to null
     * through reflection. If that field cannot be found or written, the exception is rethrown
     * unchecked.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_commit:
            // 执行相应操作.
            final Dialog dialog = MyDialog.getInstance().getControlDoorWindowDialog(context, listMsg);
            dialog.show();
            mDismissDialog = new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
            // The request below is sent immediately; the 30 s post only limits how long the dialog
            // stays up.
            BaseApplication.mainHandler.postDelayed(mDismissDialog, 30000);
            postToService();
            break;
        default:
            break;
        }

    }

    /**
     * 发送数据到服务端
     */
    private void postToService() {
        try {
            JSONObject json = new JSONObject();
            // This sends the target state of all three lights, whether or not each one changed.
            // normal is never updated afterwards, so later counts are still measured against the
            // initial values.
            json.put("headLamp", states[0].isState());
            json.put("widthLamp", states[1].isState());
            json.put("doubleLamp", states[2].isState());

            String url = "http://203.0.113.10:8080/ilin-client/menu-file";
            // Results are only logged; neither success nor failure touches the dialog or the
            // states.
            NetWorkUtils.postToService(context, url, json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long totalSize) {
                }

                @Override
                public void onLoading(int count, int current, long speed) {
                }

                @Override
                public void onSuccess(String s) {
                    Tools.Log("NetWorkUtils", "result=" + s.toString());
                }

                @Override
                public void onFailure(Exception e, String msg) {
                    Tools.Log("NetWorkUtils", "e=" + e.toString() + ",s=" + msg);
                }

                @Override
                public void onCancelled(Exception e) {
                }
            });

        } catch (Exception e) {
            // Failures while building the JSON or starting the request are printed and shown as a
            // short toast.
            e.printStackTrace();
            Tools.ShowToastTemporary(context, "错误=" + e.toString());
        }
    }
}
