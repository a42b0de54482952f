/*
 * Routes each home-screen button to its screen. Ride and group ride open their own activities, and
 * the section buttons open MainTabHost on the matching tab.
 */
package com.zalvobex.innobiker2013;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.innobiker.challenge.ActivityGroupRide;
import com.zalvobex.innobiker2013.tracking.TrackingActivity;

/**
 * The home screen opened after sign-in: a ride, the group rides, and one button a section of
 * MainTabHost.
 */
public class MenuActivity extends Activity implements View.OnClickListener {
	/**
	 * The position of each id here is the tab index sent as "cate", so this order has to match the
	 * tab order in MainTabHost.
	 */
	private static final int[] categoryButtons = { R.id.btn_challenge, R.id.btn_journey, R.id.btn_toolkit, R.id.btn_together,
			R.id.btn_settings };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu);
		findViewById(R.id.btn_ride).setOnClickListener(this);
		findViewById(R.id.btn_group_ride).setOnClickListener(this);
		for (int id : categoryButtons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_ride:
			intent.setClass(this, TrackingActivity.class);
			break;
		case R.id.btn_group_ride:
			intent.setClass(this, ActivityGroupRide.class);
			break;
		default:
			// The index of the clicked button becomes the "cate" extra, for example the toolkit
			// button gives 2.
			for (int cate = 0; cate < categoryButtons.length; cate++) {
				if (categoryButtons[cate] == v.getId()) {
					intent.setClass(this, MainTabHost.class).putExtra("cate", cate);
				}
			}
		}
		startActivity(intent);
	}
}
