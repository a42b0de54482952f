/*
 * Hosts the settings fragments and forwards the activity's creation, results, saved state, start
 * and stop to a Facebook wrapper taken from SocialNetworkHandler. The wrapper is made in onCreate
 * before the root fragment is installed. Each later callback here dereferences it, so it must be
 * set before any of them run.
 */
package com.zalvobex.innobiker2013.settings;

import android.content.Intent;
import android.os.Bundle;

import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;
import com.zalvobex.innobiker2013.socialnetwork.SocialNetworkHandler;

/**
 * Hosts the settings screens, starting from the settings list; keeps the Facebook wrapper that a
 * logout signs out.
 */
public class SettingsActivity extends FMFragmentActivity {
	/**
	 * Set in onCreate and null before it; the fragments hosted here can reach it because it is
	 * public.
	 */
	public Facebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler's return is cast to Facebook, so the identify value asked for has to match
		// that type.
		facebook = (Facebook) SocialNetworkHandler.handlerWithIdentify(SocialNetworkHandler.SocialNetworkIdentify.Facebook, this);
		facebook.onCreate(savedInstanceState);
		initWithRootFragment(new SettingsFragment().setLayoutResourceId(R.layout.layout_settings));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebook.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		facebook.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		facebook.onStop();
	}
}
