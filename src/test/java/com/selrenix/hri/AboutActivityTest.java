/*
 * Checks the About tab, tab 1. Offline it shows the bundled page, and online it shows the server's
 * newer copy. A server copy with an unchanged date keeps the cached page, even when its body
 * differs.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.hri.host.Device;

import org.junit.Test;

public class AboutActivityTest extends AppTest {

	private static final String ABOUT = "app.vendor.example/about-item/index";

	@Test
	public void aboutPageFromAssetsThenTheServersNewerCopy() throws Exception {
		Device.wifi(false);
		assertTrue(page(openTab(launch(), 1), R.id.webViewAbout).contains("About the HRI Awards"));

		Device.wifi(true);
		// The newline inside the body checks that the lines come back as they were read and are
		// not merged.
		serve(ABOUT, "<p>From the\nserver</p><script>// note\ndocument.title = 'About';</script>", System.currentTimeMillis());
		// The expected text gains a trailing newline because showFile appends one after every line
		// it reads.
		assertEquals("<p>From the\nserver</p><script>// note\ndocument.title = 'About';</script>\n", page(openTab(launch(), 1), R.id.webViewAbout));
	}

	@Test
	public void notModifiedKeepsTheCachedCopy() throws Exception {
		long modified = System.currentTimeMillis() - 60000;
		serve(ABOUT, "<p>First</p>", modified);
		openTab(launch(), 1);
		// Same date on the server, so it answers 304 and the cached page stays.
		serve(ABOUT, "<p>Changed without a new date</p>", modified);
		assertEquals("<p>First</p>\n", page(openTab(launch(), 1), R.id.webViewAbout));
	}
}
