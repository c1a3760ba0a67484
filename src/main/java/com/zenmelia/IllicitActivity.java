/*
 * Shows the activity_illicit screen, whose only action, the dialog_ok view, closes it through
 * ScreenSwitch.finishNormal.
 */
package com.zenmelia;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.utils.ScreenSwitch;

public class IllicitActivity extends BaseActivity{

	private Dialog illicitDialog;
	private TextView dialog_ok;
	private IllicitActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illicit);
		context = this;
		dialog_ok = (TextView) findViewById(R.id.dialog_ok);
		// Uses its own anonymous listener rather than the activity's onClick, so BaseActivity's
		// click handling is not involved for this view.
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenSwitch.finishNormal(context);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// context is set in onCreate, so this branch runs on destroy, calling finish and dropping
		// the stored reference.
		if (context != null) {
			finish();
			context = null;
		}
	}
}
