/*
 * Wires together the main screen's helpers. It builds the sliding menu model and hands that same
 * object to the CheckSimCardModel singleton, so a finished SIM check can refresh the menu. init
 * starts the version check, builds the menu and then starts the SIM check, and the other methods
 * forward to the sliding model.
 */
package com.model.MainActivity;

import android.app.Activity;

import com.model.UpdateVersionModel;

public class MainActivityModel {
    private static final String TAG = "MainActivityModel";

    private Activity mActivity;
    private MainActivitySlidingModel mMainActivitySlidingModel;
    private UpdateVersionModel mUpdateVersionModel;
    private CheckSimCardModel mCheckSimCardModel;

    public MainActivityModel(Activity mActivity) {
        this.mActivity = mActivity;
        mMainActivitySlidingModel = new MainActivitySlidingModel(mActivity);
        mUpdateVersionModel = UpdateVersionModel.getInstance(mActivity);
        mCheckSimCardModel = CheckSimCardModel
                .getInstance(mActivity, mMainActivitySlidingModel);


    }

    public void init() {
        mUpdateVersionModel.requestData();
        // Must come before the SIM check, because a successful check refreshes the menu adapter
        // that this call creates.
        mMainActivitySlidingModel.initSlidingMenu();
        mCheckSimCardModel.requestData();
    }

    public void onResume() {
        if (mMainActivitySlidingModel != null) {
            mMainActivitySlidingModel.onResume();
        }
    }

    /*
            SlidingViewMenu
     */
    public void showSlidingMenu() {
        mMainActivitySlidingModel.showSlidingMenu();
    }

    public void dismissSlidingMenu() {
        mMainActivitySlidingModel.dismissSlidingMenu();
    }

    public void refreshSlidingMenuHeader() {
        mMainActivitySlidingModel.refreshSlidingMenuHeader();
    }

    public void requestCheckSim() {
        mCheckSimCardModel.requestData();
    }
}
