/*
 * Shows ten toggle tiles for a car's doors, windows, trunk and sunroof, split into left and right
 * arrays of five, and lets the user flip each tile between two states before sending the result to
 * a server. onCreateView must call initView before initData, because initData paints the tiles
 * that initView looks up. Every tap toggles one CarControlState and calls checkIsChange, which
 * compares each slot with its recorded baseline, rebuilds listMsg and enables the commit button
 * only while at least one slot differs. Pressing commit shows a dialog built from listMsg,
 * schedules its dismissal on the application's main handler and posts all ten states as JSON.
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

public class ControlDoorWindowFragment extends BaseFragment {
    private FragmentActivity context;
    private LayoutInflater inflater;
    private View view;
    private boolean isSee;
    /**
     * Index i of rela_left pairs with left_states[i] and left_normal[i]: slots 0 to 3 are the
     * front and rear doors and windows, and slot 4 is the trunk tile. rela_right uses the same
     * order, with the sunroof at slot 4.
     */
    private RelativeLayout[] rela_left = new RelativeLayout[5];
    private RelativeLayout[] rela_right = new RelativeLayout[5];
    private ImageView image_left_door_0, image_left_door_1, image_left_window_0;
    private ImageView image_left_window_1, image_right_door_0, image_right_door_1, image_right_window_0,
            image_right_window_1, image_left_light, image_right_light;
    private Button btn_commit;

    /**
     * These are the target states the user is editing. left_normal and right_normal keep each
     * slot's starting value so that checkIsChange can tell which slots changed.
     */
    private CarControlState[] left_states = new CarControlState[5];
    private boolean[] left_normal = new boolean[5];
    private CarControlState[] right_states = new CarControlState[5];
    private boolean[] right_normal = new boolean[5];
    private CarControlState[] states = new CarControlState[5];
    /**
     * Holds the messages for slots that differ from their baseline. Each checkIsChange call
     * rebuilds it from scratch, and the commit dialog receives it.
     */
    private List<String> listMsg = new ArrayList<String>();
    /** Closes the commit dialog after 30 s; onDestroy runs it at once and drops the delayed one. */
    private Runnable mDismissDialog;

    public static ControlDoorWindowFragment newInstance(Bundle bundle) {
        ControlDoorWindowFragment f = new ControlDoorWindowFragment();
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

        // initView must run before initData, because initData sets backgrounds on the rela_left
        // and rela_right entries that initView fills. Those entries are null until initView
        // assigns them.
        view = inflater.inflate(R.layout.fragment_door_window, container, false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        // Both constructor arguments get the same flag. Left slots 0, 2 and 4 start as true/true
        // and slots 1 and 3 as false/false. The right side is the mirror image, with true at slots
        // 1 and 3.
        for (int i = 0; i < 5; i++) {
            CarControlState state = new CarControlState(i % 2 == 0, i % 2 == 0);
            CarControlState state1 = new CarControlState(i % 2 != 0, i % 2 != 0);

            // 记录默认状态
            left_normal[i] = i % 2 == 0;
            right_normal[i] = i % 2 != 0;

            left_states[i] = state;
            right_states[i] = state1;

        }
        // 根据状态设置颜色
        for (int i = 0; i < left_states.length; i++) {
            // A tile has three looks. A non-controllable slot gets the error background whatever
            // its state. A controllable slot gets the down background when its state is true and
            // the up background when it is false.
            if (left_states[i].isCanControl()) {
                if (left_states[i].isState()) {
                    rela_left[i].setBackgroundResource(R.mipmap.control_btn_bg_down);
                } else {
                    rela_left[i].setBackgroundResource(R.mipmap.control_btn_bg_up);
                }
            } else {
                rela_left[i].setBackgroundResource(R.mipmap.control_btn_bg_error);
            }

            if (right_states[i].isCanControl()) {
                if (right_states[i].isState()) {
                    rela_right[i].setBackgroundResource(R.mipmap.control_btn_bg_down);
                } else {
                    rela_right[i].setBackgroundResource(R.mipmap.control_btn_bg_up);
                }
            } else {
                rela_right[i].setBackgroundResource(R.mipmap.control_btn_bg_error);
            }
        }

    }

    private void initView() {
        RelativeLayout rela_left_door_0 = (RelativeLayout) view.findViewById(R.id.rela_left_door_0);
        rela_left[0] = rela_left_door_0;
        RelativeLayout rela_left_door_1 = (RelativeLayout) view.findViewById(R.id.rela_left_door_1);
        rela_left[1] = rela_left_door_1;
        RelativeLayout rela_left_window_0 = (RelativeLayout) view.findViewById(R.id.rela_left_window_0);
        rela_left[2] = rela_left_window_0;
        RelativeLayout rela_left_window_1 = (RelativeLayout) view.findViewById(R.id.rela_left_window_1);
        rela_left[3] = rela_left_window_1;
        RelativeLayout rela_stern_box = (RelativeLayout) view.findViewById(R.id.rela_stern_box);
        rela_left[4] = rela_stern_box;

        RelativeLayout rela_right_door_0 = (RelativeLayout) view.findViewById(R.id.rela_right_door_0);
        rela_right[0] = rela_right_door_0;
        RelativeLayout rela_right_door_1 = (RelativeLayout) view.findViewById(R.id.rela_right_door_1);
        rela_right[1] = rela_right_door_1;
        RelativeLayout rela_right_window_0 = (RelativeLayout) view.findViewById(R.id.rela_right_window_0);
        rela_right[2] = rela_right_window_0;
        RelativeLayout rela_right_window_1 = (RelativeLayout) view.findViewById(R.id.rela_right_window_1);
        rela_right[3] = rela_right_window_1;
        RelativeLayout rela_sky_light = (RelativeLayout) view.findViewById(R.id.rela_sky_light);
        rela_right[4] = rela_sky_light;

        btn_commit = (Button) view.findViewById(R.id.btn_commit);
        btn_commit.setBackgroundResource(R.drawable.car_health_load);
        btn_commit.setText("请选择操作项");

        // 设置单击事件
        for (int i = 0; i < rela_left.length; i++) {
            final int index = i;
            rela_left[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap flips the slot's state, repaints the tile to match, then reruns
                    // checkIsChange so the commit button shows the new difference count. A
                    // non-controllable slot is left unchanged and only a toast is shown.
                    if (left_states[index].isCanControl()) {
                        // 如果可控制...
                        if (left_states[index].isState()) {
                            left_states[index].setState(false);
                            rela_left[index].setBackgroundResource(R.mipmap.control_btn_bg_up);
                            checkIsChange();
                        } else {
                            left_states[index].setState(true);
                            rela_left[index].setBackgroundResource(R.mipmap.control_btn_bg_down);
                            checkIsChange();
                        }
                    } else {
                        // 不可控制...
                        Tools.ShowToast(context, "您的车子不支持这样的操作");
                    }
                }
            });

            rela_right[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (right_states[index].isCanControl()) {
                        // 如果可控制...
                        if (right_states[index].isState()) {
                            right_states[index].setState(false);
                            rela_right[index].setBackgroundResource(R.mipmap.control_btn_bg_up);
                            checkIsChange();
                        } else {
                            right_states[index].setState(true);
                            rela_right[index].setBackgroundResource(R.mipmap.control_btn_bg_down);
                            checkIsChange();
                        }
                    } else {
                        // 不可控制...
                        Tools.ShowToast(context, "您的车子不支持这样的操作");
                    }
                }
            });
        }
    }

    /**
     * Example: left slot 0 starts true. After one tap it is false and differs from left_normal[0],
     * so the closing message for that door is added and num becomes 1. A second tap restores true,
     * and the entry disappears on the next call.
     */
    private void checkIsChange() {
        int num = 0;
        listMsg.clear();
        String msg;
        // 检查状态是否有改变
        for (int i = 0; i < left_states.length; i++) {
            msg = "";
            // The baseline, not the current state, picks the wording. A slot whose baseline is
            // true can only differ by being false, which yields the closing message; a false
            // baseline yields the opening message.
            if (left_normal[i] != left_states[i].isState()) {
                switch (i) {
                case 0:
                    if(left_normal[i]){
                        msg="关闭左前门";
                    }else{
                        msg="打开左前门";
                    }
                    break;
                case 1:
                    if(left_normal[i]){
                        msg="关闭左后门";
                    }else{
                        msg="打开左后门";
                    }
                    break;
                case 2:
                    if(left_normal[i]){
                        msg="关闭左前窗";
                    }else{
                        msg="打开左前窗";
                    }
                    break;
                case 3:
                    if(left_normal[i]){
                        msg="关闭左后窗";
                    }else{
                        msg="打开左后窗";
                    }
                    break;
                case 4:
                    if(left_normal[i]){
                        msg="关闭车尾箱";
                    }else{
                        msg="打开车尾箱";
                    }
                    break;

                default:
                    break;
                }
                listMsg.add(msg);
                num++;
            }

            if (right_normal[i] != right_states[i].isState()) {
                switch (i) {
                case 0:
                    if(right_normal[i]){
                        msg="关闭右前门";
                    }else{
                        msg="打开右前门";
                    }
                    break;
                case 1:
                    if(right_normal[i]){
                        msg="关闭右后门";
                    }else{
                        msg="打开右后门";
                    }
                    break;
                case 2:
                    if(right_normal[i]){
                        msg="关闭右前窗";
                    }else{
                        msg="打开右前窗";
                    }
                    break;
                case 3:
                    if(right_normal[i]){
                        msg="关闭右后窗";
                    }else{
                        msg="打开右后窗";
                    }
                    break;
                case 4:
                    if(right_normal[i]){
                        msg="关闭天窗";
                    }else{
                        msg="打开天窗";
                    }
                    break;

                default:
                    break;
                }

                listMsg.add(msg);
                num++;
            }
        }

        // num always equals listMsg.size(). The fragment is attached as the commit listener only
        // while num is positive and removed at zero, so pressing the grey button does nothing.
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
        // mDismissDialog stays null until the commit button has been pressed, so a fragment closed
        // without committing skips this block.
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
     * through reflection. If that field cannot be found or written, the exception is rethrown as
     * an unchecked RuntimeException out of onDetach.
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
        // This case is reached only through the commit button, which checkIsChange wires to this
        // fragment while at least one slot has changed.
        case R.id.btn_commit:
            // 执行相应操作.
            final Dialog dialog = MyDialog.getInstance().getControlDoorWindowDialog(context,listMsg);
            dialog.show();
            // The runnable captures this particular dialog and checks isShowing first. Running it
            // after the user has already closed the dialog does nothing.
            mDismissDialog = new Runnable() {
                @Override
                public void run() {
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            };
            // The dismissal is posted for 30000 ms on the application's main handler.
            // postToService runs right after and does not wait for the dialog.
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
        // This sends the full target state of all ten slots, not only the changed ones.
        // left_states[4] goes under sternBox and right_states[4] under skyLight.
        try {
            JSONObject json = new JSONObject();
            json.put("leftDoorFront", left_states[0].isState());
            json.put("leftDoorBackt", left_states[1].isState());
            json.put("leftWindowFront", left_states[2].isState());
            json.put("leftWindowBack", left_states[3].isState());
            json.put("sternBox", left_states[4].isState());

            json.put("rightDoorFront", right_states[0].isState());
            json.put("rightDoorBack", right_states[1].isState());
            json.put("rightWindowFront", right_states[2].isState());
            json.put("rightWindowBack", right_states[3].isState());
            json.put("skyLight", right_states[4].isState());

            String url = "http://203.0.113.10:8080/ilin-client/menu-file";
            // The response is only logged. Success and failure leave the dialog, the states and
            // the baselines as they are, so later counts are still measured against the starting
            // values.
            NetWorkUtils.postToService(context, url, json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long totalSize) {
                }

                @Override
                public void onLoading(int count, int current, long speed) {
                }

                @Override
                public void onSuccess(String s) {
                    Tools.Log("NetWorkUtils","result="+s.toString());
                }

                @Override
                public void onFailure(Exception e, String msg) {
                    Tools.Log("NetWorkUtils","e="+e.toString()+",s="+msg);
                }

                @Override
                public void onCancelled(Exception e) {
                }
            });
        } catch (Exception e) {
            // Any exception while building the JSON or starting the request is printed and shown
            // as a short toast with its text.
            e.printStackTrace();
            Tools.ShowToastTemporary(context, "错误=" + e.toString());
        }
    }

}
