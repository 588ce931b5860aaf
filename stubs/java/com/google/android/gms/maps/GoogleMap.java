package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Play services GoogleMap, a map renderer that no registry here serves.
 * It draws nothing: it keeps the markers added and the camera position last asked for.
 */
public final class GoogleMap {

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraPosition cameraPosition;

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	/**
	 * Takes the new position at once, unlike Play services, which moves the camera there
	 * gradually.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
