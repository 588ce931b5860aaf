/*
 * A fixed-address page screen: PageActivity loads the address into webViewFacebook when the screen
 * is created.
 */
package com.selrenix.hri;

/**
 * The Facebook tab: the event's Facebook page.
 */
public class FacebookActivity extends PageActivity {

	public FacebookActivity() {
		super(R.layout.activity_facebook, R.id.webViewFacebook, "http://app.vendor.example/facebook/");
	}
}
