package com.galrevan.android.framework.activity;

import android.app.Activity;

/**
 * Base of the framework's plain activities.
 */
public class FMActivity extends Activity {
}
