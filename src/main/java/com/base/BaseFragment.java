/*
 * Base fragment that adds itself to the push listeners in onCreate and removes itself in
 * onDestroy. Its click and message handlers do nothing until a subclass overrides them.
 */
package com.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有 Fragment 的基类：接收推送消息（BaseApplication.messages）
 */
public class BaseFragment extends Fragment implements View.OnClickListener,
		BaseApplication.MessageAccepteListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.messages.add(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate, so a destroyed fragment stops receiving messages.
		BaseApplication.messages.remove(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void accepteMessage(int uri, long time, String message) {
	}

	@Override
	public void accepteBaiDuMessage(String message) {
	}
}
