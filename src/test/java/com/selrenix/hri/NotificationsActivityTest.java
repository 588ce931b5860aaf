/*
 * Checks the Notifications tab (index 12): no list when offline, lists fetched on refresh, a row
 * opening a single notification, and a list downloaded in the background replacing the rows only
 * once it is shown. Each serve moves the modified time forward, so each refresh sees a newer list.
 */
package com.selrenix.hri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.selrenix.hri.host.Device;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class NotificationsActivityTest extends AppTest {

	private static final String LIST = "cms.example/index";

	@Test
	public void noListOfflineThenTheServersRefreshedListAndOneInFull() throws Exception {
		Device.wifi(false);
		MainActivity main = launch();
		NotificationsActivity notifications = openTab(main, 12);
		// No list is bundled, so offline the adapter is never set.
		assertNull(notifications.getListAdapter());

		Device.wifi(true);
		String doorsOpen = "{\"notificationDate\": \"20151203180500\", \"notificationMsg\": \"Doors open\"}";
		serve(LIST, "{\"notifications\": [" + doorsOpen + "]}", System.currentTimeMillis() - 120000);
		notifications.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		runLoads();
		assertEquals(1, notifications.getListAdapter().getCount());
		// The served date 20151203180500 is shown as 2015-12-03 at 18:05:00.
		assertEquals("2015-12-03 at 18:05:00",
				text(notifications.getListAdapter().getView(0, null, notifications.getListView()), R.id.notificationDate));

		serve(LIST, "{\"notifications\": [{\"notificationDate\": \"20151204090000\", \"notificationMsg\": \"Thanks\"},"
				+ doorsOpen + "]}", System.currentTimeMillis() - 60000);
		notifications.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		runLoads();
		// The newer list adds one notification at the top, so the Doors open row moves to position
		// 1.
		assertEquals(2, notifications.getListAdapter().getCount());

		notifications.getListView().performItemClick(null, 1, 1);
		NotificationActivity one = startNext(notifications);
		assertEquals("2015-12-03 at 18:05:00", text(one, R.id.textViewDate));
		assertEquals("Doors open", text(one, R.id.textViewMessage));

		// A shorter list downloaded while the rows are on screen changes them only once it is shown.
		serve(LIST, "{\"notifications\": [" + doorsOpen + "]}", System.currentTimeMillis());
		notifications.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		// Only the background part runs here. Until runLoads the rows still hold the two-item
		// list, so clicking position 1 still opens Doors open.
		runInBackground();
		notifications.getListView().performItemClick(null, 1, 1);
		assertEquals("Doors open", shadowOf(notifications).getNextStartedActivity().getStringExtra("notificationMsg"));
		runLoads();
		assertEquals(1, notifications.getListAdapter().getCount());
	}
}
