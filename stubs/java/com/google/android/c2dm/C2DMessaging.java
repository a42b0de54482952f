/*
 * Stand-in for Google's C2DM client (push service, not rebuilt): register gives this device a new
 * registration id at once and stores it, as the service's round trip to the app's receiver would;
 * no push is ever delivered. getRegistrationId answers the stored id, "" when none.
 */
package com.google.android.c2dm;

import android.content.Context;

import java.util.UUID;

public class C2DMessaging {
	static final String PREFERENCES = "com.google.android.c2dm";
	static final String KEY_REGISTRATION_ID = "dm_registration";

	/**
	 * The sender is not used here; the C2DM client passes it to the service as the account allowed
	 * to push.
	 */
	public static void register(Context context, String sender) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString()).commit();
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}
}
