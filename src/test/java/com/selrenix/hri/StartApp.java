/*
 * Launches the app against the stubs/content folder. It prints the tab labels, the open tab's tag,
 * and which of the welcome screen's three states is visible, with its text. It prints instead of
 * asserting, so it fails only if a view is missing or the launch throws.
 */
package com.selrenix.hri;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

/**
 * The start, not part of the test run (README: mvn -q test -Dtest=StartApp): the content-server
 * replacement on stubs/content, the app launched from its launcher entry, and, once the open
 * tab's loads are done, the tab labels and what the open tab shows.
 */
public class StartApp extends AppTest {

	@Override
	protected File contentFolder() {
		// Points the base test at stubs/content in place of the folder it would otherwise use.
		return new File("stubs/content");
	}

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		TabWidget tabs = main.getTabWidget();
		StringBuilder labels = new StringBuilder("Tabs:");
		// Labels are joined with " | " after the prefix, as in "Tabs: Home | About | ...".
		for (int i = 0; i < tabs.getChildCount(); i++) {
			labels.append(i == 0 ? " " : " | ").append(((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText());
		}
		System.out.println(labels);
		// The Home tab is open after launch, so the current activity is the WelcomeActivity.
		WelcomeActivity home = (WelcomeActivity) main.getCurrentActivity();
		System.out.println("Open tab: " + main.getTabHost().getCurrentTabTag());
		// Checks the countdown first, then is-on. Anything else is taken as ended, so a screen
		// with none of the three visible prints the ended text.
		if (home.findViewById(R.id.relativeCountdown).getVisibility() == View.VISIBLE) {
			System.out.println("Countdown to the event: " + text(home, R.id.textViewDays) + " days " + text(home, R.id.textViewHours)
					+ " hours " + text(home, R.id.textViewMinutes) + " minutes " + text(home, R.id.textViewSeconds) + " seconds");
		} else if (home.findViewById(R.id.relativeIsOn).getVisibility() == View.VISIBLE) {
			System.out.println("The event is on: " + text(home, R.id.textViewIsOn));
		} else {
			System.out.println("The event has ended: " + text(home, R.id.textViewEnded));
		}
	}

	private static CharSequence text(WelcomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText();
	}
}
