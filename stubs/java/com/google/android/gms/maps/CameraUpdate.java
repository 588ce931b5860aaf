package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Plain stand-in for the Play services CameraUpdate: the camera position a map is asked to take. */
public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
