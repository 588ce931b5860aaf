/*
 * Base for the app's Robolectric tests. Each test gets a fresh content server rooted in a
 * temporary folder, and AsyncTasks are routed to a paused executor, so no background work runs
 * until the test asks. launch, openTab and startNext all end in runLoads, so the screen they
 * return has finished its downloads. text and page read back what the user would see.
 */
package com.selrenix.hri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrenix.hri.host.Device;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as a user does: the content-server replacement on its own folder, the app
 * launched from the manifest's launcher entry on a device with Wi-Fi, and every load it starts
 * run to its end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File content;
	protected ContentServer server;
	protected ActivityController<? extends MainActivity> mainController;
	/**
	 * Background tasks queue here and run only when runLoads or runInBackground calls runAll.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startServer() throws IOException {
		content = contentFolder();
		server = ContentServer.start(content);
		// This must happen before launch, so that every AsyncTask the app starts queues on
		// background.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Device.wifi(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * It is protected, so a subclass can return a different folder for the server.
	 */
	protected File contentFolder() throws IOException {
		return folder.newFolder("content");
	}

	/** Puts a file on the server, e.g. "cms.example/index", last modified at the given time. */
	protected void serve(String hostAndPath, String body, long modified) throws IOException {
		File file = new File(content, hostAndPath);
		// Parent folders are created, so a host-and-path string becomes nested folders under
		// content. The modified time set below is the date the not-modified checks rely on.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
		file.setLastModified(modified);
	}

	protected MainActivity launch() throws ClassNotFoundException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher entry's class name decides which MainActivity subclass runs, so the tests
		// follow the manifest rather than naming a class.
		Class<? extends MainActivity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
		mainController = Robolectric.buildActivity(type, launcher).setup();
		runLoads();
		return mainController.get();
	}

	/** Runs the background tasks and what they post to the UI thread until none is left. */
	protected void runLoads() {
		do {
			// Idling the main looper can deliver results that start more tasks, so the loop
			// repeats until a pass leaves nothing queued.
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	/** Runs the background tasks only, so their results wait for the UI thread. */
	protected void runInBackground() {
		background.runAll();
	}

	/** Text of the view id in activity. */
	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Text of the view id under view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The page data last loaded in the WebView id of activity. */
	protected static String page(Activity activity, int id) {
		// This reads only the data of the last loadDataWithBaseURL call, so an address loaded with
		// loadUrl is not seen here.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/** Opens tab index and returns the activity it runs. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T openTab(MainActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		runLoads();
		// Tabs run as child activities of the LocalActivityManager, so its current activity is the
		// screen of the tab just opened.
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the activity that from asked for last, as the device does, and runs its loads. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity consumes the intent it returns, so each startNext call takes the
		// next recorded start in turn.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		T activity = (T) Robolectric.buildActivity(type, next).setup().get();
		runLoads();
		return activity;
	}
}
