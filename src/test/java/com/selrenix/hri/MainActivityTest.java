package com.selrenix.hri;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	private static final String[] LABELS = { "Home", "About", "Vote & Win", "Watch", "News", "Gallery",
			"Nominees Profiles", "Directions", "Twitter Stream", "Facebook", "YouTube", "Industry Links", "Notifications" };

	@Test
	public void startShowsThirteenLabelledTabsAndTheHighlightFollowsTheOpenTab() throws Exception {
		MainActivity main = launch();
		TabWidget tabs = main.getTabWidget();
		assertEquals(13, tabs.getChildCount());
		for (int i = 0; i < LABELS.length; i++) {
			assertEquals(LABELS[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		assertHighlighted(tabs, 0);
		openTab(main, 4);
		assertHighlighted(tabs, 4);
	}

	private static void assertHighlighted(TabWidget tabs, int open) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			int expected = i == open ? Color.rgb(155, 132, 72) : Color.rgb(1, 70, 26);
			assertEquals("tab " + i, expected, ((ColorDrawable) tabs.getChildAt(i).getBackground()).getColor());
		}
	}
}
