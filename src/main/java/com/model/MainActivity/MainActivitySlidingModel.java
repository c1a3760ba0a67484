/*
 * Builds and drives the left-side sliding menu of the main activity: a list with a profile header,
 * whose items depend on the SIM card info stored by CheckSimCardModel. initSlidingMenu must run
 * first, because it creates the menu, list and adapter that the other methods use.
 * refreshListViewData picks one of two item lists from the database, and the header methods show
 * the current user's avatar and nickname. The click listeners route a tap to the matching screen
 * and send signed-out users to login.
 */
package com.model.MainActivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.SlidingMenuAdapter;
import com.base.BaseApplication;
import com.bean.SIMCardInfoBean;
import com.db.IlinDbHelper;
import com.zenmelia.BindingActivity;
import com.zenmelia.CommActivity;
import com.zenmelia.LoginActivity;
import com.zenmelia.ModificationHeaderActivity;
import com.zenmelia.R;
import com.zenmelia.SettingActivity;
import com.zenmelia.WebViewRechange;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.utils.LogUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.alvoria.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivitySlidingModel {

    private static final String TAG = "MainActivitySlidingModel";

    private Activity mActivity;
    private IlinDbHelper mIlinDbHelper;
    private List<String> mAdapterDataList = new ArrayList<>();
    /**
     * Shown when no stored SIM info has type "1"; it is the SIM list without its second item.
     */
    private List<String> mDefaultMenuItems = new ArrayList<>(Arrays.asList("绑定后视镜",
            "地址管理", "消息", "设置"));
    /**
     * Shown for SIM type "1". Its index order also defines the case numbers in the item click
     * switch for both lists.
     */
    private List<String> mSimMenuItems = new ArrayList<>(Arrays.asList("绑定后视镜",
            "流量充值", "地址管理", "消息", "设置"));
    private TextView mNickTV;
    private ImageView mImageHeader;

    private SlidingMenu mSlidingmenu;
    private XListView mXListView;
    private SlidingMenuAdapter mSlidingAdapter;  // 侧拉中的 listview adapter

    public MainActivitySlidingModel(Activity mActivity) {
        this.mActivity = mActivity;
        mIlinDbHelper = IlinDbHelper.getInstance(mActivity.getApplication());
    }

    public void initSlidingMenu() {
        // Init SlidingMenu
        mSlidingmenu = new SlidingMenu(mActivity);
        LogUtils.v(TAG, "SlidingMenu 宽度=" + Tools.getScreenWidth(mActivity) * 3 / 5);
        // The menu width is three fifths of the screen width. Multiplying before dividing keeps
        // precision, e.g. 1079 gives 3237 / 5 = 647 instead of 215 * 3 = 645.
        mSlidingmenu.setBehindWidth(Tools.getScreenWidth(mActivity) * 3 / 5);
        mSlidingmenu.setMode(SlidingMenu.LEFT);
        mSlidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingmenu.attachToActivity(mActivity, SlidingMenu.SLIDING_WINDOW);
        View leftView = LayoutInflater.from(mActivity).inflate(R.layout.sliding_menu_left, null);
        mSlidingmenu.setMenu(leftView);

        mXListView = (XListView) leftView.findViewById(R.id.xListView);

        View header = LayoutInflater.from(mActivity).inflate(
                R.layout.sliding_menu_header, null);
        LinearLayout linear_header = (LinearLayout) header
                .findViewById(R.id.linear_header);
        linear_header.setOnClickListener(mOnClickListener);
        mImageHeader = (ImageView) header.findViewById(R.id.head);
        mNickTV = (TextView) header.findViewById(R.id.tv_nick);
        ImageView img_modify = (ImageView) header.findViewById(R.id.img_modify);
        img_modify.setOnClickListener(mOnClickListener);
        header.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header takes list position 0, which the item click listener subtracts when mapping
        // positions to menu items.
        mXListView.addHeaderView(header);

        // Pull refresh and pull load are turned off, so the list acts as a plain menu.
        mXListView.setAutoLoadEnable(true);
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(false);
        mSlidingAdapter = new SlidingMenuAdapter(mActivity);
        mXListView.setAdapter(mSlidingAdapter);
        // 是否显示流量充值界面 标志
        refreshListViewData();

        refreshSlidingMenuHeader();
        mXListView.setOnItemClickListener(mOnItemClickListener);

        // Reloads the header each time the menu opens, so the avatar and nickname follow sign-in
        // changes made on other screens.
        mSlidingmenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                refreshSlidingMenuHeader();
            }
        });
        mSlidingmenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
            }
        });
    }

    /**
     * ********************************
     * SlidingViewMenu
     * ********************************
     */

    /**
     * 显示 SlidingViewMenu
     */
    public void showSlidingMenu() {
        if (mSlidingmenu != null) {
            // Acts as a toggle: an open menu closes, and a closed one is redrawn with the current
            // data and then opened.
            if (mSlidingmenu.isMenuShowing()) { // SlidingViewMenu
                // 显示就隐藏
                mSlidingmenu.showContent(true);
            } else {// 隐藏就显示
                mSlidingAdapter.notifyDataSetChanged();
                mSlidingmenu.showMenu(true);
            }
        }
    }

    public void dismissSlidingMenu() {
        // Does nothing before initSlidingMenu has run or while the menu is already closed.
        if (mSlidingmenu != null && mSlidingmenu.isMenuShowing()) {
            mSlidingmenu.showContent(true);
        }
    }

    public void refreshListViewData() {
        // Reads the single row CheckSimCardModel keeps; with no row, the default list is used.
        SIMCardInfoBean simCardInfoBean = mIlinDbHelper.queryFirst(SIMCardInfoBean.class);
        if (simCardInfoBean != null && simCardInfoBean.getSimType().equals("1")) {
            mAdapterDataList.clear();
            mAdapterDataList.addAll(mSimMenuItems);
        } else {
            // 更新列表
            mAdapterDataList.clear();
            mAdapterDataList.addAll(mDefaultMenuItems);
        }
        // mAdapterDataList is cleared and refilled on every call, so the item click listener reads
        // the same order the adapter was given.
        mSlidingAdapter.addData(mAdapterDataList);
    }

    public void onResume() {
        if (mSlidingAdapter != null) {
            mSlidingAdapter.notifyDataSetChanged();
        }
    }

    public void refreshSlidingMenuHeader() {
        // With a signed-in user, the remote avatar is loaded with the default drawable also passed
        // to the loader. Otherwise the default avatar and a fixed nickname are shown.
        if (BaseApplication.user != null) {
            Tools.getImageCenterCrop(mActivity, mImageHeader, BaseApplication.user.getImageUrl(),
                    mActivity.getResources().getDrawable(R.mipmap.head_def));

            String nickName = BaseApplication.user.getNickName();
            mNickTV.setText(nickName);
        } else {
            mImageHeader.setImageResource(R.mipmap.head_def);
            mNickTV.setText("西丽车神");
        }
    }

    private void modifyHeaderView() {
        String currentUserAccountId = BaseApplication.getInstance()
                .getCurrentUserAccountId();
        // A non-empty account id opens the header editing screen with the current image path and
        // nickname; otherwise the login screen opens.
        if (currentUserAccountId != null && !TextUtils.isEmpty(currentUserAccountId)) {
            Bundle bundle = new Bundle();
            bundle.putString("path", BaseApplication.user.getImageUrl());
            bundle.putString("nick", BaseApplication.user.getNickName());
            ScreenSwitch.startActivity(mActivity, ModificationHeaderActivity.class, bundle);
        } else {
            ScreenSwitch.startActivity(mActivity, LoginActivity.class, null);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps on header and footer rows. With one header and no footer, position 1
            // maps to mAdapterDataList index 0.
            if (mXListView.getHeaderViewsCount() <= position
                    && position < mXListView.getCount() - mXListView.getFooterViewsCount()) {
                LogUtils.v(TAG, "SlidinMenu onClick Item = " + mAdapterDataList.get(position - mXListView.getHeaderViewsCount()));
                // Every item needs a signed-in user; without one, a short toast is shown and the
                // login screen opens.
                if (BaseApplication.user == null) {
                    ToastUtils.showShort(mActivity, "请先登录");
                    ScreenSwitch.startActivity(mActivity, LoginActivity.class, null);
                } else {
                    TextView tv_video = (TextView) view.findViewById(R.id.tv_video);
                    String title = tv_video.getText().toString();
                    // 根据 菜单项名称判断用户选了几项menu
                    switch (mSimMenuItems.indexOf(title)) {
                        case 0:
                            Bundle bundle = new Bundle();
                            if (BaseApplication.user.isBinding() != null &&
                                    "1".equals(BaseApplication.user.isBinding())) {
                                bundle.putBoolean("isBinding", true);
                                bundle.putString("phone", UtilSharedPreference.getStringValue(mActivity, "account"));
                            } else {
                                bundle.putBoolean("isBinding", false);
                            }
                            ScreenSwitch.startActivity(mActivity, BindingActivity.class, bundle);
                            break;

                        case 1:
                            ScreenSwitch.startActivity(mActivity, WebViewRechange.class, null);
                            break;

                        case 2:
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("fragment", "FrequentAddressFragment");
                            ScreenSwitch.startActivity(mActivity, CommActivity.class, bundle2);
                            break;

                        case 3:
                            // Resets the stored message count to 0 before opening the message
                            // list.
                            UtilSharedPreference.saveInt(mActivity, "message_number", 0);
                            Bundle bundle3 = new Bundle();
                            bundle3.putString("fragment", "NewsFragment");
                            ScreenSwitch.startActivity(mActivity, CommActivity.class, bundle3);
                            break;

                        case 4:
                            ScreenSwitch.startActivity(mActivity, SettingActivity.class, null);
                            break;

                        default:
                            break;
                    }

                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the header row and the edit icon lead to the same sign-in check in
            // modifyHeaderView.
            switch (v.getId()) {
                case R.id.linear_header:
                    modifyHeaderView();
                    break;
                case R.id.img_modify:
                    modifyHeaderView();
                    break;
            }
        }
    };

}
