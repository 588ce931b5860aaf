/*
 * Checks the Directions tab, tab 7. It covers where the venue marker and the camera are placed,
 * and what the directions button sends to the maps app. It also covers the settings prompt when
 * location is off, and the disabled button when the cached welcome data has no coordinates.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class DirectionsActivityTest extends AppTest {

	private static GoogleMap map(DirectionsActivity directions) {
		return ((SupportMapFragment) directions.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static void assertAt(GoogleMap map, double lat, double lng) {
		// The last marker added is checked, and the camera must be centred on the same point,
		// within 1e-9 degrees.
		LatLng marker = map.getMarkers().get(map.getMarkers().size() - 1).getPosition();
		assertEquals(lat, marker.latitude, 1e-9);
		assertEquals(lng, marker.longitude, 1e-9);
		assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
	}

	private ShadowLocationManager location(Context context) {
		return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	private void cacheWelcome(Context context, String json) throws Exception {
		// Writes welcome.json into the app's files directory, which the Directions screen reads in
		// place of its bundled asset.
		Files.write(new File(context.getFilesDir(), "welcome.json").toPath(), json.getBytes());
	}

	@Test
	public void venueFromTheAssetThenTheCachedCopyAndDirectionsFromTheKnownLocation() throws Exception {
		DirectionsActivity directions = openTab(launch(), 7);
		// With no cached welcome.json, the venue comes from the bundled asset.
		assertAt(map(directions), 35.8894, 14.4729);

		cacheWelcome(directions, "{\"welcomeDestinationCoordinates\": {\"destinationLatitude\": \"35.5\", \"destinationLongitude\": \"14.25\"}}");
		// Relaunching makes the tab read the freshly written cache, which moves the marker to
		// 35.5, 14.25.
		directions = openTab(launch(), 7);
		assertAt(map(directions), 35.5, 14.25);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.9);
		here.setLongitude(14.5);
		location(directions).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location(directions).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		directions.findViewById(R.id.buttonDirs).performClick();
		Intent maps = shadowOf(directions).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The start point is the device's GPS fix (35.9, 14.5), and the destination is the cached
		// venue (35.5, 14.25).
		assertEquals("http://maps.google.com/maps?saddr=35.9,14.5&daddr=35.5,14.25", maps.getDataString());
	}

	@Test
	public void locationOffAsksToTurnItOn() throws Exception {
		DirectionsActivity directions = openTab(launch(), 7);
		// With both providers off, canGetLocation is false, so the button shows the settings alert
		// instead of starting the maps app.
		location(directions).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location(directions).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		directions.findViewById(R.id.buttonDirs).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runLoads();
		// The alert's Settings button starts the location settings screen from the tab's own
		// context.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(directions).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutCoordinatesTheButtonIsDisabled() throws Exception {
		// The welcome data has no welcomeDestinationCoordinates, so no marker is placed and the
		// button is disabled.
		cacheWelcome(RuntimeEnvironment.getApplication(), "{\"countdown\": \"209912312359\"}");
		DirectionsActivity directions = openTab(launch(), 7);
		assertFalse(directions.findViewById(R.id.buttonDirs).isEnabled());
		assertTrue(map(directions).getMarkers().isEmpty());
	}
}
