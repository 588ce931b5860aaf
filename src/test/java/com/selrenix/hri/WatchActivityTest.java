/*
 * Checks the Watch tab (index 3). A countdown far in the future shows the countdown view, the
 * watch button opens the live-stream address, and refresh picks up an ended text. serveWatch
 * serves the welcome file with the given ended text and modified time and keeps every other field
 * fixed.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class WatchActivityTest extends AppTest {

	private static final String WELCOME = "app.example/tempdata/hri2015/welcome.json";

	private void serveWatch(String ended, long modified) throws Exception {
		serve(WELCOME, "{\"eventIsOnTextWatch\": \"On air\", \"eventEndedTextWatch\": \"" + ended
				+ "\", \"countdown\": \"209912312359\", \"liveStreaming\": \"http://app.vendor.example/live/\"}", modified);
	}

	@Test
	public void watchButtonOpensTheLiveStreamAndRefreshLoadsAgain() throws Exception {
		// An empty ended text together with a future countdown keeps the countdown view up.
		serveWatch("", System.currentTimeMillis() - 60000);
		WatchActivity watch = openTab(launch(), 3);
		assertEquals(View.VISIBLE, watch.findViewById(R.id.relativeCountdownWatch).getVisibility());
		watch.findViewById(R.id.buttonWatch).performClick();
		Intent live = shadowOf(watch).getNextStartedActivity();
		// The button opens the address as an ACTION_VIEW intent rather than in a WebView of the
		// app.
		assertEquals(Intent.ACTION_VIEW, live.getAction());
		assertEquals("http://app.vendor.example/live/", live.getDataString());

		// A non-empty ended text with a newer modified time. After refresh, the ended view
		// replaces the countdown.
		serveWatch("The show is over", System.currentTimeMillis());
		watch.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		runLoads();
		assertEquals(View.VISIBLE, watch.findViewById(R.id.relativeEndedWatch).getVisibility());
		assertEquals("The show is over", text(watch, R.id.textViewEndedWatch));
	}

	@Test
	public void fileWithoutTheStreamingLinkIsIgnored() throws Exception {
		// The file lacks liveStreaming, so the whole file is ignored and the bundled address is
		// kept.
		serve(WELCOME, "{\"eventIsOnTextWatch\": \"On air\", \"eventEndedTextWatch\": \"\", \"countdown\": \"209912312359\"}",
				System.currentTimeMillis());
		WatchActivity watch = openTab(launch(), 3);
		watch.findViewById(R.id.buttonWatch).performClick();
		assertEquals("the bundled link", "http://app.vendor.example/live/", shadowOf(watch).getNextStartedActivity().getDataString());
	}
}
