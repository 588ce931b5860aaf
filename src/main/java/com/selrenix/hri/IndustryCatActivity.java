/*
 * Sets CategoryListActivity's values: links_row rows show linkName, the title comes from the
 * linksCatName extra, and a tap opens IndustryDetailActivity.
 */
package com.selrenix.hri;

/**
 * The links of one industry category, opened from IndustryActivity; a link opens
 * IndustryDetailActivity.
 */
public class IndustryCatActivity extends CategoryListActivity {

	public IndustryCatActivity() {
		super(R.layout.links_row, R.id.linksRow, "linkName", "linksCatName", IndustryDetailActivity.class);
	}
}
