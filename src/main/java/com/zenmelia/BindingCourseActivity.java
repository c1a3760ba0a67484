/*
 * A two-page guide shown before binding. A ViewPager shows the images array, and a row of small
 * dot views built in initData tracks the current page: onPageSelected highlights the matching dot,
 * stores the index in selected and changes the button text. The button moves from page 0 to page
 * 1, and on the last page opens ZingCodeActivity. Pressing back twice within two seconds logs out
 * and closes every activity, and a result of finishCode with no data closes this screen.
 */
package com.zenmelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.ViewPagerBindingAdapter;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.ScreenSwitch;
import com.utils.Tools;

/**
 * 绑定引导
 *
 */
public class BindingCourseActivity extends BaseActivity {
    
    /**
     * Result code that, when it comes back with null data, makes onActivityResult close this
     * screen.
     */
    public final static int finishCode = 555;
    
    private BindingCourseActivity context;
    private LinearLayout linear_point;
    private ImageView image_back;
    private Button btn_binding;
    private RelativeLayout rela;
    private ViewPagerBindingAdapter adapter;
    private ViewPager vp;
    private int[] images = {R.mipmap.binding_course_0, R.mipmap.binding_course_1};
    /**
     * One dot view per image, filled by initData; its length follows images, so adding an image
     * adds a dot.
     */
    private TextView[] tvs = new TextView[images.length];
    private int selected = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_course);
        context = this;
        // Reset so that the first back press always shows the hint instead of exiting.
        exitTime = 0;
        initView();
        initData();
    }
    
    private void initData() {
        linear_point.removeAllViews();
        // Each dot is 5dp square, while the margins are 4 raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dp2px(context, 5), Tools.dp2px(context, 5));
        params.setMargins(4, 4, 4, 4);
        for (int i = 0; i < images.length; i++) {
            TextView tv = new TextView(context);
            // The first dot starts highlighted to match the starting page 0.
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.point_binding_per);
            } else {
                tv.setBackgroundResource(R.drawable.point_binding_nor);
            }
            tvs[i] = tv;
            linear_point.addView(tv, params);
        }
    }
    
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        btn_binding = (Button) findViewById(R.id.btn_binding);
        btn_binding.setOnClickListener(this);
        rela = (RelativeLayout) findViewById(R.id.rela);
        linear_point = (LinearLayout) findViewById(R.id.linear_point);
        vp = (ViewPager) findViewById(R.id.vp);
        adapter = new ViewPagerBindingAdapter(context, images);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
                // Loops over the adapter's count while indexing tvs, so the pager count and
                // images.length have to stay equal.
                for (int i = 0; i < vp.getAdapter().getCount(); i++) {
                    if (position == i) {
                        tvs[position].setBackgroundResource(R.drawable.point_binding_per);
                    } else {
                        tvs[i].setBackgroundResource(R.drawable.point_binding_nor);
                    }
                }

                // Page 0 shows a "next step" label; any later page shows the "bind now" label.
                if (selected == 0) {
                    btn_binding.setText("下一步");
                } else {
                    btn_binding.setText("马上绑定");
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        
        vp.setCurrentItem(selected);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.image_back:
                ScreenSwitch.finishNormal(context);
                break;
                
            case R.id.btn_binding:
                // From page 0 the button moves to page 1; from any other page it opens
                // ZingCodeActivity.
                if (selected == 0) {
                    vp.setCurrentItem(selected + 1);
                } else  {
                    ScreenSwitch.startActivity(context, ZingCodeActivity.class, null);
                }
                break;
                
            default:
                break;
        }
    }
    
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Example: presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms only show the
        // hint again, and the second press starts a new two-second window.
        if (current - exitTime > 2000) {
            Tools.ShowToast(context, "再按一次退出程序");
            Tools.Log("再按一次退出程序");
            exitTime = current;
        } else {
            // Logs out before finishing every activity, so leaving from here also ends the
            // session.
            BaseApplication.logOut();
            BaseApplication.getInstance().finishAll();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (finishCode == resultCode && data == null) {
            ScreenSwitch.finishNormal(context);
        }
    }
}
