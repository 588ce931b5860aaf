/*
 * Checks the Industry tab, tab 11, through its three screens: the category list, one category's
 * links and a link's page. It uses the bundled list offline and served lists online.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selrenix.hri.host.Device;

import org.junit.Test;

public class IndustryActivityTest extends AppTest {

	@Test
	public void categoriesThenACategorysLinksThenALinksPage() throws Exception {
		Device.wifi(false);
		IndustryActivity industry = openTab(launch(), 11);
		assertEquals(2, industry.getListAdapter().getCount());
		// getView is called with no recycled view, so the row's text can be read without laying
		// out the list.
		assertEquals("Associations", text(industry.getListAdapter().getView(0, null, industry.getListView()), R.id.linksRow));

		// The click only records an intent on industry, and startNext then builds the activity
		// that intent names, with its extras.
		industry.getListView().performItemClick(null, 0, 0);
		IndustryCatActivity category = startNext(industry);
		assertEquals("Associations", category.getTitle().toString());
		assertEquals("Restaurants Association", text(category.getListAdapter().getView(1, null, category.getListView()), R.id.linksRow));

		category.getListView().performItemClick(null, 1, 1);
		IndustryDetailActivity detail = startNext(category);
		// The detail screen passes null to PageActivity and loads linkURL itself, so the address
		// is read with getLastLoadedUrl.
		assertEquals("http://app.vendor-host.example/links/restaurants.html",
				shadowOf((WebView) detail.findViewById(R.id.webViewLinks)).getLastLoadedUrl());
	}

	@Test
	public void sectionWithoutLinksIsSkippedAndEachRowOpensItsOwnCategory() throws Exception {
		// Empty has no linksCatList, so only Press and Schools are listed. Position 1 must then
		// open Schools, not the second section served.
		serve("app.vendor-host.example/links-list-json/index", "{\"linksSections\": [{\"linksCatName\": \"Empty\"},"
				+ "{\"linksCatName\": \"Press\", \"linksCatList\": [{\"linkName\": \"Daily\", \"linkURL\": \"http://app.vendor-host.example/daily\"}]},"
				+ "{\"linksCatName\": \"Schools\", \"linksCatList\": [{\"linkName\": \"Academy\", \"linkURL\": \"http://app.vendor-host.example/academy\"}]}]}",
				System.currentTimeMillis());
		IndustryActivity industry = openTab(launch(), 11);
		assertEquals(2, industry.getListAdapter().getCount());
		industry.getListView().performItemClick(null, 1, 1);
		IndustryCatActivity category = startNext(industry);
		assertEquals("Schools", category.getTitle().toString());
		assertEquals("Academy", text(category.getListAdapter().getView(0, null, category.getListView()), R.id.linksRow));
	}

	@Test
	public void linkWithoutAnAddressLeavesOutItsCategoryFromTheServerAndTheStoredCopy() throws Exception {
		// Broken has a link without a linkURL, so its whole category is left out and a single row
		// remains.
		serve("app.vendor-host.example/links-list-json/index", "{\"linksSections\": ["
				+ "{\"linksCatName\": \"Press\", \"linksCatList\": [{\"linkName\": \"Daily\", \"linkURL\": \"http://app.vendor-host.example/daily\"}]},"
				+ "{\"linksCatName\": \"Broken\", \"linksCatList\": [{\"linkName\": \"No address\"}]}]}", System.currentTimeMillis());
		assertEquals(1, ((IndustryActivity) openTab(launch(), 11)).getListAdapter().getCount());
		// Offline, the list comes from the copy stored by the previous launch, and that copy must
		// leave out Broken as well.
		Device.wifi(false);
		assertEquals(1, ((IndustryActivity) openTab(launch(), 11)).getListAdapter().getCount());
	}
}
