/*
 * Shows an event screen in one of three states (countdown, on air, ended), driven by four strings
 * from a JSON welcome file. onCreate loads that file from the bundled asset when no saved copy
 * exists in the app files directory, otherwise from the saved copy, and in both cases also starts
 * a server check; the refresh menu item repeats only the server check. Each background task turns
 * the JSON into a map through jsonToHashMap, and on the UI thread passes a non-empty map to
 * setContent, so whichever result arrives last decides what is shown. countdownTimer is shared by
 * every load and is cancelled before it is replaced.
 */
package com.selrenix.hri;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchActivity extends Activity {

	private String url = "http://app.example/tempdata/hri2015/welcome.json";
	private String welcomeFileName = "welcome.json";
	/**
	 * Empty until a load succeeds, so the watch button has no click target before then.
	 */
	private String eventIsOnTextWatch = "", eventEndedTextWatch = "", countdownString = "", liveStreamingString = "";
	private RelativeLayout relativeCountdown, relativeIsOn, relativeEnded;
	private OnTouchImageButton buttonWatch;
	private TextView textViewDays, textViewHours, textViewMins, textViewSecs, textViewIsOn, textViewEnded;
	private CountDownTimer countdownTimer;
	/**
	 * Set in onDestroy and checked in setCountdownView, so a load that completes after the
	 * activity is gone starts no timer.
	 */
	private boolean destroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch);

		relativeCountdown = (RelativeLayout)findViewById(R.id.relativeCountdownWatch);
		relativeIsOn = (RelativeLayout)findViewById(R.id.relativeIsOnWatch);
		relativeEnded = (RelativeLayout)findViewById(R.id.relativeEndedWatch);
		buttonWatch = (OnTouchImageButton)findViewById(R.id.buttonWatch);
		textViewDays = (TextView)findViewById(R.id.textViewDaysWatch);
		textViewHours = (TextView)findViewById(R.id.textViewHoursWatch);
		textViewMins = (TextView)findViewById(R.id.textViewMinutesWatch);
		textViewSecs = (TextView)findViewById(R.id.textViewSecondsWatch);
		textViewIsOn = (TextView)findViewById(R.id.textViewIsOnWatch);
		textViewEnded = (TextView)findViewById(R.id.textViewEndedWatch);
		

		// Get path for the local file 
		File path = getApplicationContext().getFilesDir();

		// Check if welcome local file does not exist
		File jsonFile = new File(path.getPath() + "/" + welcomeFileName);
		// A missing saved copy marks the first run, so the bundled asset supplies the content
		// until a server copy is available.
		if (!jsonFile.exists()) 
		{
			// Load content for the first time from assets
			new ContentAsyncAssets().execute();
			// In parallel check if first server file is available and download if so 
			new ContentAsyncServer().execute();
		}
		else
		{	// Load content from local file
			new ContentAsyncData().execute();
			// In parallel check if a newer server file is available and download if so
			new ContentAsyncServer().execute();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true; // A load that finishes later starts no timer.
		// Stops ticks and onFinish from writing to views of a destroyed activity.
		if(countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.watch, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.refresh) {
			// In parallel check if a newer server file is available and download if so
			new ContentAsyncServer().execute();
		}

		// Every item, not only refresh, is reported as handled.
		return true;
	}

	private void setButtonWatch() {
		// With an empty link no listener is added, and a listener set by an earlier load is kept.
		if (liveStreamingString.length() > 0) {
			buttonWatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(Intent.ACTION_VIEW); 
					// The field is read when the button is tapped, so a later load changes the
					// target without registering again.
					i.setData(Uri.parse(liveStreamingString));
					startActivity(i);
				}
			});
		}
	}
	
	private void setCountdownView() {
		// Hide on air & ended labels
		relativeIsOn.setVisibility(View.GONE);
		relativeEnded.setVisibility(View.GONE);
		
		// Display countdown
		relativeCountdown.setVisibility(View.VISIBLE);

		
		Date dateCountdown = null;
		// Parse failure leaves dateCountdown null, so the countdown panel is shown but no timer
		// starts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.UK);
		try {
			dateCountdown = sdf.parse(countdownString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(dateCountdown != null && !destroyed) {
			Date current = new Date();
			// A date already passed gives a zero or negative span, which CountDownTimer treats as
			// finished at once, so the on-air panel appears straight away.
			long timeRemainMillis = dateCountdown.getTime() - current.getTime();
			// Without this, two timers from successive loads would write to the same text views.
			if(countdownTimer != null) {
				countdownTimer.cancel();
			}
			countdownTimer = new CountDownTimer(timeRemainMillis, 1000) {

			    public void onTick(long millisUntilFinished) {
			    	// Splits the remainder field by field: 90061000 ms gives 90061 s, which is 1
			    	// day leaving 3661 s, then 1 hour leaving 61 s, then 1 minute leaving 1 s,
			    	// shown as 01 01 01 01. A count of 100 days or more shows three digits, since
			    	// %02d only sets a minimum width.
			    	long timeRemainingSeconds = millisUntilFinished / 1000;
			    	long days = TimeUnit.SECONDS.toDays(timeRemainingSeconds);
			    	timeRemainingSeconds -= (days*86400);
			    	long hours = TimeUnit.SECONDS.toHours(timeRemainingSeconds);
			    	timeRemainingSeconds -= (hours*3600);
			    	long min = TimeUnit.SECONDS.toMinutes(timeRemainingSeconds);
			    	timeRemainingSeconds -= (min*60);
			    	textViewDays.setText(String.format("%02d", days));
			    	textViewHours.setText(String.format("%02d", hours));
			    	textViewMins.setText(String.format("%02d", min));
			    	textViewSecs.setText(String.format("%02d", timeRemainingSeconds));
			    }

			    // Reads eventIsOnTextWatch when the timer ends, so the latest loaded text is used.
			    public void onFinish() {
			    	// Hide countdown
					relativeCountdown.setVisibility(View.GONE);
					// Display on air
					relativeIsOn.setVisibility(View.VISIBLE);
					textViewIsOn.setText(eventIsOnTextWatch);
			    }
			};
			countdownTimer.start();
		}
	}
	
	private void setContent(HashMap<String, String> hashmap) {
		
		// Callers pass only non-empty maps from jsonToHashMap, which always hold all four keys, so
		// none of these fields becomes null.
		eventIsOnTextWatch = hashmap.get("eventIsOnTextWatch");
		eventEndedTextWatch = hashmap.get("eventEndedTextWatch");
		countdownString = hashmap.get("countdown"); //yyyymmddhhmm
		liveStreamingString = hashmap.get("liveStreaming");
		
		setButtonWatch();
		
		// Check if ended
		if (eventEndedTextWatch.length() > 0) {
			if(countdownTimer != null) {
				countdownTimer.cancel();
			}
			// Hide countdown & on air
			relativeCountdown.setVisibility(View.GONE);
			relativeIsOn.setVisibility(View.GONE);
			// Show ended
	    	relativeEnded.setVisibility(View.VISIBLE);
	    	textViewEnded.setText(eventEndedTextWatch);
		}
		else {
			setCountdownView();
		}

	}
	
	/**
	 * Returns either all four values or an empty map, because JSONObject.getString throws when a
	 * key is missing; callers read empty as "keep the current view".
	 */
	private HashMap<String, String> jsonToHashMap(JSONObject json) {
		
    	HashMap<String, String> map = new HashMap<String, String>();
    	try {
			map.put("eventIsOnTextWatch", json.getString("eventIsOnTextWatch"));
			map.put("eventEndedTextWatch", json.getString("eventEndedTextWatch"));
			map.put("countdown", json.getString("countdown"));
			map.put("liveStreaming", json.getString("liveStreaming"));
		} catch (JSONException e) {
			e.printStackTrace();
			map.clear(); // A missing key makes the whole file unreadable, so the view stays.
		}
		return map;
	}
	
	/**
	 * Reads the welcome file bundled in the assets; it is started only when no saved copy exists
	 * in the files directory.
	 */
	protected class ContentAsyncAssets extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			
			HashMap<String, String> hashmap = new HashMap<String, String>();
	    	AssetManager assetManager = getApplicationContext().getResources().getAssets();
	    	try {
				BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(welcomeFileName), "utf-8"));
				String line;
				StringBuilder sb = new StringBuilder();
				// readLine drops the line breaks; in valid JSON these can only be whitespace
				// between tokens, so joining the lines keeps the document parseable.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				JSONObject json = new JSONObject(sb.toString());
				hashmap = jsonToHashMap(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	    	// Any read or parse failure leaves this map empty, and onPostExecute then skips
	    	// setContent.
	    	return hashmap;
		}
	
		protected void onPostExecute(HashMap<String, String> hashmap) {
			if (hashmap.size() > 0) {
				setContent(hashmap);
			}
		}
	
	}
	
	/**
	 * Reads the saved copy of the welcome file in the app files directory, the same path the
	 * server task reads after a successful check.
	 */
	protected class ContentAsyncData extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			
			HashMap<String, String> hashmap = new HashMap<String, String>();
	    	BufferedReader br;
			try {
				File path = getApplicationContext().getFilesDir();
				File file = new File(path.getPath() + "/" + welcomeFileName);        
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
	    		String line;
	    		StringBuilder sb = new StringBuilder();
	    		while ((line = br.readLine()) != null) {
	    			sb.append(line);
	    		}
	    		br.close();
	    		JSONObject json = new JSONObject(sb.toString());
	    		hashmap = jsonToHashMap(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	    	return hashmap;
		}
	
		protected void onPostExecute(HashMap<String, String> hashmap) {
			if (hashmap.size() > 0) {
				setContent(hashmap);
			}
		}
	
	}
	
	/**
	 * Asks CommonUtilities for the server file and reparses the local copy only when the returned
	 * status is 200; any other status returns an empty map and the view is left unchanged.
	 */
	protected class ContentAsyncServer extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			
			HashMap<String, String> hashmap = new HashMap<String, String>();
			try {
				// Check if server file is available and download if so (200 = HTTP OK)
				if (CommonUtilities.downloadFileIfUpdated(WatchActivity.this, url, welcomeFileName) == 200) {
					
					// Download is OK
					// Parse local file
			    	BufferedReader br;
					File path = getApplicationContext().getFilesDir();
					File file = new File(path.getPath() + "/" + welcomeFileName);        
					br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
		    		String line;
		    		StringBuilder sb = new StringBuilder();
		    		while ((line = br.readLine()) != null) {
		    			sb.append(line);
		    		}
		    		br.close();
		    		JSONObject json = new JSONObject(sb.toString());
		    		hashmap = jsonToHashMap(json);
				}
		    } 
			catch (UnsupportedEncodingException e) {
		    	e.printStackTrace();
		    } 
		    catch (IOException e) {
		    	e.printStackTrace();
		    }
		    catch (JSONException e) {
		    	e.printStackTrace();
			}  
			return hashmap;
		}
		
		/**
		 * Shows the spinner on the parent activity's action bar; onPostExecute hides it whether or
		 * not new content arrived.
		 */
		protected void onPreExecute() {
			// Show progress in action bar
	    	getParent().setProgressBarIndeterminateVisibility(true);
		}
	
		protected void onPostExecute(HashMap<String, String> result) {

			if (result.size() > 0) {
				setContent(result);
			}
	    	
	    	// Hide progress in action bar
	    	getParent().setProgressBarIndeterminateVisibility(false);
		}
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop closes, so each visible period of the screen
		// counts as one session.
		FlurryAgent.onStartSession(this, CommonUtilities.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
