/*
 * Exercises the News tab (index 4): the list from bundled assets when offline, then from the
 * content server, paging with load-more, refresh, and the detail page. serveNews builds a JSON
 * news list plus one HTML story page per item, so every story a row points to is also served.
 * Device.wifi sets the connectivity the app sees before a launch. The tests call runLoads after
 * each action so that loads finish before the assertions read the adapter.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selrenix.hri.host.Device;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class NewsActivityTest extends AppTest {

	private static final String LIST = "news.example/hri2015,import-news-list-json/index";
	/**
	 * The exact toast text the app shows when a load finds no connection.
	 */
	private static final String OFFLINE = "You are not connected to the Internet. Try refreshing again when you are online.";

	/** A news list of stories first..last, story first highlighted. */
	private void serveNews(int first, int last, long modified) throws Exception {
		StringBuilder news = new StringBuilder();
		for (int i = first; i <= last; i++) {
			// Story i gets the date 20151101 followed by two-digit i and 3000, so i becomes the
			// hour. For example, story 1 gets 20151101013000 and shows as 2015-11-01 01:30:00.
			// Only the first story is flagged as highlighted.
			news.append(i == first ? "" : ",").append("{\"newsPubDate\": \"20151101").append(String.format("%02d", i))
					.append("3000\", \"newsTitle\": \"Story ").append(i)
					.append("\", \"newsContent\": \"http://news.example/stories/story-").append(i)
					.append(".html\", \"image\": \"http://news.example/images/story.png\", \"newsHighlight\": \"")
					.append(i == first).append("\"}");
			// Every story page is served with the list's modified time, so the page each row
			// points to can be fetched.
			serve("news.example/stories/story-" + i + ".html", "<p>Story " + i + " in full</p>", modified);
		}
		serve(LIST, "{\"news\": [" + news + "], \"newsIsLast\": \"true\"}", modified);
	}

	private static String title(ListAdapter adapter, int position) {
		// Rows are HashMaps keyed by the JSON field names, so a title comes back under newsTitle.
		return (String) ((java.util.HashMap<?, ?>) adapter.getItem(position)).get("newsTitle");
	}

	private static View loadMore(NewsActivity news) {
		ListView list = news.getListView();
		// Uses the ListView's own adapter and its last position, where the load-more view sits.
		// getListAdapter counts only the stories.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void listFromAssetsOfflineThenTheServersWithRowsThatShowTheStory() throws Exception {
		// Offline, the list comes from the bundled assets, which hold two items, and the offline
		// toast is shown.
		Device.wifi(false);
		NewsActivity news = openTab(launch(), 4);
		assertEquals(2, news.getListAdapter().getCount());
		assertEquals("Nominations for the HRI Awards are open", title(news.getListAdapter(), 0));
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());

		Device.wifi(true);
		// Back online, with a fresh list of three stories that a second launch loads from the
		// server.
		serveNews(1, 3, System.currentTimeMillis());
		news = openTab(launch(), 4);
		ListAdapter adapter = news.getListAdapter();
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(0, null, news.getListView());
		// Runs the queued loads, such as the row image, so they finish before the row is checked.
		runLoads();
		assertEquals("Story 1", text(row, R.id.newsTitle));
		assertEquals("2015-11-01 01:30:00", text(row, R.id.newsDate));
		// Story 1 is the highlighted one, so its background is HIGHLIGHT_COLOR. Row 1 gets a
		// ColorDrawable of 0 instead.
		assertEquals(NewsAdapter.HIGHLIGHT_COLOR, ((ColorDrawable) row.getBackground()).getColor());
		assertNotNull(((ImageView) row.findViewById(R.id.newsImage)).getDrawable());
		View plain = adapter.getView(1, null, news.getListView());
		assertEquals(0, ((ColorDrawable) plain.getBackground()).getColor());
	}

	@Test
	public void loadMoreAppendsPagesUntilTheLastAndRollsBackOffline() throws Exception {
		// Twenty-five stories, served with a time one minute in the past; the first page shows ten
		// of them.
		serveNews(1, 25, System.currentTimeMillis() - 60000);
		NewsActivity news = openTab(launch(), 4);
		assertEquals(10, news.getListAdapter().getCount());

		// With the server stopped, load-more shows the offline toast and the list keeps its ten
		// rows.
		server.stop();
		loadMore(news).performClick();
		runLoads();
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertEquals(10, news.getListAdapter().getCount());

		server = contentserver.ContentServer.start(content);
		// The toast count before the retry, used to show that a page that arrives brings no new
		// toast.
		int toasts = ShadowToast.shownToastCount();
		loadMore(news).performClick();
		runLoads();
		assertEquals(20, news.getListAdapter().getCount());
		assertEquals("no offline toast once a page arrives", toasts, ShadowToast.shownToastCount());
		assertEquals("Story 11", title(news.getListAdapter(), 10));
		loadMore(news).performClick();
		runLoads();
		// The third page holds only the five that are left, stories 21 to 25.
		assertEquals(25, news.getListAdapter().getCount());
		assertEquals("Story 21", title(news.getListAdapter(), 20));

		View button = loadMore(news);
		button.performClick();
		// Once all 25 are shown, a click leaves the button disabled.
		assertFalse(button.isEnabled());

		// A refresh that brings a new list starts load-more again after its first page.
		serveNews(1, 25, System.currentTimeMillis());
		news.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		runLoads();
		// Refresh drops the pages loaded before and shows ten rows again, and load-more then
		// fetches story 11 anew.
		assertEquals(10, news.getListAdapter().getCount());
		loadMore(news).performClick();
		runLoads();
		assertEquals("Story 11", title(news.getListAdapter(), 10));
	}

	@Test
	public void refreshShowsTheNewListAndDeletesTheStoriesItDrops() throws Exception {
		serveNews(1, 2, System.currentTimeMillis() - 60000);
		MainActivity main = launch();
		NewsActivity news = openTab(main, 4);
		// Position 1 is the second story, and clicking it opens NewsDetailActivity.
		news.getListView().performItemClick(null, 1, 1);
		NewsDetailActivity detail = startNext(news);
		assertEquals("Story 2", detail.getTitle().toString());
		assertTrue(page(detail, R.id.webViewNewsDetail).contains("Story 2 in full"));
		// The story page is saved in the files directory under the last part of its address.
		File story = new File(news.getFilesDir(), "story-2.html");
		assertTrue(story.exists());

		// The new list has only stories 3 and 4, so story 2 drops out and its saved page must be
		// deleted on refresh.
		serveNews(3, 4, System.currentTimeMillis());
		news.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		runLoads();
		assertEquals("Story 3", title(news.getListAdapter(), 0));
		assertFalse(story.exists());
	}
}
