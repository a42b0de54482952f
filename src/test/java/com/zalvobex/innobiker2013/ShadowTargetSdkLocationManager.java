package com.zalvobex.innobiker2013;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric refuses the GpsStatus APIs on its SDK whatever the app targets. A device keeps them
 * for apps that target Q or lower, as this one does (targetSdkVersion 19), so here they follow the
 * manifest's target too. No GPS status events are simulated.
 */
@Implements(LocationManager.class)
public class ShadowTargetSdkLocationManager extends ShadowLocationManager {

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// Above Q, Robolectric's refusal stands. At target 19 this branch is skipped.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q) {
			return super.addGpsStatusListener(listener);
		}
		// Reports the listener as added, but it is never kept, so it gets no events.
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		// Mirrors the add: at Q or lower nothing was registered.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q) {
			super.removeGpsStatusListener(listener);
		}
	}
}
