/*
 * Drives the app's tab host from launch through push registration and push messages, checking what
 * the app shows and what it stores. The GCM calls go to the stub GCMRegistrar, whose register()
 * queues a REGISTRATION intent as a started service. runStartedService then plays that intent into
 * GCMIntentService and drains the main looper. So each registration test must launch first and run
 * the service before it checks ids. The content server from the base class either answers the ping
 * and registration calls or, once stopped, fails them.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import contentserver.ContentServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

	/**
	 * Expected tab titles in tab order. Index i here is the same index openTab takes, so 4 is
	 * News, 6 is Nominees Profiles and 12 is Notifications, as the other tests use them.
	 */
	private static final String[] LABELS = { "Home", "About", "Vote & Win", "Watch", "News", "Gallery",
			"Nominees Profiles", "Directions", "Twitter Stream", "Facebook", "YouTube", "Industry Links", "Notifications" };

	@Test
	public void startShowsThirteenLabelledTabsAndTheHighlightFollowsTheOpenTab() throws Exception {
		MainActivity main = launch();
		TabWidget tabs = main.getTabWidget();
		// 13 equals LABELS.length. A tab added to the app must also be added to LABELS, or this
		// count check fails before the label loop runs.
		assertEquals(13, tabs.getChildCount());
		for (int i = 0; i < LABELS.length; i++) {
			// Each indicator is read through android.R.id.title, so every tab must use an
			// indicator layout that has that TextView.
			assertEquals(LABELS[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		// Tab 0 is open after launch. Opening tab 4 must move the highlight rather than add a
		// second one, and assertHighlighted checks this over every tab.
		assertHighlighted(tabs, 0);
		openTab(main, 4);
		assertHighlighted(tabs, 4);
	}

	/** Runs the intent the app last started a service with, as Android runs a started service. */
	private Intent runStartedService() {
		// Takes the next intent off the application's started-service queue. Each call consumes
		// one intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built fresh for this one intent and destroyed afterwards, as an
		// IntentService ends after its work.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().destroy();
		// Idling the main looper runs anything the service posted back to the main thread before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return intent;
	}

	@Test
	public void answeredPingRegistersForPushAndSendsTheIdToTheServer() throws Exception {
		// With the ping answered, launch must start the registration service. Without this line no
		// started service would be queued, as unansweredPingRegistersNothing checks.
		serve("ping.vendor-host.example/ping.txt", "ok", System.currentTimeMillis());
		launch();
		Intent registration = runStartedService();
		// The stub makes a random id on every register(), so the id is read from the intent rather
		// than fixed in the test.
		String regId = registration.getStringExtra("registration_id");
		Context app = RuntimeEnvironment.getApplication();
		// The stub stored the id when the service handled the intent. The server must have got
		// exactly that id, once, and the on-server flag must be set after that.
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		assertEquals(Arrays.asList(regId), server.registrations());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void unansweredPingRegistersNothing() throws Exception {
		launch();
		// With nothing served for the ping, launch starts no service, and the stub returns the
		// empty string when no id is stored.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void idNotTakenByTheServerIsSentAgainOnTheNextStart() throws Exception {
		serve("ping.vendor-host.example/ping.txt", "ok", System.currentTimeMillis());
		launch();
		// Stopping the server before the service runs makes the send fail. The id is still stored,
		// but the on-server flag stays false.
		server.stop();
		String regId = runStartedService().getStringExtra("registration_id");
		assertFalse(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));

		// The second launch must send the stored id again without a new register(), since
		// runStartedService is not called this time.
		server = ContentServer.start(content);
		serve("ping.vendor-host.example/ping.txt", "ok", System.currentTimeMillis());
		launch();
		assertEquals(Arrays.asList(regId), server.registrations());
		assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void pushedMessageIsShownOnceInADialog() throws Exception {
		serve("ping.vendor-host.example/ping.txt", "ok", System.currentTimeMillis());
		launch();
		runStartedService();
		// A RECEIVE intent with a message extra, played straight into the service.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Doors open at seven");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		// The dialog is looked for after a pause and resume of the main activity, so the message
		// must still be there when the activity resumes.
		mainController.pause().resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Message from HRI", shadowOf(dialog).getTitle().toString());
		assertEquals("Doors open at seven", shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		// A second full stop-start cycle must bring up no new dialog. The latest dialog is still
		// the dismissed one, so the message is shown only once.
		mainController.pause().stop().start().resume();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Every tab's background must be a ColorDrawable: the open tab in one colour and all the
	 * others in the second. A tab with any other drawable fails with a ClassCastException.
	 */
	private static void assertHighlighted(TabWidget tabs, int open) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			int expected = i == open ? Color.rgb(155, 132, 72) : Color.rgb(1, 70, 26);
			assertEquals("tab " + i, expected, ((ColorDrawable) tabs.getChildAt(i).getBackground()).getColor());
		}
	}
}
