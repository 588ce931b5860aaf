/*
 * Loads no fixed address. onCreate titles the screen with serviceName and shows serviceContent
 * through PageActivity's file cache.
 */
package com.selrenix.hri;

import android.os.Bundle;

/**
 * One nominee's page, opened from NomineesDetailListActivity with serviceName and serviceContent.
 * The page is kept under the last path segment of serviceContent, the name NomineesActivity
 * deletes when the nominee leaves the list.
 */
public class NomineesDetailActivity extends PageActivity {

	public NomineesDetailActivity() {
		super(R.layout.activity_nominees_detail, R.id.webViewServicesContent, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String serviceContent = getIntent().getStringExtra("serviceContent");
		setTitle(getIntent().getStringExtra("serviceName"));
		// The regex keeps the last path segment, without any query. For example, an address ending
		// in /nominees/item.html?v=2 gives item.html. An address with no slash does not match, so
		// the whole string becomes the file name.
		showCachedPage(serviceContent, serviceContent.replaceFirst(".*/([^/?]+).*", "$1"));
	}
}
