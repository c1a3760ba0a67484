/*
 * The screen starts from the binding flag and the phone passed in the intent. onResume refreshes
 * both from the logged-in user before redrawing the texts, so the screen is correct on return from
 * the binding flow. The button's target depends on the current flag: the guide when unbound, the
 * code entry screen when bound.
 */
package com.zenmelia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.ScreenSwitch;
import com.utils.UtilSharedPreference;

/**
 * 绑定后视镜: 显示绑定状态, 未绑定时进入绑定引导, 已绑定时可以重新扫描绑定
 */
public class BindingActivity extends BaseActivity {

	private BindingActivity context;
	private ImageView image_back;
	private TextView tv_state, tv_phone;
	private Button btn_binding;
	private boolean isBinding;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		context = this;
		// Defaults to false, so an intent without the extra shows the unbound state until onResume
		// finds the user bound.
		isBinding = getIntent().getBooleanExtra("isBinding", false);
		phone = getIntent().getStringExtra("phone");
		initView();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_binding = (Button) findViewById(R.id.btn_binding);
		btn_binding.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从绑定流程回来时, 绑定成功会把用户标记为"1"
		if (BaseApplication.user != null && "1".equals(BaseApplication.user.isBinding())) {
			isBinding = true;
			// A phone passed in the intent wins; the stored account is used only when none was
			// passed.
			if (phone == null) {
				phone = UtilSharedPreference.getStringValue(context, "account");
			}
		}
		showState();
	}

	private void showState() {
		if (isBinding) {
			tv_state.setText("已绑定后视镜");
			// A bound state without a phone shows the label with an empty account instead of
			// "null".
			tv_phone.setText("绑定账号: " + (phone == null ? "" : phone));
			tv_phone.setVisibility(View.VISIBLE);
			btn_binding.setText("重新绑定");
		} else {
			tv_state.setText("未绑定后视镜");
			tv_phone.setVisibility(View.GONE);
			btn_binding.setText("立即绑定");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_binding:
			if (isBinding) {
				// 已绑定: 直接扫描新的后视镜
				ScreenSwitch.startActivity(context, ZingCodeActivity.class, null);
			} else {
				// 未绑定: 先看绑定引导
				ScreenSwitch.startActivity(context, BindingCourseActivity.class, null);
			}
			break;
		default:
			break;
		}
	}
}
