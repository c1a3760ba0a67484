/*
 * Inflates the shake_alarm layout, looks up two text views and a video button, and registers the
 * activity as the button's click listener; onClick switches on the view id.
 */
package com.zenmelia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseActivity;

public class ShakeAlbumActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView tv_data;
	private TextView tv_time;
	private Button btn_video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.shake_alarm);
		initView();
	}

	private void initView() {
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_time = (TextView) findViewById(R.id.tv_startTime);
		btn_video = (Button) findViewById(R.id.btn_video);
		setListener();
	}

	private void setListener() {
		btn_video.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, before the id switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_video:// 视频
			
			break;

		default:
			break;
		}
	}

}
