/*
 * Shows the settings "about" screen. On create it binds the back button to this activity's click
 * handler and writes the app version, read through Tools.getVersionName, into the version text.
 * onDestroy clears the self reference.
 */
package com.zenmelia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.utils.ScreenSwitch;
import com.utils.Tools;

/**
 * 关于(设置中的关于)
 */
public class AboutAvtivity extends BaseActivity {

	private AboutAvtivity context;
	private ImageView image_back;
	private TextView tv_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_avtivity);
		context=this;
		initView();
	}
	private void initView() {
		image_back=(ImageView) findViewById(R.id.image_back);//返回
		image_back.setOnClickListener(this);
		tv_code=(TextView) findViewById(R.id.tv_code);//版本号
		// The version name is set between a fixed prefix and a fixed suffix in one string.
		tv_code.setText("车先生"+ Tools.getVersionName(context)+" 版本");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back://返回
			ScreenSwitch.finishNormal(context);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context != null) {
			finish();
			context = null;
		}
	}
}
