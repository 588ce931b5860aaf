package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Plain stand-in for the Play services CameraUpdateFactory. */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * Works without maps initialization, unlike Play services, which throws before the maps are
	 * initialized.
	 */
	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
