/*
 * Declares a plain Android Activity whose onCreate only calls the superclass and sets no layout.
 */
package com.zenmelia;

import android.app.Activity;
import android.os.Bundle;

public class WeixinPal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
