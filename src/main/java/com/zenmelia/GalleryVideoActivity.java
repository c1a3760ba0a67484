/*
 * Shows the gallery_video layout and adds no behavior beyond what BaseActivity provides.
 */
package com.zenmelia;

import android.os.Bundle;

import com.base.BaseActivity;

public class GalleryVideoActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_video);
	}

}
