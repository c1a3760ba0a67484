/*
 * Hosts the car test screen: onCreateView builds a CarTestFragmentModel around the inflated
 * layout, and every onResume gates it on the shared BaseApplication.user. Only a logged-in user
 * whose binding flag is "1" reaches the model's onResume. A logged-in but unbound user is sent to
 * BindingCourseActivity, and with no user the login screen is started and the host activity
 * finished. onDetach clears the support Fragment's private child fragment manager through
 * reflection.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseApplication;
import com.base.BaseFragment;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.R;
import com.model.CarTestFragmentModel;
import com.utils.LogUtils;
import com.utils.ScreenSwitch;

import java.lang.reflect.Field;

public class CarTestFragment extends BaseFragment {
    private static final String TAG = "CarTestFragment";
    private CarTestFragmentModel mCarTestFragmentModel;
    private Activity context;
    private View view;
    /**
     * Set true in onResume and false in onStop and onDestroy; nothing in this class reads it.
     */
    private boolean isSee;

    public static CarTestFragment newInstance(Bundle bundle) {
        CarTestFragment fragment = new CarTestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_car_test, container, false);
        mCarTestFragmentModel = new CarTestFragmentModel(getActivity(), view);
        mCarTestFragmentModel.init();
        return view;
    }

    @Override
    public void onDestroy() {
        isSee = false;
        super.onDestroy();
        LogUtils.v(TAG, "结束onDestroy=" + getClass().getName());
    }

    @Override
    public void onStop() {
        isSee = false;
        LogUtils.v(TAG, "结束onStop=" + getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        isSee = true;
        //判断登陆与绑定
        if (BaseApplication.user != null) {
            // A null flag or any other value, for example "0", counts as unbound and opens the
            // binding screen instead of resuming the model.
            if (BaseApplication.user.isBinding() != null
                    && "1".equals(BaseApplication.user.isBinding())) {
                mCarTestFragmentModel.onResume();
            } else {
                ScreenSwitch.startActivity(context, BindingCourseActivity.class,
                        null);
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
            // activities above it are closed and that instance is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            BaseApplication.finishAll(LoginActivity.class);
            ScreenSwitch.finishNormal(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Looked up on Fragment.class because the field is private to the support library base
            // class; if the lookup or write fails, the stack trace is printed and detaching
            // carries on.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
