/*
 * Plays one video whose address comes from the "url" argument, in a VideoView with a media
 * controller. Playback pauses when the fragment pauses and is released when the view is destroyed.
 * The back button closes the activity.
 */
package com.quarevex;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.base.BaseFragment;
import com.utils.ScreenSwitch;
import com.zenmelia.R;

/**
 * 播放抖动视频, 地址在参数"url"里
 */
public class ShakeVideoPlayFragment extends BaseFragment {
	private View view;
	private VideoView vv_video;
	private TextView tv_back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shake_video_play, container, false);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		vv_video = (VideoView) view.findViewById(R.id.vv_video);
		// With no arguments or no url, the page is shown but nothing plays.
		String url = getArguments() == null ? null : getArguments().getString("url");
		if (url != null) {
			vv_video.setMediaController(new MediaController(getActivity())); // 显示控制栏
			vv_video.setVideoURI(Uri.parse(url));
			vv_video.requestFocus();
			vv_video.start();
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		vv_video.pause();
	}

	@Override
	public void onDestroyView() {
		// Playback is stopped before the superclass tears down the view, so the player is released
		// while the VideoView still exists.
		vv_video.stopPlayback();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// 关闭播放页面
			ScreenSwitch.finishNormal(getActivity());
			break;
		default:
			break;
		}
	}
}
