/*
 * A fixed-address page screen that loads the channel's page into webViewYoutube when the screen is
 * created.
 */
package com.selrenix.hri;

/**
 * The YouTube tab: the event's YouTube channel.
 */
public class YouTubeActivity extends PageActivity {

	public YouTubeActivity() {
		super(R.layout.activity_you_tube, R.id.webViewYoutube, "http://app.vendor.example/youtube/");
	}
}
