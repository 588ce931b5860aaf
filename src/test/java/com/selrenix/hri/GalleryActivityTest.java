/*
 * Checks the Gallery tab, tab 5, against a served galleries list. The page must wrap each
 * thumbnail in a link to its large image by file name. The images and the script file must land in
 * the files directory. A later list without an image must drop it from the page and delete its
 * files.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class GalleryActivityTest extends AppTest {

	private static final String LIST = "app.gallery-host.example/hri2015,galleries-list-json/index";

	/**
	 * Builds a JSON list with one entry per image number, separated by commas after the first. It
	 * serves a thumbnail and a large file for each entry, all with the same modified time.
	 */
	private void serveGallery(long modified, int... images) throws Exception {
		StringBuilder galleries = new StringBuilder();
		for (int i : images) {
			galleries.append(galleries.length() == 0 ? "" : ",").append("{\"galleriesTitle\": \"Photo ").append(i)
					.append("\", \"imgThumb\": \"http://app.gallery-host.example/images/thumb-").append(i)
					.append(".png\", \"imgLarge\": \"http://app.gallery-host.example/images/large-").append(i).append(".png\"}");
			serve("app.gallery-host.example/images/thumb-" + i + ".png", "thumb " + i, modified);
			serve("app.gallery-host.example/images/large-" + i + ".png", "large " + i, modified);
		}
		serve(LIST, "{\"galleries\": [" + galleries + "]}", modified);
	}

	@Test
	public void galleryListsAndDownloadsTheServersImagesAndDeletesTheDroppedOnes() throws Exception {
		serveGallery(System.currentTimeMillis() - 60000, 1, 2);
		GalleryActivity gallery = openTab(launch(), 5);
		String html = page(gallery, R.id.webViewGallery);
		assertTrue(html.contains("<a href='large-1.png'><img src='thumb-1.png' alt='Photo 1' /></a>"));
		assertTrue(html.contains("large-2.png"));
		File dir = gallery.getFilesDir();
		assertTrue(new File(dir, "large-1.png").exists() && new File(dir, "thumb-2.png").exists());
		assertTrue(new File(dir, "code.photoswipe-3.0.5.min.js").exists());

		// This date is later than the first serve, so the list counts as newer and the gallery is
		// rebuilt with images 2 and 3, while image 1's files go.
		serveGallery(System.currentTimeMillis(), 2, 3);
		html = page(openTab(launch(), 5), R.id.webViewGallery);
		assertFalse(html.contains("large-1.png"));
		assertFalse(new File(dir, "large-1.png").exists() || new File(dir, "thumb-1.png").exists());
		assertTrue(new File(dir, "large-2.png").exists() && new File(dir, "large-3.png").exists());
	}
}
