/*
 * Writes one string into a private preferences file and wipes that file. keepAccessToken stores
 * the string under a single key, and clearFB empties the whole file.
 */
package com.zalvobex.innobiker2013.socialnetwork;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook access token in the app's preferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_facebook_token";
	private static final String KEY_TOKEN = "token";

	public static void keepAccessToken(Activity activity, String token) {
		SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when this returns.
		pref.edit().putString(KEY_TOKEN, token).commit();
	}

	public static void clearFB(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		pref.edit().clear().commit();
	}
}
