/*
 * A fixed-address page screen: PageActivity loads the given address into webViewDevs when the
 * screen is created.
 */
package com.selrenix.hri;

/**
 * The developers page, opened by the Home tab's Info button.
 */
public class DevelopersActivity extends PageActivity {

	public DevelopersActivity() {
		super(R.layout.activity_developers, R.id.webViewDevs, "http://app.vendor.example/developers/");
	}
}
