/*
 * Stand-in for Google's C2DM client (push service, not rebuilt): no device registers here, so the
 * registration id is whatever is stored, "" when none.
 */
package com.google.android.c2dm;

import android.content.Context;

public class C2DMessaging {
	static final String PREFERENCES = "com.google.android.c2dm";
	static final String KEY_REGISTRATION_ID = "dm_registration";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}
}
