package com.zalvobex.innobiker2013;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.innobiker2013.tracking.TrackingActivity;

/**
 * The home screen opened after sign-in: one button a section.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu);
		findViewById(R.id.btn_ride).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_ride:
			intent.setClass(this, TrackingActivity.class);
			break;
		}
		startActivity(intent);
	}
}
