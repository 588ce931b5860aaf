package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the GCM client library's GCMBroadcastReceiver, which no registry here
 * serves. The manifest's receiver for RECEIVE and REGISTRATION hands each intent on to the app's
 * GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		// No wake lock is taken here, unlike the real receiver.
		context.startService(intent);
	}
}
