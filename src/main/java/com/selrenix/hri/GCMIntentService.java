/*
 * Handles the push client's callbacks. A new registration id is posted to the event server through
 * ServerUtilities.register. An incoming message's EXTRA_MESSAGE text goes to
 * CommonUtilities.displayMessage. A registration error is only logged under TAG and is not retried
 * here.
 */
package com.selrenix.hri;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push client's answers: the registration id, which goes to the event server, and
 * the messages, which MainActivity shows.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		CommonUtilities.displayMessage(context, intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(CommonUtilities.TAG, "Push registration error: " + errorId);
	}
}
