package com.flurry.android;

import android.content.Context;

/**
 * Plain stand-in for the Flurry analytics agent, which no registry here serves. Analytics
 * sessions are an outside service, so both calls do nothing.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * Unlike the real agent, starts no analytics session.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
