package com.zalvobex.innobiker2013;

import android.app.Activity;
import android.os.Bundle;

/**
 * The home screen opened after sign-in: one button a section.
 */
public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu);
	}
}
