/*
 * Plays the video whose address arrives in the intent extra "url". onCreate reads the address, and
 * initView attaches a MediaController and the URI to the VideoView and requests focus. onDestroy
 * finishes the activity, clears its references and removes it from BaseActivity's shared stack.
 */
package com.zenmelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.base.BaseActivity;
import com.bean.ShakeVideo;

import java.util.Stack;

public class ShakeVideoActivity extends BaseActivity
		{
	private ShakeVideoActivity context;
	private VideoView videoView;
	private String url;
	private ShakeVideo shakeVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_shake_video);
		
		Intent intent = getIntent();
		// A missing extra leaves url null, and Uri.parse then throws NullPointerException.
		url = intent.getStringExtra("url");
		initView();
	}

	public void initView() {
		Uri uri = Uri.parse(url);
		videoView = (VideoView) findViewById(R.id.vv_video);

		videoView.setMediaController(new MediaController(this)); // 显示控制栏
		videoView.setVideoURI(uri); // 选择视频文件
		videoView.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
		if (context != null) {
			context = null;
		}
		// Removes this screen itself from the shared activity stack.
		Stack<Activity> stack = BaseActivity.getActivityStack();
		stack.remove(this);
		if (videoView != null) {
			videoView = null;
		}
	}
}
