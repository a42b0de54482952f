/*
 * Base for network wrappers that keeps the activity they act for.
 */
package com.zalvobex.innobiker2013.socialnetwork;

import android.app.Activity;

public abstract class ASocialNetwork implements ISocialNetwork{
	protected Activity activity = null;
	
	public ASocialNetwork(Activity activity) {
		this.activity = activity;
	}
	
}
