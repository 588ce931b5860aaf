/*
 * Shows an HTML about page in a transparent WebView. The page comes from a copy saved in the app's
 * files directory when one exists, otherwise from the bundled asset of the same name. In either
 * case a second background task asks CommonUtilities.downloadFileIfUpdated to refresh the saved
 * copy from the server. When that call returns 200, the task reads the new file and reloads the
 * view. All three tasks share the wv field and the file name, and each renders in onPostExecute on
 * the UI thread, while analytics sessions open and close in onStart and onStop.
 */
package com.selrenix.hri;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AboutActivity extends Activity {
	WebView wv;
	/**
	 * Remote source of the page; downloadFileIfUpdated checks it with isValidURL and stores the
	 * download under aboutFileName.
	 */
	String url = "http://app.vendor.example/about-item/";
	/**
	 * Used both as the asset name and as the file name inside getFilesDir(), so the bundled and
	 * downloaded copies must share it.
	 */
	String aboutFileName = "about.html";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		wv = (WebView)findViewById(R.id.webViewAbout);
		// Transparent so the layout's own background shows behind the page.
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		//Get the filesDir on the device.
		File dir = getApplicationContext().getFilesDir();
	     
	    //Make a File instance.
	    File file = new File(dir.getPath() +"/"+ aboutFileName);
	    
	    //Check if the File exists on the device.
  	    if (! file.exists()){
  	    	// No saved copy yet, so render the bundled asset while the server task fetches one;
  	    	// with no local file no If-Modified-Since is sent, so any successful download comes
  	    	// back as 200 and reloads the view.
  	    	ContentAsyncAssets mContentAsyncAssets = new ContentAsyncAssets();
			mContentAsyncAssets.execute();
			
			//Besides the about file being loaded into the webview,
			// here we also check its timestamp and download the
			// file if it is newer and save it in the filesDir. 
			// We also show a progress indicator.
			ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
			mContentAsyncServer.execute();
  	    } else {
  	    	// A saved copy exists, so show it; the server task below sends that copy's timestamp
  	    	// and only reloads the view on a 200.
  	    	ContentAsyncData mContentAsyncData = new ContentAsyncData();
  			mContentAsyncData.execute();
  			
  			//Besides the about file being loaded into the webview, 
  			// here we also check its timestamp and download the
  			// file if it is newer and save it in the filesDir. 
  			// We also show a progress indicator.
  			ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
  			mContentAsyncServer.execute();
  	    }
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	/* Reads the whole content of the reader into a String */
	private String resourceToString(BufferedReader buff) {
		// Stays empty if reading fails, because it is only assigned after the whole read, so
		// callers see either all the text or nothing.
		String result = "";

		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = buff.readLine()) != null) {
				// Each line gets a trailing newline, so non-empty input always ends with a
				// newline; readLine drops the line terminators, so CRLF line ends become LF.
				sb.append(line).append('\n');
			}
			buff.close();
			result = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Reads the bundled asset on a background thread; a missing asset or a read error yields an
	 * empty string.
	 */
	protected class ContentAsyncAssets extends AsyncTask <String,Void,String> {
		@Override
		protected String doInBackground(String... args) {
			String HTMLContent="";
			try {
				android.content.res.AssetManager am = getApplicationContext().getResources().getAssets();
				InputStream is = am.open(aboutFileName);
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				HTMLContent = resourceToString(br);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return HTMLContent;
		}
		
		@Override
		protected void onPostExecute(String result){
			// The asset base URL lets relative links and images in the page resolve to files in
			// the assets folder; this load runs whatever the length of the result.
			wv.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Reads the saved copy in getFilesDir(); onCreate only starts this task when that file exists.
	 */
	protected class ContentAsyncData extends AsyncTask <String,Void,String> {
		@Override
		protected String doInBackground(String... args) {
			String HTMLContent="";
			try {				
				//Get the filesDir on the device.
				File dir = getApplicationContext().getFilesDir();
				//Make a File instance.
				File file = new File(dir.getPath() +"/"+ aboutFileName);
				
				InputStream is = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"));
				HTMLContent = resourceToString(br);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return HTMLContent;
		}
		
		@Override
		protected void onPostExecute(String result){
			// An empty result means the read failed, so the view is left as it is.
			if (result.length() > 0 ) {
				wv.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);
			}
		}
	}
	
	protected class ContentAsyncServer extends AsyncTask <String,Void,String> {
		@Override
		protected String doInBackground(String... args) {
			String HTMLContent = "";
			
			try {
				// Returns 200 only when a newer file was downloaded and written; 304, other codes
				// and 0 leave the text empty, so nothing is reloaded.
				Integer responseCode = CommonUtilities.downloadFileIfUpdated(AboutActivity.this, url, aboutFileName);				
				
				/* If a file update has occurred, re-create the File
				 * instance pointing to the updated file. Then read the html into a String.
				 */
				if (responseCode == 200) {
					//Get the filesDir on the device.
					File dir = getApplicationContext().getFilesDir();
					//Make a File instance.
					File file = new File(dir.getPath() +"/"+ aboutFileName);
					
					InputStream is = new FileInputStream(file);
					BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"));
					HTMLContent = resourceToString(br);
				}				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return HTMLContent;
		}
		
		@Override
		protected void onPostExecute(String result){
			if (result.length() > 0 ) {
				wv.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);
			}
			// Hides the indicator shown in onPreExecute, whether or not anything was reloaded.
			getParent().setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		protected void onPreExecute(){
			// Turned on before the download starts and turned off again in onPostExecute.
			getParent().setProgressBarIndeterminateVisibility(true);
		}
	}
}
