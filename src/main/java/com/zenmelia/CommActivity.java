/*
 * Hosts one fragment at a time in fragment_container, chosen by the name passed under the FRAG
 * extra, and keeps each fragment it replaces on a stack for back navigation. showFragment swaps in
 * a new fragment and pushes the old one. back pops and restores the most recent one, or finishes
 * when none remain. process lets hosted fragments start either path through IfragCallBack codes.
 */
package com.zenmelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.base.BaseActivity;
import com.quarevex.AddAddressFragment;
import com.quarevex.FrequentAddressFragment;
import com.quarevex.NewsFragment;
import com.utils.interfaces.IfragCallBack;

import java.util.Stack;

/**
 * 公共Activity
 * 
 */
public class CommActivity extends BaseActivity implements IfragCallBack {
	private static final String TAG = "CommActivity";
	private Stack<Fragment> mFragmentsStack;
	public static final String FRAG = "fragment";// 传递参数的key
	public static final String FREQUENT_ADDRESS = "FrequentAddressFragment";// 常用地址页面
	public static final String ADD_ADDRESS = "AddAddressFragment";//添加地址页面
	public static final String NEWS_FRAGMENT="NewsFragment";//新闻页面
	public static final int BACK_PRESS = 100;// 监听返回事件
	public static final int ADD_HOME_ADDRESS = 101;// 添加家的住址
	public static final int ADD_COMPANY_ADDRESS = 102;// 添加公司住址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm);
		Intent intent = getIntent();
		initIntent(intent);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reuses the existing stack, so the fragment it names is layered above the
		// current one.
		initIntent(intent);
	}

	private void initIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		String frag = bundle.getString(FRAG);
		showFragment(frag, bundle);
	}

	private void showFragment(String frag, Bundle bundle) {
		// An empty name finishes the activity; an unknown name creates no fragment and leaves the
		// screen as it is.
		if (TextUtils.isEmpty(frag)) {
			finish();
		} else {
			if (mFragmentsStack == null) {
				mFragmentsStack = new Stack<Fragment>();
			}
			Fragment fragment = null;
			if (FREQUENT_ADDRESS.equals(frag)) {// 显示常用地址的fragment
				fragment = FrequentAddressFragment.newInstance(bundle);
			} else if (ADD_ADDRESS.equals(frag)) {// 添加地址fragment
				fragment = AddAddressFragment.newInstance(bundle);
			}else if(NEWS_FRAGMENT.equals(frag)){//新闻页面
				fragment = new NewsFragment();
			}
			if (fragment != null) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment lastFragment = getSupportFragmentManager()
						.findFragmentById(R.id.fragment_container);
				// The replaced fragment is removed from the container but kept on the stack, so
				// back can add it again later. Example: open FREQUENT_ADDRESS, then ADD_ADDRESS,
				// and the stack holds the frequent-address fragment.
				if (lastFragment != null) {
					ft.remove(lastFragment);
					mFragmentsStack.push(lastFragment);
				}
				ft.add(R.id.fragment_container, fragment, fragment.getClass()
						.getSimpleName());
				ft.show(fragment);
				ft.commit();
			}

		}
	}

	/**
	 * 回退事件
	 */
	private void back() {
		// The fragment on screen is removed without being pushed, so each back step discards it;
		// with an empty or missing stack the activity finishes.
		if (mFragmentsStack != null && mFragmentsStack.size() > 0) {
			Fragment fragment = mFragmentsStack.pop();
			if (fragment == null) {
				finish();
			} else {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment lastFragment = getSupportFragmentManager()
						.findFragmentById(R.id.fragment_container);
				if (lastFragment != null) {
					ft.remove(lastFragment);
				}
				ft.add(R.id.fragment_container, fragment, fragment.getClass()
						.getSimpleName());
				ft.show(fragment);
				ft.commit();
			}
		} else {
			finish();
		}
	}

	@Override
	public void process(int id) {
		switch (id) {
		case BACK_PRESS:// 监听fragment返回事件
			back();
			break;
		case ADD_HOME_ADDRESS:// 添加家的住址
			Bundle bundle = new Bundle();
			// The type extra tells the add-address fragment which address it is adding.
			bundle.putString("type", "type_home");
			showFragment(ADD_ADDRESS, bundle);
			break;
		case ADD_COMPANY_ADDRESS:// 添加公司的住址
			bundle = new Bundle();
			bundle.putString("type", "type_company");
			showFragment(ADD_ADDRESS, bundle);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFragmentsStack != null) {
			mFragmentsStack.clear();
			mFragmentsStack = null;
		}
	}

}
