/*
 * Hosts two tabbed lists, an album fragment and a video fragment, inside R.id.fragment, and drives
 * a toolbar that switches between browsing and multi-select mode. Tab clicks swap the fragment
 * through changeTab, restyle the two tab labels and reset the toolbar to browsing mode. Toolbar
 * clicks (select, select all, exit, delete) are forwarded as view ids to mIfragCallBack, the most
 * recently attached fragment that implements IfragCallBack. In the other direction, a fragment can
 * call process with EXIT_SELECT or SHOW_SELECT to flip the toolbar.
 */
package com.zenmelia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.quarevex.AlbumFragment;
import com.quarevex.VideoFragment;
import com.photoview.PhotoView;
import com.utils.LogUtils;
import com.utils.ScreenSwitch;
import com.utils.interfaces.IfragCallBack;

import java.lang.ref.WeakReference;

public class MediaActivity extends BaseActivity implements IfragCallBack {
    private static final String TAG = "MediaActivity";
    private MediaActivity context;
    private AlbumFragment albumFragment;
    private VideoFragment videoFragment;
    private ImageView image_back;
    private TextView tv_select;
    private TextView tv_select_all, tv_exit;
    private TextView tv_album, tv_video;
    private PhotoView image;
    private Button btn_delect;
    /**
     * Set in onAttachFragment to whichever fragment attached last. onClick sends it toolbar view
     * ids such as R.id.tv_select, not the EXIT_SELECT/SHOW_SELECT codes below.
     */
    private IfragCallBack mIfragCallBack;
    /**
     * Codes that process accepts from a fragment; any other value leaves the toolbar unchanged.
     */
    public static final int EXIT_SELECT = 0;
    public static final int SHOW_SELECT = 1;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        context = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Replaces whatever is in R.id.fragment with the fragment for index and tags it with the index
     * as a string ("0" or "1"), so getFragToUse can find it again by that tag.
     */
    private void changeTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = getFragToUse(index);
        ft.replace(R.id.fragment, frag, index + "");
        LogUtils.v(TAG, "ft.replace(frag)");
        ft.commit();
    }

    private Fragment getFragToUse(int pos) {
        // A fragment still held by the manager under this tag is reused first. Only when none is
        // found does the switch fall back to the cached field, creating it on first use. An index
        // other than 0 or 1 leaves frag null.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(pos + "");
        if (frag == null) {
            switch (pos) {
                case 0: {
                    if (albumFragment == null)
                        albumFragment = new AlbumFragment();
                    frag = albumFragment;
                }
                break;

                case 1: {
                    if (videoFragment == null)
                        videoFragment = new VideoFragment();
                    frag = videoFragment;
                }
                break;
            }
        }
        return frag;
    }

    /**
     * Binds the toolbar and tab views, registers this activity as their click listener, and opens
     * the album tab with its label styled as selected.
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_select.setOnClickListener(this);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        tv_select_all = (TextView) findViewById(R.id.tv_selectall);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        btn_delect = (Button) findViewById(R.id.btn_delect);
        btn_delect.setOnClickListener(this);

        image = (PhotoView) findViewById(R.id.img_video);
        tv_select_all.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        tv_album = (TextView) findViewById(R.id.tv_album);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_album.setOnClickListener(this);
        tv_video.setOnClickListener(this);

        /** 设置第一个tab */
        changeTab(0);
        // The selected tab gets the select_* drawable and dark text, while the other tab gets the
        // plain drawable and white text. The tab click cases repeat the same pairing.
        tv_album.setBackgroundResource(R.drawable.shape_album_select_left);
        tv_video.setBackgroundResource(R.drawable.shape_album_right);
        tv_video.setTextColor(Color.parseColor("#FFFFFF"));
        tv_album.setTextColor(Color.parseColor("#2B2B2B"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                ScreenSwitch.finishNormal(context);
                break;
            case R.id.tv_selectall:
                // Select all, exit and delete reach the fragment only when it is an AlbumFragment
                // or VideoFragment; otherwise the click has no effect there.
                if (mIfragCallBack instanceof AlbumFragment) {
                    mIfragCallBack.process(R.id.tv_selectall);
                } else if (mIfragCallBack instanceof VideoFragment) {
                    mIfragCallBack.process(R.id.tv_selectall);
                }
                break;
            case R.id.tv_album:
                changeTab(0);
                tv_album.setBackgroundResource(R.drawable.shape_album_select_left);
                tv_video.setBackgroundResource(R.drawable.shape_album_right);
                tv_video.setTextColor(Color.parseColor("#FFFFFF"));
                tv_album.setTextColor(Color.parseColor("#2B2B2B"));
                // Switching tabs always drops back to browsing mode, so the toolbar does not stay
                // in select mode for the new list.
                exitSelect();
                break;
            case R.id.tv_video:
                changeTab(1);
                tv_video.setBackgroundResource(R.drawable.shape_album_select_right);
                tv_album.setBackgroundResource(R.drawable.shape_album_left);
                tv_video.setTextColor(Color.parseColor("#2B2B2B"));
                tv_album.setTextColor(Color.parseColor("#FFFFFF"));
                exitSelect();
                break;
            case R.id.tv_select:
                // Unlike the other toolbar cases, this forwards the click without a type check and
                // then shows the select-mode toolbar.
                mIfragCallBack.process(R.id.tv_select);
                setSelect();
                break;
            case R.id.tv_exit:
                if (mIfragCallBack instanceof AlbumFragment) {
                    mIfragCallBack.process(R.id.tv_exit);
                } else if (mIfragCallBack instanceof VideoFragment) {
                    mIfragCallBack.process(R.id.tv_exit);
                }
                exitSelect();
                break;
            case R.id.btn_delect:
                if (mIfragCallBack instanceof AlbumFragment) {
                    mIfragCallBack.process(R.id.btn_delect);
                } else if (mIfragCallBack instanceof VideoFragment) {
                    mIfragCallBack.process(R.id.btn_delect);
                }
                break;
        }
    }

    /**
     * In browsing mode, select and back are visible, while exit, select all and delete are hidden.
     * setSelect sets each of these five views to the opposite state.
     */
    private void exitSelect() {
        tv_select.setVisibility(View.VISIBLE);
        tv_exit.setVisibility(View.GONE);
        tv_select_all.setVisibility(View.GONE);
        image_back.setVisibility(View.VISIBLE);
        btn_delect.setVisibility(View.GONE);
    }

    private void setSelect() {
        tv_select.setVisibility(View.GONE);
        tv_exit.setVisibility(View.VISIBLE);
        tv_select_all.setVisibility(View.VISIBLE);
        image_back.setVisibility(View.GONE);
        btn_delect.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // A fragment that does not implement IfragCallBack makes the cast throw. The error is
            // logged and the previous callback stays in place.
            mIfragCallBack = (IfragCallBack) fragment;
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Called by a fragment. For example, process(EXIT_SELECT), which is 0, restores the browsing
     * toolbar, and process(SHOW_SELECT), which is 1, shows the select toolbar.
     */
    @Override
    public void process(int id) {
        if (id == EXIT_SELECT) {
            exitSelect();
        } else if (id == SHOW_SELECT) {
            setSelect();
        }
    }

    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                int what = msg.what;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
