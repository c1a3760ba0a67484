/*
 * Declares an activity that only runs its base class's onCreate and sets no layout.
 */
package com.zenmelia;

import android.os.Bundle;

import com.base.BaseActivity;

public class HistoryStrokeTrack extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
