/*
 * Passes a null address, so PageActivity loads nothing itself. onCreate then titles the screen
 * with linkName and loads linkURL into the wv that super.onCreate has just set up.
 */
package com.selrenix.hri;

import android.os.Bundle;

/**
 * One industry link's page, opened from IndustryCatActivity with the link's linkName and linkURL.
 */
public class IndustryDetailActivity extends PageActivity {

	public IndustryDetailActivity() {
		super(R.layout.activity_industry_detail, R.id.webViewLinks, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("linkName"));
		wv.loadUrl(getIntent().getStringExtra("linkURL"));
	}
}
