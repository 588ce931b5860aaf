/*
 * Checks the Home tab's three states: a countdown that runs out into the is-on view, the ended
 * view, and the nominees, share and info buttons. serveWelcome writes the welcome file with a
 * countdown built by inMinutes. So every countdown is relative to the real clock, while the main
 * looper's clock is advanced with idleFor.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class WelcomeActivityTest extends AppTest {

	private static final String WELCOME = "content.example/tempdata/event2015/welcome.json";

	/**
	 * welcomePhoneNumber is always empty here. Only the countdown, the ended text and the share
	 * text vary.
	 */
	private void serveWelcome(String countdown, String ended, String sms) throws Exception {
		serve(WELCOME, "{\"eventIsOnTextWelcome\": \"On now\", \"eventEndedTextWelcome\": \"" + ended
				+ "\", \"countdown\": \"" + countdown + "\", \"welcomeSmsBody\": \"" + sms
				+ "\", \"welcomePhoneNumber\": \"\"}", System.currentTimeMillis());
	}

	private static String inMinutes(long minutes) {
		// Formats now plus the given minutes as yyyyMMddHHmm; the minutes may be negative for a
		// past time. Seconds are dropped, so the moment lands up to 59 seconds before the exact
		// offset.
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.UK).format(new Date(System.currentTimeMillis() + minutes * 60000));
	}

	@Test
	public void countdownFromTheServerRunsOutIntoTheIsOnViewWhoseWatchButtonOpensTheWatchTab() throws Exception {
		// The countdown is 2 days, 3 hours and 5 minutes ahead: (2*24+3)*60+5 = 3065 minutes.
		// Seconds are cut off and time passes before display, so the minutes read 04 or 05.
		serveWelcome(inMinutes((2 * 24 + 3) * 60 + 5), "", "Come along");
		MainActivity main = launch();
		WelcomeActivity home = (WelcomeActivity) main.getCurrentActivity();
		assertEquals("02", text(home, R.id.textViewDays));
		assertEquals("03", text(home, R.id.textViewHours));
		assertTrue(text(home, R.id.textViewMinutes).matches("0[45]"));
		assertTrue(text(home, R.id.textViewSeconds).matches("[0-5][0-9]"));

		// Advancing three days runs the timer past zero, which switches the screen to the is-on
		// view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3));
		assertEquals(View.GONE, home.findViewById(R.id.relativeCountdown).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.relativeIsOn).getVisibility());
		assertEquals("On now", text(home, R.id.textViewIsOn));
		home.findViewById(R.id.buttonIsOn).performClick();
		// The is-on button opens tab 3, Watch.
		assertEquals(3, main.getTabHost().getCurrentTab());
	}

	@Test
	public void endedTextShowsTheEndedViewAndStartsNoTimer() throws Exception {
		// The countdown is an hour in the past and there is an ended text, so the ended view is
		// shown.
		serveWelcome(inMinutes(-60), "Thanks for coming", "");
		WelcomeActivity home = (WelcomeActivity) launch().getCurrentActivity();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(View.VISIBLE, home.findViewById(R.id.relativeEnded).getVisibility());
		assertEquals("Thanks for coming", text(home, R.id.textViewEnded));
		// A timer on the past countdown would have shown the "is on" view at once.
		assertEquals(View.GONE, home.findViewById(R.id.relativeIsOn).getVisibility());
		assertFalse("empty share text", home.findViewById(R.id.buttonShare).isEnabled());
	}

	@Test
	public void fileWithoutTheShareTextIsIgnored() throws Exception {
		// The file lacks welcomeSmsBody, so it is ignored and the bundled share text stays.
		serve(WELCOME, "{\"eventIsOnTextWelcome\": \"On now\", \"eventEndedTextWelcome\": \"\", \"countdown\": \"" + inMinutes(600) + "\"}",
				System.currentTimeMillis());
		WelcomeActivity home = (WelcomeActivity) launch().getCurrentActivity();
		home.findViewById(R.id.buttonShare).performClick();
		// Share starts a chooser, and the SEND intent sits inside it as EXTRA_INTENT.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Follow the HRI Awards with the official event guide app.", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nomineesShareAndInfoButtons() throws Exception {
		serveWelcome(inMinutes(600), "", "Come along");
		serve("app.vendor.example/developers/index", "<p>Made by us</p>", System.currentTimeMillis());
		MainActivity main = launch();
		WelcomeActivity home = (WelcomeActivity) main.getCurrentActivity();

		home.findViewById(R.id.buttonNominees).performClick();
		// The nominees button switches to tab 6, Nominees Profiles.
		assertEquals(6, main.getTabHost().getCurrentTab());

		home.findViewById(R.id.buttonShare).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Come along", share.getStringExtra(Intent.EXTRA_TEXT));

		home.findViewById(R.id.buttonInfo).performClick();
		DevelopersActivity developers = startNext(home);
		assertEquals("http://app.vendor.example/developers/",
				shadowOf((WebView) developers.findViewById(R.id.webViewDevs)).getLastLoadedUrl());
	}
}
