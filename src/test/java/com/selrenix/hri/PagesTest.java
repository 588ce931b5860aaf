/*
 * Opens each web-page tab from a single launch and checks the last address its WebView was asked
 * to load.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

/** The tabs that show a web page: Vote & Win, Twitter Stream, Facebook and YouTube. */
public class PagesTest extends AppTest {

	@Test
	public void eachPageTabLoadsItsAddress() throws Exception {
		MainActivity main = launch();
		assertLoaded(openTab(main, 2), R.id.webViewVote, "http://app.vendor.example/vote/");
		assertLoaded(openTab(main, 8), R.id.webViewTwitter, "http://app.vendor.example/twitter-stream/");
		assertLoaded(openTab(main, 9), R.id.webViewFacebook, "http://app.vendor.example/facebook/");
		assertLoaded(openTab(main, 10), R.id.webViewYoutube, "http://app.vendor.example/youtube/");
	}

	private static void assertLoaded(Activity tab, int webViewId, String url) {
		// Reads the address through Robolectric's WebView shadow, which records loadUrl calls
		// without fetching anything.
		assertEquals(url, shadowOf((WebView) tab.findViewById(webViewId)).getLastLoadedUrl());
	}
}
