/*
 * Shows a dialog-styled screen that stays open only when the starting intent carries a type extra
 * other than -1. Its OK button opens BindingCourseActivity when the current user's binding value
 * is not "1", then closes. Pressing back twice within two seconds finishes every activity through
 * BaseApplication.
 */
package com.zenmelia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.utils.ScreenSwitch;
import com.utils.Tools;

public class DialogActivity  extends  BaseActivity{
	private DialogActivity context;
	private Dialog unwrapDialog;
	private TextView dialog_ok;
	private int type = -1;
	private long exitTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		context = this;
		exitTime = 0;
		type = getIntent().getIntExtra("type", -1);
		if(type==-1){
			ScreenSwitch.finishNormal(context);
		}else{
			initView();
		}
	}
	
	private void initView(){
		dialog_ok = (TextView) findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!BaseApplication.user.isBinding().equals("1")) {
					ScreenSwitch.startActivity(context,
							BindingCourseActivity.class,
							null);
				}
				ScreenSwitch.finishNormal(context);
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent only checks the type again; the view set up in onCreate is kept.
		type = intent.getIntExtra("type", -1);
		if(type==-1){
			ScreenSwitch.finishNormal(context);
		}
	}
	
	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// exitTime starts at 0, so the first press always shows the hint; a second press within
		// 2000 ms of it exits.
		if (now - exitTime > 2000) {
			Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Tools.Log("再按一次退出程序");
			exitTime = now;
		} else {
			Tools.cancelToast();
			BaseApplication.getInstance().finishAll();
		}
	}
	
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
