/*
 * Takes a one-time snapshot of the last known location in its constructor. It checks which
 * providers are enabled and calls WeatherForecastSearchingTask.onGpsDisabled when neither is.
 * Otherwise it prefers the GPS fix and falls back to the network fix only when GPS gave none. The
 * getters only read that snapshot and never request updates, so a fresh reading needs a new
 * instance.
 */
package com.mivofen.lunarcalendar.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mivofen.lunarcalendar.weather.WeatherForecastSearchingTask;

/**
 * Reads the phone's last known location from its enabled location providers (GPS first, then
 * network). When no provider is enabled, every weather listener is told that GPS is off.
 */
public class GPSTracker {

	private Location mLocation;
	private boolean mEnabled;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		mEnabled = isGpsEnabled || isNetworkEnabled;
		if (!mEnabled) {
			// Returning here leaves mLocation null, so hasLocation is false and both coordinates
			// read 0.
			WeatherForecastSearchingTask.onGpsDisabled();
			return;
		}

		if (isGpsEnabled) {
			mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// This branch is also reached when GPS is enabled but has no fix yet.
		if (mLocation == null && isNetworkEnabled) {
			mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	/**
	 * False when the providers are off or none of them knows a location yet.
	 */
	public boolean hasLocation() {
		return mLocation != null;
	}

	/**
	 * False when every location provider is off; the weather listeners were then told.
	 */
	public boolean isEnabled() {
		return mEnabled;
	}

	public double getLatitude() {
		// The result is 0 when there is no location, which is also a valid latitude, so callers
		// check hasLocation first.
		return mLocation != null ? mLocation.getLatitude() : 0;
	}

	public double getLongitude() {
		return mLocation != null ? mLocation.getLongitude() : 0;
	}
}
