/*
 * Checks the Nominees Profiles tab (index 6): categories from assets when offline, then from the
 * server, then a category's nominee list, and a nominee page saved to the files directory.
 * serveNominees wraps the given service entries in a single category, Chef of the Year. The second
 * test plants files by hand. It checks that a list dropping entries deletes only regular files
 * inside the files directory.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;

import com.selrenix.hri.host.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class NomineesActivityTest extends AppTest {

	private static final String LIST = "app.example/hri2015,services-list-json/index";

	private static String name(ListActivity list, int position, String key) {
		// List rows are HashMaps keyed by the JSON field names.
		return (String) ((HashMap<?, ?>) list.getListAdapter().getItem(position)).get(key);
	}

	private void serveNominees(String services, long modified) throws Exception {
		serve(LIST, "{\"services\": [{\"categoryName\": \"Chef of the Year\", \"categoryServices\": [" + services + "]}]}", modified);
	}

	@Test
	public void categoriesFromAssetsThenTheServersThenNomineesAndANomineesPage() throws Exception {
		Device.wifi(false);
		NomineesActivity nominees = openTab(launch(), 6);
		// Offline, the bundled categories give two rows, the second being Hotel of the Year.
		assertEquals(2, nominees.getListAdapter().getCount());
		assertEquals("Hotel of the Year", name(nominees, 1, "categoryName"));

		Device.wifi(true);
		serveNominees("{\"serviceName\": \"Ann\", \"serviceContent\": \"http://app.example/nominees/ann.html\"},"
				+ "{\"serviceName\": \"Ben\", \"serviceContent\": \"http://app.example/nominees/ben.html\"}", System.currentTimeMillis());
		serve("app.example/nominees/ben.html", "<p>Ben cooks</p>", System.currentTimeMillis());
		nominees = openTab(launch(), 6);
		assertEquals(1, nominees.getListAdapter().getCount());

		nominees.getListView().performItemClick(null, 0, 0);
		NomineesDetailListActivity category = startNext(nominees);
		assertEquals("Chef of the Year", category.getTitle().toString());
		assertEquals("Ben", name(category, 1, "serviceName"));
		// Position 1 is Ben, whose page is served; Ann's page is not served.
		category.getListView().performItemClick(null, 1, 1);
		NomineesDetailActivity detail = startNext(category);
		// The page text comes back as the served HTML followed by a newline.
		assertEquals("<p>Ben cooks</p>\n", page(detail, R.id.webViewServicesContent));
		// Opening the page stores it as ben.html, named after the last part of its address.
		assertTrue(new File(detail.getFilesDir(), "ben.html").exists());
	}

	@Test
	public void pagesTheNextListDropsAreDeletedOnlyInsideTheFilesDirectory() throws Exception {
		serveNominees("{\"serviceName\": \"Ann\", \"serviceContent\": \"http://app.example/nominees/ann.html\"},"
				+ "{\"serviceName\": \"Link\", \"serviceContent\": \"http://app.example/nominees/link.html\"},"
				+ "{\"serviceName\": \"Up\", \"serviceContent\": \"../x\"}", System.currentTimeMillis() - 60000);
		NomineesActivity nominees = openTab(launch(), 6);
		File dir = nominees.getFilesDir();
		File ann = new File(dir, "ann.html");
		// Ann's page is written by hand to stand in for a cached page.
		Files.write(ann.toPath(), "cached".getBytes());
		// x sits in the parent of the files directory, and link.html is a symbolic link to it, so
		// deleting through the link would remove a file outside the files directory.
		File outside = new File(dir.getParentFile(), "x");
		Files.write(outside.toPath(), "keep".getBytes());
		Files.createSymbolicLink(new File(dir, "link.html").toPath(), outside.toPath());

		// The new list keeps only Ben, dropping Ann, Link and Up.
		serveNominees("{\"serviceName\": \"Ben\", \"serviceContent\": \"http://app.example/nominees/ben.html\"}", System.currentTimeMillis());
		openTab(launch(), 6);
		// Ann's cached page is removed, but neither x nor the link itself is deleted.
		assertFalse(ann.exists());
		assertTrue(outside.exists());
		assertTrue(Files.isSymbolicLink(new File(dir, "link.html").toPath()));
	}
}
