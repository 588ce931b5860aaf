/*
 * A single static helper that posts the push registration id to SERVER_URL as a form body and
 * records success with GCMRegistrar. It does its network I/O on whichever thread calls it.
 */
package com.selrenix.hri;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the event server about push registration. Runs off the UI thread.
 */
public final class ServerUtilities {

	private ServerUtilities() {
	}

	/**
	 * POSTs the registration id to SERVER_URL. Only a 200 marks the device registered on the
	 * server.
	 */
	static void register(Context context, String regId) {
		try {
			// The id is URL-encoded before it goes after regId=. The body's byte length is then
			// fixed before streaming, so the request is sent with that exact length.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status == 200) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			} else {
				// Any other status, like the IOException below, leaves the device unmarked on the
				// server, and nothing is retried here.
				Log.e(CommonUtilities.TAG, "Registration on the server failed with " + status);
			}
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Registration on the server failed", e);
		}
	}
}
