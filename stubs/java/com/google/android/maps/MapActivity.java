/*
 * Stand-in for Google Maps v1's MapActivity (map renderer, not rebuilt): an Activity that hosts
 * MapViews.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
