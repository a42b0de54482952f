package com.zalvobex.innobiker2013;

import android.app.Application;

import com.google.android.c2dm.C2DMessaging;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.zalvobex.innobiker2013.login.UserInfo;

/**
 * Starts Parse once, so that ParseInstallation.getCurrentInstallation() works from the first
 * screen on, and registers this device for push: a C2DM id when it has none yet, and the saved
 * Parse installation's id in UserInfo.
 */
public class InnobikeApplication extends Application {
	/**
	 * Guards Parse.initialize to a single run per process.
	 */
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
		// Registers only while no registration id is stored.
		if (C2DMessaging.getRegistrationId(this).equals("")) {
			C2DMessaging.register(this, Constants.SENDER_ID);
		}
		// Taken now, so that the reply does not make this application UserInfo's context.
		final UserInfo user = UserInfo.getInstance(this);
		final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// Saved in the background; the id is stored only when the save succeeds, and a failure
		// leaves UserInfo unchanged.
		installation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					user.setParseObjectID(installation.getObjectId());
				}
			}
		});
	}
}
