/*
 * Takes the trimmed IMEI and MAC as typed and passes them on in a Bundle under the keys imei and
 * mac. When a result with BindingCourseActivity.finishCode and no data comes back, this screen
 * closes with that same code, handing the result on to the screen that opened it.
 */
package com.zenmelia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.BaseActivity;
import com.utils.ScreenSwitch;
import com.utils.Tools;

/**
 * 绑定后视镜: 输入后视镜上显示的设备IMEI和MAC, 再到LegalActivity确认绑定
 */
public class ZingCodeActivity extends BaseActivity {

	private ZingCodeActivity context;
	private ImageView image_back;
	private EditText edit_imei, edit_mac;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zing_code);
		context = this;
		initView();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		edit_imei = (EditText) findViewById(R.id.edit_imei);
		edit_mac = (EditText) findViewById(R.id.edit_mac);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_ok:
			String imei = edit_imei.getText().toString().trim();
			String mac = edit_mac.getText().toString().trim();
			// Both fields are required. Input of only spaces counts as empty after trim, and the
			// early return means nothing is started.
			if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(mac)) {
				Tools.ShowToast(context, "IMEI和MAC不能为空!");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("imei", imei);
			bundle.putString("mac", mac);
			ScreenSwitch.startActivity(context, LegalActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑定成功(555)后把结果交给上一个页面
		if (BindingCourseActivity.finishCode == resultCode && data == null) {
			ScreenSwitch.finishNormal(context, null, BindingCourseActivity.finishCode);
		}
	}
}
