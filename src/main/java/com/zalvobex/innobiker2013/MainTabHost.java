/*
 * Builds one tab per app section, each hosting its own activity, and opens the one named by the
 * launching intent.
 */
package com.zalvobex.innobiker2013;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalvobex.innobiker.challenge.ActivityChallengeNearBy;
import com.zalvobex.innobiker2013.journey.JourneyActivityFragment;
import com.zalvobex.innobiker2013.settings.SettingsActivity;
import com.zalvobex.innobiker2013.togather.TogatherMainActivity;
import com.zalvobex.innobiker2013.toolkit.ToolkitActivity;

/**
 * The sections of the app as tabs; the int extra "cate" picks the one shown: 0 challenges, 1 journeys, 2 toolkit, 3 together, 4 settings.
 */
public class MainTabHost extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost host = getTabHost();
		// The order of these calls gives the tab indexes 0 to 4 that the "cate" extra refers to;
		// it must stay in step with MenuActivity's button list.
		addTab(host, R.string.menu_challenge, ActivityChallengeNearBy.class);
		addTab(host, R.string.menu_journey, JourneyActivityFragment.class);
		addTab(host, R.string.menu_toolkit, ToolkitActivity.class);
		addTab(host, R.string.menu_together, TogatherMainActivity.class);
		addTab(host, R.string.menu_settings, SettingsActivity.class);
		// An intent without "cate" opens the first tab.
		host.setCurrentTab(getIntent().getIntExtra("cate", 0));
	}

	private void addTab(TabHost host, int title, Class<?> section) {
		// Each tab's tag is the simple name of its activity class.
		host.addTab(host.newTabSpec(section.getSimpleName()).setIndicator(getString(title))
				.setContent(new Intent(this, section)));
	}
}
