/*
 * Sets what ConnectivityManager reports before the app checks for a connection: Wi-Fi connected or
 * not, and mobile always disconnected. Each NetworkInfo gets its type name set by reflection,
 * because the app's check reads that name. Call wifi before the launch or refresh that should see
 * the change.
 */
package com.selrenix.hri.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's networks as a device reports them: Robolectric's own NetworkInfo objects have no
 * type name, which CommonUtilities.isNetworkAvailable reads ("WIFI", "MOBILE").
 */
public final class Device {

	private Device() {
	}

	/** Wi-Fi connected or not; the mobile network is there but not connected. */
	public static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types are set on every call, so a later call fully replaces what an earlier one
		// reported.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	private static NetworkInfo network(int type, String typeName, boolean connected) {
		// The arguments are the state, the type, subtype 0, available and connected. Availability
		// is always true; only connectedness follows the flag.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				type, 0, true, connected);
		// mTypeName is the private field that getTypeName returns, so its name must match the
		// Android version Robolectric runs.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}
}
