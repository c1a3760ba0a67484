/*
 * Hosts a detail fragment chosen by the "type" extra. Only "TravelDetailFragment" is recognised;
 * it adds a TravelDetailFragment with the full extras as arguments. Any other type leaves the
 * container empty. A static helper formats epoch milliseconds with a given pattern.
 */
package com.zenmelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.base.BaseActivity;
import com.quarevex.TravelDetailFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TravelDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TravelDetailsActivity";

    private RelativeLayout layout_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traveldetails);
        initView();
        // After a recreation the fragment manager has already restored the detail fragment.
        if (savedInstanceState == null) {
            initIntent();
        }
    }

    private void initIntent() {
        Intent intent = this.getIntent();

        Bundle bundle = intent.getExtras();
        String type = intent.getExtras().getString("type");
        // Comparing from the constant side means a missing "type" extra just skips the fragment,
        // without throwing.
        if ("TravelDetailFragment".equals(type)) {
            setTravelDetailFragment(bundle);
        }
    }

    private void setTravelDetailFragment(Bundle bundle) {
        Fragment fragment = new TravelDetailFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        String fargmentTag = "TravelDetailFragment";
        fragmentTransaction.add(R.id.layout_container, fragment, fargmentTag);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();

    }

    private void initView() {
        layout_container = (RelativeLayout) findViewById(R.id.layout_container);

    }

    /**
     * Formats in the device's default time zone and locale, with adding zero leaving dateTime
     * unchanged. For example, with the zone set to UTC, the pattern "HH:mm" and 90000 ms give
     * "00:01".
     */
    public static String getFormatedDateTime(String pattern, long dateTime) {

        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);

        return sDateFormat.format(new Date(dateTime + 0));
    }
}
