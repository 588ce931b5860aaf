/*
 * Shows the notificationDate and notificationMsg extras in two text views, and a missing extra
 * leaves its view empty. Like the other screens, it opens an analytics session in onStart and ends
 * it in onStop.
 */
package com.selrenix.hri;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * One notification in full, opened from NotificationsActivity with notificationDate and
 * notificationMsg.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_notification);
		((TextView) findViewById(R.id.textViewDate)).setText(getIntent().getStringExtra("notificationDate"));
		((TextView) findViewById(R.id.textViewMessage)).setText(getIntent().getStringExtra("notificationMsg"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, CommonUtilities.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
