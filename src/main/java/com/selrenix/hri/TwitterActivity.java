/*
 * A fixed-address page screen: PageActivity loads the stream's address into webViewTwitter when
 * the screen is created.
 */
package com.selrenix.hri;

/**
 * The Twitter Stream tab: the event's Twitter stream.
 */
public class TwitterActivity extends PageActivity {

	public TwitterActivity() {
		super(R.layout.activity_twitter, R.id.webViewTwitter, "http://app.vendor.example/twitter-stream/");
	}
}
