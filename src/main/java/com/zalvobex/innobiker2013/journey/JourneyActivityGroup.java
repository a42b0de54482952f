package com.zalvobex.innobiker2013.journey;

import android.app.ActivityGroup;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The group that hosted the older journey screens (JourneyActivity, JourneyDetailActivity) as its
 * children, with the ids of the children it shows.
 */
public class JourneyActivityGroup extends ActivityGroup {
	public static JourneyActivityGroup group = null;
	/**
	 * Shared by every instance of the group.
	 */
	public static List<String> mIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the group created most recently, so children reach it through this field.
		group = this;
	}
}
