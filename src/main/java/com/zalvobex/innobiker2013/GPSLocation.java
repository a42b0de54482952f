/*
 * Asks the location service for updates from one provider and hands the first fix to a delegate.
 * startLocation picks the provider and registers this object as listener. onLocationChanged
 * unregisters it before passing on the coordinates, so each start gives at most one fix.
 */
package com.zalvobex.innobiker2013;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Gives one location fix, from GPS or else the network provider, to its delegate on the main
 * thread, then stops listening; onLocationFail when neither provider is enabled.
 */
public class GPSLocation implements LocationListener {

	public interface GPSLocationInterface {
		void onLocation(double lat, double lng);

		void onLocationFail();
	}

	private final LocationManager locationManager;
	/**
	 * With no delegate set, fixes and failures are dropped silently.
	 */
	private GPSLocationInterface delegate = null;

	public GPSLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setDelegate(GPSLocationInterface delegate) {
		this.delegate = delegate;
	}

	public void startLocation() {
		String provider = null;
		// GPS is preferred when enabled; the network provider is used only when GPS is off.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider == null) {
			if (delegate != null) {
				delegate.onLocationFail();
			}
			return;
		}
		// Zero time and distance mean the first available fix is reported. The main looper makes
		// the callbacks run on the main thread.
		locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates stop before the delegate is told, so later fixes already queued do not reach it
		// again.
		locationManager.removeUpdates(this);
		if (delegate != null) {
			delegate.onLocation(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
