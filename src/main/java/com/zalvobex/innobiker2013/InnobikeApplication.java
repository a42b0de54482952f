package com.zalvobex.innobiker2013;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts Parse once, so that ParseInstallation.getCurrentInstallation() works from the first
 * screen on.
 */
public class InnobikeApplication extends Application {
	private static boolean parseStarted = false;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!parseStarted) {
			Parse.initialize(new Parse.Configuration.Builder(this)
					.applicationId(getString(R.string.parse_app_id))
					.server(getString(R.string.parse_server))
					.build());
			parseStarted = true;
		}
	}
}
