package com.zalvobex.innobiker2013;

import com.facebook.Settings;
import com.galrevan.android.framework.activity.FMActivity;

/**
 * Reports the app install to Facebook each time the activity resumes.
 */
public class FBRepost extends FMActivity {

	@Override
	public void onResume() {
		super.onResume();

		// Sends in the background, so the main thread does not wait for the network.
		Settings.publishInstallAsync(this, getString(R.string.fb_id));
		
	}

}
