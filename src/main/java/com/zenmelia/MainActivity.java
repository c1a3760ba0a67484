/*
 * Runs the main screen: a title bar, four bottom tabs over one fragment container, plus a share
 * dialog and a settings drop-down. onCreate builds the views, starts the model and push service,
 * registers two broadcast receivers that onDestroy unregisters, and shows the saved or first tab.
 * Tab clicks reach changeTab, which swaps tab icons and, in one transaction, hides the known
 * fragments, adds the chosen one tagged by its index if absent, and shows it; getFragToUse creates
 * fragments lazily and sets the title bar. Share clicks send a location link through ShareSDK's
 * WeChat platform, and intents may forward a video name to DDPushService.
 */
package com.zenmelia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.base.Constants;
import com.easemob.chat.EMChatManager;
import com.quarevex.LongRangeControlFragment;
import com.quarevex.LoveCarFragment;
import com.quarevex.MyFragment;
import com.quarevex.NavigateFragment;
import com.model.MainActivity.MainActivityModel;
import com.ixranix.NewMessageBroadcastReceiver;
import com.service.DDPushService;
import com.service.DDPushStart;
import com.utils.LogUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Intent extra key read by dealVideo; a non-empty value under it is handed to DDPushService.
     */
    public static final String P_VIDEO_NAME = "p_videoName";
    private TextView tv_title, tv_Access;
    private ImageView image_left, image_setting;
    private RelativeLayout rl_access;
    private Button btn_sendwx, btn_exit;
    /**
     * Same object as this, kept so inner classes and listeners can pass the activity as a Context.
     */
    private MainActivity context;
    /**
     * Time of the last back press that showed the exit toast, or of onCreate; onBackPressed
     * measures a 2000 ms window from it.
     */
    private long exitTime = 0;
    private MainActivityModel mMainActivityModel;
    /**
     * Result code that onActivityResult matches (4097 is 0x1001); with a nickname or header change
     * flag set, the sliding menu header is refreshed.
     */
    public static final int MODIFICATION_HEADER = 4097;
    /**
     * Holds the latest dialog from showShareDialog; the close, back and send clicks dismiss
     * whichever dialog it holds, and it stays null until the first share click.
     */
    private AlertDialog mAccessDialog;
    public static boolean isaccess = false;
    private ImageView image_main_back;
    private DialogBroadCast dialogReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        // Starting the exit window here means a back press within 2000 ms of creation takes the
        // finish branch of onBackPressed.
        exitTime = System.currentTimeMillis();
        context = this;
        isSee = true;
        initView();
        // The model is created after initView so the views exist; onResume, onClick and
        // onBackPressed all call into it, so it must be set before the first resume.
        mMainActivityModel = new MainActivityModel(context);
        mMainActivityModel.init();

        // lastTime is still 0 here, so the 100 ms guard in changeTab lets this first call through.
        // A recreated screen shows the tab it had, whose restored fragment is then the one shown.
        index = savedInstanceState == null ? 0 : savedInstanceState.getInt("index");
        changeTab(index);
        DDPushStart.start(context);
        // Listens for Constants.DialoagActivity broadcasts for the life of the activity; onDestroy
        // unregisters it.
        registUnBindBroadCast();
        msgReceiver = new NewMessageBroadcastReceiver();
        // The receiver hears the chat manager's command-message action; priority 3 places it among
        // receivers of an ordered broadcast, where higher values run first.
        IntentFilter cmdFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdFilter.setPriority(3);
        registerReceiver(msgReceiver, cmdFilter);

        // ShareSDK is initialised here so shareWethat can later fetch the WeChat platform.
        ShareSDK.initSDK(this);

        Intent it = getIntent();
        dealVideo(it);
    }

    /**
     * Forwards a video name from an intent to DDPushService as command "99" with the name under
     * "videoName"; an intent without the extra, or with an empty value, starts nothing.
     */
    private void dealVideo(Intent it) {
        String videoName = it.getStringExtra(P_VIDEO_NAME);
        if (!TextUtils.isEmpty(videoName)) {
            Intent serviceIt = new Intent(this, DDPushService.class);
            serviceIt.putExtra("CMD", "99");
            serviceIt.putExtra("videoName", videoName);
            startService(serviceIt);
        }
    }

    @Override
    protected void onNewIntent(Intent it) {
        // Runs when a new intent reaches the already running activity, so a video request is
        // handled without recreating the screen.
        dealVideo(it);
        super.onNewIntent(it);
    }

    /**
     * Looks up the views and routes their clicks to onClick; the share dialog's buttons are wired
     * separately in showShareDialog because they live in the dialog window.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_Access = (TextView) findViewById(R.id.tv_Access);
        image_setting = (ImageView) findViewById(R.id.image_setting);
        image_left = (ImageView) findViewById(R.id.image_left);
        rl_access = (RelativeLayout) findViewById(R.id.rl_access);
        btn_sendwx = (Button) findViewById(R.id.btn_sendwx);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        image_main_back = (ImageView) findViewById(R.id.image_main_back);

        // Tab buttons: main0 to main3 map to tab indexes 0 to 3 in onClick and changeTab.
        ll_host_tab = (LinearLayout) findViewById(R.id.ll_host_tab);
        main0 = (ImageView) findViewById(R.id.main0);
        main1 = (ImageView) findViewById(R.id.main1);
        main2 = (ImageView) findViewById(R.id.main2);
        main3 = (ImageView) findViewById(R.id.main3);

        image_left.setOnClickListener(this);
        rl_access.setOnClickListener(this);
        btn_sendwx.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        image_left.setOnClickListener(this);
        image_main_back.setOnClickListener(this);

        main0.setOnClickListener(this);
        main1.setOnClickListener(this);
        main2.setOnClickListener(this);
        main3.setOnClickListener(this);

        // Tapping this title-bar text opens the share dialog; getFragToUse makes it visible only
        // on tab 0.
        tv_Access.setOnClickListener(this);
    }

    /**
     * Switches to tab index 0..3: highlights its icon, then hides the other fragments and shows
     * the chosen one in a single committed transaction.
     */
    private void changeTab(int index) {
        // Calls less than 100 ms after the previous accepted one are dropped. Example: accepted at
        // t=1000, a call at t=1050 returns at once, one at t=1100 proceeds.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime < 100) {
            return;
        }
        lastTime = nowTime;

        // The three arrays share the tab order, so entry i of each belongs to tab i; the selected
        // tab gets its _sel icon and the rest their _nor icons.
        ImageView[] images = {main0, main1, main2, main3};
        int[] offResId = {R.mipmap.tab_menu_nor, R.mipmap.tab_yuanchengkongzhi_nor,
                R.mipmap.tab_car_nor, R.mipmap.tab_user_nor};
        int[] onResId = {R.mipmap.tab_menu_sel, R.mipmap.tab_yuanchengkongzhi_sel,
                R.mipmap.tab_car_sel, R.mipmap.tab_user_sel};

        for (int i = 0; i < images.length; i++) {
            if (index == i) {
                images[i].setImageResource(onResId[i]);
            } else {
                images[i].setImageResource(offResId[i]);
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is the index as a string, e.g. "2" for tab 2, which is how both this method and
        // getFragToUse find a fragment already in the manager.
        String tag = String.valueOf(index);
        hideFragments(ft);
        // Called for its side effects: it creates the tab's fragment field when null and sets the
        // title bar text and visibility for the tab.
        getFragToUse(index);
        Fragment toUseFrag = getSupportFragmentManager().findFragmentByTag(tag);
        // When the manager has no fragment under this tag, the second getFragToUse call finds the
        // field set by the first call and returns it, so that instance is added. Example: the
        // first visit to tab 1 creates longRangeControlFragment in the first call and the second
        // call returns it for ft.add.
        if (toUseFrag == null) {
            toUseFrag = getFragToUse(index);
            ft.add(R.id.fragment, toUseFrag, tag);
        }
        // This also covers a fragment found by tag that is held in none of the four fields, which
        // hideFragments cannot reach.
        if (mPreFrag != null && toUseFrag != mPreFrag) {
            ft.hide(mPreFrag);
        }
        // Transaction operations apply in order, so showing after the hides leaves the chosen
        // fragment visible; mPreFrag records it for the next switch.
        ft.show(toUseFrag);
        mPreFrag = toUseFrag;
        ft.commit();
        LogUtils.v(TAG, "ft.replace(frag)");
    }

    /**
     * Returns the fragment for a tab and sets the title text, tv_Access and image_setting
     * visibility for it. In the call that creates the field it returns the manager's fragment
     * under the index tag (null if none); on later calls it returns the field. An index outside
     * 0..3 only returns whatever the manager holds under that tag.
     */
    private Fragment getFragToUse(int index) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(index + "");
        switch (index) {
            case 0:
                if (navigateFragment == null) {
                    navigateFragment = NavigateFragment.newInstance(null);
                } else {
                    frag = navigateFragment;
                }
                tv_title.setText("车先生");
                // The share entry in the title bar is visible only on tab 0; the other tabs hide
                // it.
                tv_Access.setVisibility(View.VISIBLE);
                image_setting.setVisibility(View.GONE);
                break;
            case 1:
                if (longRangeControlFragment == null) {
                    longRangeControlFragment = LongRangeControlFragment.newInstance(null);
                } else {
                    frag = longRangeControlFragment;
                }
                tv_title.setText("我的控制");
                tv_Access.setVisibility(View.GONE);
                image_setting.setVisibility(View.GONE);
                break;
            case 2:
                if (loveCarFragment == null) {
                    loveCarFragment = LoveCarFragment.newInstance(null);
                } else {
                    frag = loveCarFragment;
                }
                tv_title.setText("我的爱车");
                tv_Access.setVisibility(View.GONE);
                image_setting.setVisibility(View.GONE);
                break;

            case 3:
                if (myFragment == null) {
                    myFragment = MyFragment.newInstance(null);
                } else {
                    frag = myFragment;
                }
                tv_title.setText("我的行程");
                tv_Access.setVisibility(View.GONE);
                image_setting.setVisibility(View.GONE);
                break;


            default:
                break;
        }
        return frag;
    }

    /**
     * Hides each of the four fragment fields that has been created; null fields are skipped, so
     * tabs never visited are untouched.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (navigateFragment != null) {
            ft.hide(navigateFragment);
        }
        if (longRangeControlFragment != null) {
            ft.hide(longRangeControlFragment);
        }
        if (loveCarFragment != null) {
            ft.hide(loveCarFragment);
        }
        if (myFragment != null) {
            ft.hide(myFragment);
        }
    }

    private LinearLayout ll_host_tab;
    private ImageView main0, main1, main2, main3;
    private NavigateFragment navigateFragment;
    private LongRangeControlFragment longRangeControlFragment;
    private LoveCarFragment loveCarFragment;
    private MyFragment myFragment;
    /**
     * Currently selected tab, 0..3; saved in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private int index = 0;
    /**
     * True from onCreate or onResume until onStop; onBackPressed does nothing while it is false.
     */
    private boolean isSee;
    /**
     * Time of the last changeTab call that passed the 100 ms guard; 0 lets the first call through.
     */
    private long lastTime = 0;
    private NewMessageBroadcastReceiver msgReceiver;
    /**
     * Fragment shown by the last changeTab, hidden on the next switch when a different one is
     * chosen.
     */
    private Fragment mPreFrag = null;

    @Override
    protected void onResume() {
        isSee = true;
        super.onResume();
        mMainActivityModel.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isSee = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "index", the key onCreate and onRestoreInstanceState read to show the same
        // tab after recreation.
        outState.putInt("index", index);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, which has already read the same key, so this assigns the value
        // changeTab already used.
        index = savedInstanceState.getInt("index");
    }

    /**
     * Single click handler for the title bar, tab bar and share dialog buttons.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Message.obtain();
        switch (v.getId()) {
            // The dialog's close button and image_main_back both only dismiss the share dialog,
            // and do nothing before one exists.
            case R.id.btn_exit:
                if (mAccessDialog != null) {
                    mAccessDialog.dismiss();
                }
                break;
            case R.id.image_left:
                mMainActivityModel.requestCheckSim();
                mMainActivityModel.showSlidingMenu();
                break;
            case R.id.image_main_back:
                if (mAccessDialog != null) {
                    mAccessDialog.dismiss();
                }
                break;
            case R.id.tv_Access:
                showShareDialog();
                break;
            case R.id.image_setting:
                initCarvideoPopwindow();
                break;
            case R.id.main0:
                // index is updated before changeTab so a later save stores the tapped tab.
                index = 0;
                changeTab(index);
                break;
            case R.id.main1:
                index = 1;
                changeTab(index);
                break;
            case R.id.main2:
                index = 2;
                changeTab(index);
                break;
            case R.id.main3:
                index = 3;
                changeTab(index);
                break;
            // The dialog closes whether or not building the share succeeded, because shareWethat
            // catches its own exceptions.
            case R.id.btn_sendwx:
                shareWethat();
                if (mAccessDialog != null) {
                    mAccessDialog.dismiss();
                }
                break;
            // Header and edit icon clicks both reach switchModifyHeader, which needs a signed-in
            // account.
            case R.id.linear_header:
                switchModifyHeader();
                break;
            case R.id.img_modify:
                switchModifyHeader();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login screen when the current account id is null or empty; otherwise opens
     * ModificationHeaderActivity with the user's image URL under "path" and nickname under "nick".
     */
    private void switchModifyHeader() {
        String accountId = BaseApplication.getInstance().getCurrentUserAccountId();
        if (accountId == null || TextUtils.isEmpty(accountId)) {
            ScreenSwitch.startActivity(context, LoginActivity.class, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("path", BaseApplication.user.getImageUrl());
            bundle.putString("nick", BaseApplication.user.getNickName());
            ScreenSwitch
                    .startActivity(context, ModificationHeaderActivity.class,
                            bundle);
        }
    }

    /**
     * Builds a focusable drop-down under image_setting whose calibration row opens
     * CalibrationModelsActivity and closes the popup.
     */
    private void initCarvideoPopwindow() {
        LinearLayout mSpinner = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.carvideo_popwindow, null);
        LinearLayout calibration = (LinearLayout) mSpinner.findViewById(R.id.ll_calibration);

        final PopupWindow mAskWindow = new PopupWindow(mSpinner,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        calibration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CalibrationModelsActivity.class));
                mAskWindow.dismiss();
            }
        });
        // A background drawable, here fully transparent, is what lets touches outside the
        // focusable popup dismiss it.
        mAskWindow.setBackgroundDrawable(new ColorDrawable(0));
        mAskWindow.setOutsideTouchable(true);
        mAskWindow.setClippingEnabled(true);
        mAskWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        mAskWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAskWindow.showAsDropDown(image_setting, 0, 0);
    }

    private void registUnBindBroadCast() {
        dialogReceiver = new DialogBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.DialoagActivity);
        registerReceiver(dialogReceiver, intentFilter);
    }

    /**
     * Reacts only to the Constants.DialoagActivity action by opening DialogActivity with "type" 0,
     * using the outer activity as the launching context.
     */
    class DialogBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            String action = intent.getAction();
            if (Constants.DialoagActivity.equals(action)) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                ScreenSwitch.startActivity(context, DialogActivity.class, bundle);
            }
        }

    }


    /**
     * Builds a map page link whose jsondata parameter holds accountId, clientId (the device IMEI
     * from Tools), lat and lng from the application's stored location, then shares it as a titled
     * web page with the default head image to WeChat friends through ShareSDK.
     */
    private void shareWethat() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            String accountid = BaseApplication.user.getAccountId();
            String clientId = Tools.getImei(this);
            double latitude = BaseApplication.getInstance().myAMapLocation.getLatitude();
            double longitude = BaseApplication.getInstance().myAMapLocation.getLongitude();
            // The payload looks like {"accountId":"a1","clientId":"c1","lat":30.5,"lng":114.3} and
            // is appended as text after jsondata=.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountId", accountid);
            jsonObject.put("clientId", clientId);
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);


            String url = "http://www.carapp.example/client/a-wx-map?jsondata=" + jsonObject.toString();
            LogUtils.v(TAG, "shareWethat url = " + url);



            Platform platform_wxFriend = ShareSDK.getPlatform(this, Wechat.NAME);


            Wechat.ShareParams sp = new Wechat.ShareParams();

            // share as a web page
            sp.setShareType(4);
            sp.setTitle("开车来接你");
            String phone = UtilSharedPreference.getStringValue(context, "account");

            // The nickname precedes the phone only when it exists and differs from the stored
            // account value; e.g. nickname "N" with account "123" gives "N～123 ...", while a
            // nickname equal to "123" gives just "123 ...".
            if (BaseApplication.user.getNickName() != null && !BaseApplication.user.getNickName().equals(phone)) {
                sp.setText(BaseApplication.user.getNickName() + "～" + phone + " 开车来接你，请确认你的位置。");
            } else {
                sp.setText(phone + " 开车来接你，请确认你的位置。");
            }
            Resources resource = context.getResources();
            // The default head drawable is cast to BitmapDrawable; its bitmap becomes the share
            // thumbnail.
            Bitmap bmp = ((BitmapDrawable) resource.getDrawable(R.mipmap.head_def)).getBitmap();
            sp.setImageData(bmp);
            sp.setUrl(url);

            // The listener only logs: onError prints the error code and message, and onComplete
            // and onCancel have no visible effect.
            platform_wxFriend.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    LogUtils.v(TAG, "");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    String errorMsg = "" + throwable.getMessage();
                    throwable.printStackTrace();
                    LogUtils.e(TAG, "errorCode i = " + i);
                    LogUtils.e(TAG, errorMsg);
                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });

            platform_wxFriend.share(sp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back never reaches super.onBackPressed. Each press closes the sliding menu; a press more
     * than 2000 ms after exitTime shows a toast and resets it, a press within 2000 ms finishes
     * every activity through finishAll. Example: presses at t=10000 and t=11500 exit; at t=10000
     * and t=12500 both toast.
     */
    @Override
    public void onBackPressed() {
        if (isSee) {
            mMainActivityModel.dismissSlidingMenu();
            long currentTime = System.currentTimeMillis();
            if ((currentTime - exitTime) > 2000) {
                ToastUtils.showShort(context, "再按一次退出程序");
                LogUtils.i(TAG, "再按一次退出程序");
                exitTime = currentTime;
            } else {
                ToastUtils.cancelToast();
                BaseApplication.getInstance().finishAll();
            }
        }
    }

    /**
     * Only results with data and result code MODIFICATION_HEADER matter; the request code is not
     * checked, and the header refreshes when either flag is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            switch (resultCode) {
                case MODIFICATION_HEADER:
                    boolean isModifyNickName = data.getBooleanExtra(
                            "isModifyNickName", false);
                    boolean isModifyHeaderOk = data.getBooleanExtra("isModifyHeaderOk", false);
                    if (isModifyNickName || isModifyHeaderOk) {
                        mMainActivityModel.refreshSlidingMenuHeader();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both receivers are unregistered and nulled, and the null checks skip any receiver already
     * cleared.
     */
    @Override
    protected void onDestroy() {
        isSee = false;
        super.onDestroy();
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        if (dialogReceiver != null) {
            unregisterReceiver(dialogReceiver);
            dialogReceiver = null;
        }
    }


    /**
     * Shows a new AlertDialog each call; its window content is replaced with the access layout
     * after show(), once the dialog window exists. Its buttons reuse the ids btn_exit and
     * btn_sendwx, so their clicks land in the same onClick cases as the main layout's buttons.
     */
    private void showShareDialog() {
        mAccessDialog = new AlertDialog.Builder(this).create();
        mAccessDialog.show();
        Window window = mAccessDialog.getWindow();

        window.setContentView(R.layout.layout_access_dialog);
        new DisplayMetrics();

        // Width is the display's widthPixels, e.g. 1080 on a 1080-pixel-wide screen, with height
        // wrapping the layout and the window anchored bottom centre.
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams p = window.getAttributes();

        p.width = screenWidth;
        p.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
        Button btn_sendwx = (Button) window.findViewById(R.id.btn_sendwx);

        btn_sendwx.setOnClickListener(this);
        btn_exit.setOnClickListener(this);

    }
}
