/*
 * SD card menu screen with stroke record, lock record and format rows, all registered to one click
 * handler that acts only on the back icon.
 */
package com.zenmelia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.BaseActivity;
import com.utils.ScreenSwitch;

public class SDCardMirrorActivity extends BaseActivity implements View.OnClickListener{
	private SDCardMirrorActivity context;
	private ImageView back;
	private LinearLayout strokeRecord,lockRecord,format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdcard_mirror);
		context=this;
		initView();
	}
	
	private void initView(){
		strokeRecord=(LinearLayout) findViewById(R.id.ll_stroke_record);
		lockRecord=(LinearLayout) findViewById(R.id.ll_lock_record);
		format=(LinearLayout) findViewById(R.id.ll_format);
		back=(ImageView) findViewById(R.id.image_back);
		back.setOnClickListener(this);
		strokeRecord.setOnClickListener(this);
		lockRecord.setOnClickListener(this);
		format.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back icon has a case; taps on the three rows reach only super.onClick.
		switch(v.getId()){
		case R.id.image_back:
			ScreenSwitch.finish(context);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// context is set in onCreate and never cleared, so this finish call runs on every destroy.
		if(context!=null){
			finish();
		}
	}
	
}
