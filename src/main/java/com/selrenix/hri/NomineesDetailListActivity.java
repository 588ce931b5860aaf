/*
 * Sets the category list's values: services_row rows show serviceName, the title comes from
 * categoryName, and a tap opens NomineesDetailActivity.
 */
package com.selrenix.hri;

/**
 * The nominees of one category, opened from NomineesActivity; a nominee opens
 * NomineesDetailActivity.
 */
public class NomineesDetailListActivity extends CategoryListActivity {

	public NomineesDetailListActivity() {
		super(R.layout.services_row, R.id.titleServices, "serviceName", "categoryName", NomineesDetailActivity.class);
	}
}
