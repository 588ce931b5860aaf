package com.google.android.gms.maps.model;

/** Plain stand-in for the Play services LatLng: a point in degrees. */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Keeps both values as given, while Play services clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
