/*
 * Declares an activity that does nothing on creation except show the modification header layout.
 */
package com.zenmelia;

import android.os.Bundle;

import com.base.BaseActivity;

public class ActivityMainAccess extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_modification_header);
	}
	
}
