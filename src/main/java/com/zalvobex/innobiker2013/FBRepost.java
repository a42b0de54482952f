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

		// Sends synchronously, so it blocks the thread it runs on.
		Settings.publishInstallAndWait(this, getString(R.string.fb_id));
		
	}

}
