/*
 * Reports the app install to Facebook in the background, using the fb_id resource, each time the
 * fragment resumes.
 */
package com.zalvobex.innobiker2013;

import com.facebook.Settings;
import com.galrevan.android.framework.ui.FMFragment;

public class FBRepostFragment extends FMFragment {

	@Override
	public void onResume() {
		super.onResume();

		Settings.publishInstallAsync(getActivity(), getString(R.string.fb_id));
	}

}
