/*
 * Hosts a ShakeVideoPlayFragment in the fragment_container layout. The fragment receives the
 * launching intent's extras, unchanged, as its arguments. The fragment is added only on a fresh
 * start. On destroy, the screen also removes itself from BaseActivity's shared activity stack.
 */
package com.zenmelia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.base.BaseActivity;
import com.quarevex.ShakeVideoPlayFragment;

import java.util.Stack;

public class ShakeVideoActivitys extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_videos);
        initView();
        // After a recreation the fragment manager has already restored the player.
        if (savedInstanceState == null) {
            setFragment();
        }
    }

    private void initView() {
        fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
    }

    private RelativeLayout fragment_container;

    private void setFragment() {
        Bundle bundle = getIntent().getExtras();
        // The whole extras bundle is passed on, so any keys the fragment reads must be put on the
        // intent that opens this screen.
        Fragment fragment = new ShakeVideoPlayFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        // The tag "ShakeVideoPlayFragment" lets the fragment be found again with
        // findFragmentByTag, including after a restore.
        fragmentTransaction.add(R.id.fragment_container, fragment,
                "ShakeVideoPlayFragment");
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        Stack<Activity> activityStack = BaseActivity.getActivityStack();
        // This removes this screen itself from the shared activity stack.
        activityStack.remove(this);
    }

    private class AnimationImp implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

}
