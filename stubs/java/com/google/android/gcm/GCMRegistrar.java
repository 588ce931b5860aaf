package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Plain stand-in for the GCM client library's GCMRegistrar, which no registry here serves. It
 * keeps the registration id and the registered-on-server flag in the app's SharedPreferences, and
 * register() answers as the push service would: it hands the app's GCMIntentService a
 * REGISTRATION intent with an id made for this install.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The push service is always there in this stand-in. */
	public static void checkDevice(Context context) {
	}

	/** The manifest entries are checked by the build, not at run time. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		// Unlike the real registrar, the id is not cleared when the app version changes.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, "APA91-" + UUID.randomUUID());
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		// No expiry here; in the real registrar the flag lapses after its on-server lifespan.
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** Nothing of the client is left to release in this stand-in. */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
