/*
 * Answers the Directions tab's location questions from cached fixes only, because no location
 * updates are ever requested. canGetLocation reports whether the GPS or the network provider is
 * enabled. getLatitude and getLongitude each call getLocation afresh, and it takes the first
 * enabled provider, in PROVIDERS order, that has a last known fix. When no provider yields a fix,
 * both coordinates come back as 0. showSettingsAlert lets the user jump to the location settings.
 */
package com.selrenix.hri;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's location for the Directions tab: the last known location of the GPS or the
 * network provider, whichever is enabled.
 */
public class GPSTracker {

	/**
	 * The order matters: GPS is tried before network, so a GPS fix wins when both providers have
	 * one.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean canGetLocation() {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	public double getLatitude() {
		Location location = getLocation();
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		Location location = getLocation();
		return location != null ? location.getLongitude() : 0;
	}

	private Location getLocation() {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				// An enabled provider that has no cached fix falls through to the next provider
				// rather than ending the search.
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		}
		return null;
	}

	/**
	 * Asks to turn location on, offering the location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context)
				.setTitle("Location is off")
				.setMessage("Directions need your location. Turn it on in the settings?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}
}
