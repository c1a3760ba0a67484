/*
 * Base for the app's activities. Each instance adds itself to a static stack and to
 * BaseApplication.messages when created, and removes itself from both when destroyed. The stack
 * therefore holds created, not yet destroyed activities, oldest first. The click and message
 * callbacks are empty here for subclasses to override.
 */
package com.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Stack;

/**
 * 所有页面的基类：登记打开的页面（BaseApplication 的 finishAll 等也用这一份），
 * 并接收推送消息（BaseApplication.messages）
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener,
		BaseApplication.MessageAccepteListener {
	/** 打开着的页面，最后打开的在栈顶 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Returns the static stack itself, not a copy, so a caller that changes it changes this record
	 * too.
	 */
	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	/** 当前（最后打开的）页面，没有时为 null */
	public static Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack.add(this);
		BaseApplication.messages.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityStack.remove(this);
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
