package com.zalvobex.innobiker2013;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric cannot launch the child activities of an ActivityGroup (such as the tabs of a
 * TabActivity) through the platform's ActivityThread, and its own TabActivity and TabHost keep
 * tabs without showing their content. Here those classes run as on a device (the empty shadows
 * below take the place of Robolectric's), and each child is built by Robolectric, brought to
 * resumed without a window of its own, and its window handed to the group, as the platform does.
 */
@Implements(LocalActivityManager.class)
public class ShadowChildActivityManager {

	@Implements(android.app.ActivityGroup.class)
	public static class PlatformActivityGroup extends org.robolectric.shadows.ShadowActivity {
	}

	@Implements(android.app.TabActivity.class)
	public static class PlatformTabActivity extends PlatformActivityGroup {
	}

	@Implements(android.widget.TabHost.class)
	public static class PlatformTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	/**
	 * Children by id, in launch order. Each id is built once and reused, so a second start with
	 * the same id keeps the first child and ignores the new intent.
	 */
	private final Map<String, Activity> children = new LinkedHashMap<String, Activity>();
	private String currentId = null;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity child = children.get(id);
		if (child == null) {
			Class<? extends Activity> type;
			try {
				// The class comes from the intent's explicit component. A class that is not an
				// Activity makes asSubclass throw ClassCastException.
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			// The child is resumed before its window is handed back, so the group receives a
			// window whose content is already set.
			child = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			children.put(id, child);
		}
		// This is set even when the child already existed, so starting an old id makes it current
		// again.
		currentId = id;
		return child.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null until the first startActivity.
		return children.get(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.get(id);
	}
}
