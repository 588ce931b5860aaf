/*
 * Base class for the web-page screens. A subclass passes its layout, its WebView id and either an
 * address or null. An address is loaded in onCreate. With null, the subclass calls showCachedPage
 * after super.onCreate, since wv exists only from then on. showCachedPage runs
 * CommonUtilities.downloadFileIfUpdated in the background, and only a 200 answer redraws the page.
 * Each screen holds an analytics session from onStart to onStop.
 */
package com.selrenix.hri;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A screen that shows one web page in its WebView: either an address loaded as it is, or a page
 * kept in the files directory, shown from the cache at once and again when the server has a newer
 * copy.
 */
public abstract class PageActivity extends Activity {

	private final int layout;
	private final int webViewId;
	private final String url;
	WebView wv;

	protected PageActivity(int layout, int webViewId, String url) {
		this.layout = layout;
		this.webViewId = webViewId;
		this.url = url;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		wv = (WebView) findViewById(webViewId);
		wv.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView rather than in a browser.
		wv.setWebViewClient(new WebViewClient());
		if (url != null) {
			wv.loadUrl(url);
		}
	}

	/**
	 * Shows <filesDir>/fileName at once when it exists, then downloads pageURL into it and shows
	 * it again when the server's copy was new.
	 */
	void showCachedPage(final String pageURL, final String fileName) {
		final File file = new File(getFilesDir(), fileName);
		if (file.exists()) {
			// Without a cached copy, the screen stays blank until the download answers 200.
			showFile(pageURL, file);
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return CommonUtilities.downloadFileIfUpdated(PageActivity.this, pageURL, fileName);
			}

			@Override
			protected void onPostExecute(Integer responseCode) {
				// Any other code, such as a not-modified answer, leaves the page already on screen
				// as it is.
				if (responseCode == 200) {
					showFile(pageURL, file);
				}
			}
		}.execute();
	}

	private void showFile(String pageURL, File file) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line ends, so each line gets a newline back and the data always
				// ends in one. For example, a file holding <p>A</p> is loaded as <p>A</p> followed
				// by a newline.
				sb.append(line).append('\n');
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Using pageURL as the base URL lets relative links and images in the cached file resolve
		// against the page's own address.
		wv.loadDataWithBaseURL(pageURL, sb.toString(), "text/html", "utf-8", null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, CommonUtilities.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
