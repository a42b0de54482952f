/*
 * Stand-in for the Facebook SDK's Settings (sign-in service, not rebuilt): install reports are
 * not sent anywhere.
 */
package com.facebook;

import android.content.Context;

public class Settings {
	public static void publishInstallAsync(Context context, String applicationId) {
	}
}
