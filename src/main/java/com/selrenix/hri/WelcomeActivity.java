/*
 * Shows a welcome screen with one of three panels: a countdown to an event's start, an "is on"
 * panel, or an "ended" panel, with the texts taken from a small JSON document. On creation it
 * loads a copy of that JSON from app storage, or from the bundled assets when no stored copy
 * exists, and also starts a server refresh through CommonUtilities. Each background task turns the
 * JSON into a map of five keys and hands any non-empty result to setContent on the UI thread, so
 * whichever task finishes last decides what is shown. setContent stores the texts, sets up sharing
 * and picks a panel; the countdown timer's onFinish switches to the "is on" panel and wires its
 * watch button. The watch and nominees buttons change tabs in the enclosing TabActivity and scroll
 * its tab strip so the chosen tab is centred.
 */
package com.selrenix.hri;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted inside a TabActivity, because the tab buttons cast getParent() to one and the
 * server task shows a progress indicator on the parent.
 */
public class WelcomeActivity extends Activity {
	/**
	 * After setContent, setCountdownView or onFinish runs, exactly one of these three panels is
	 * visible.
	 */
	private RelativeLayout relativeCountdown;
	private RelativeLayout relativeIsOn;
	private RelativeLayout relativeEnded;
	/**
	 * Filled on every timer tick with two-digit days, hours, minutes and seconds.
	 */
	private TextView textViewDays;
	private TextView textViewHours;
	private TextView textViewMins;
	private TextView textViewSecs;
	private TextView textViewIsOn;
	private TextView textViewEnded;
	private OnTouchImageButton buttonIsOn;
	private OnTouchImageButton buttonNominees;
	private OnTouchImageButton buttonShare;
	private OnTouchImageButton buttonInfo;
	
	/**
	 * Holds at most one live timer: setCountdownView cancels the old one before replacing it, and
	 * the ended branch of setContent and onDestroy cancel it.
	 */
	private CountDownTimer countdownTimer;
	private boolean destroyed = false;
	
	
	/**
	 * Passed to CommonUtilities.downloadFileIfUpdated by the server task.
	 */
	private String url = "http://content.example/tempdata/event2015/welcome.json";
	/**
	 * One name serves as the asset name, the stored file name and the download target, so all
	 * three loaders read the same document.
	 */
	private String welcomeFileName = "welcome.json";
	
	private String eventIsOnTextWelcome = "";
	private String eventEndedTextWelcome = "";
	/**
	 * Twelve digits in yyyyMMddHHmm form, parsed in setCountdownView.
	 */
	private String countdownString = "";
	private String shareString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		relativeCountdown = (RelativeLayout)findViewById(R.id.relativeCountdown);
		relativeIsOn = (RelativeLayout)findViewById(R.id.relativeIsOn);
		relativeEnded = (RelativeLayout)findViewById(R.id.relativeEnded);
		textViewDays = (TextView)findViewById(R.id.textViewDays);
		textViewHours = (TextView)findViewById(R.id.textViewHours);
		textViewMins = (TextView)findViewById(R.id.textViewMinutes);
		textViewSecs = (TextView)findViewById(R.id.textViewSeconds);
		textViewIsOn = (TextView)findViewById(R.id.textViewIsOn);
		textViewEnded = (TextView)findViewById(R.id.textViewEnded);
		buttonIsOn = (OnTouchImageButton)findViewById(R.id.buttonIsOn);
		buttonNominees =  (OnTouchImageButton)findViewById(R.id.buttonNominees);
		buttonShare =  (OnTouchImageButton)findViewById(R.id.buttonShare);
		buttonInfo =  (OnTouchImageButton)findViewById(R.id.buttonInfo);
		
		setButtonNominees();
		setButtonInfo();

		File dir = getApplicationContext().getFilesDir();
		File jsonFile = new File(dir.getPath() + "/" + welcomeFileName);
        // Both branches start the server refresh; the other task only supplies content to show
        // while it runs.
        if (!jsonFile.exists()) {
        	new ContentAsyncAssets().execute();
        	new ContentAsyncServer().execute();
        } else {
        	new ContentAsyncData().execute();
            new ContentAsyncServer().execute();
        }   
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching this activity's views after it is
		// destroyed, and a load that finishes later starts no timer.
		destroyed = true;
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
	
	private void setCountdownView() {
        relativeIsOn.setVisibility(View.GONE);
        relativeEnded.setVisibility(View.GONE);
        relativeCountdown.setVisibility(View.VISIBLE);

        Date date = null;
		try {
			// A parse failure leaves date null, so no timer starts and the countdown panel stays
			// visible without values.
			date = new SimpleDateFormat("yyyyMMddHHmm", Locale.UK).parse(countdownString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        if (date != null && !destroyed) {
        	final Date today = new Date();
			// When the start time has already passed, diff is zero or negative and CountDownTimer
			// finishes at once, which shows the "is on" panel straight away.
			final long diff = date.getTime() - today.getTime();
			// setContent can run once for local content and again for server content, so the
			// earlier timer is stopped first.
			if (countdownTimer != null) {
				countdownTimer.cancel();
			}
			countdownTimer = new CountDownTimer(diff, 1000) {
				public void onTick(long millisUntilFinished) {
					// Example: 93784000 ms is 93784 s, which gives 1 day with 7384 s left, then 2
					// hours with 184 s left, then 3 minutes and 4 seconds, shown as 01 02 03 04.
					long seconds = millisUntilFinished / 1000;
					
					long days = seconds / 86400;
					seconds -= (days * 86400);
					long hours = seconds / 3600;
					seconds -= (hours * 3600);
					long mins = seconds / 60;
					seconds -= (mins * 60);
					
					// %02d pads to two digits but does not cut off larger values, so 100 or more
					// days shows three digits.
					textViewDays.setText(String.format("%02d", days));
					textViewHours.setText(String.format("%02d", hours));
					textViewMins.setText(String.format("%02d", mins));
					textViewSecs.setText(String.format("%02d", seconds));
				}
				
				public void onFinish() {
					relativeCountdown.setVisibility(View.GONE);
					relativeIsOn.setVisibility(View.VISIBLE);
					textViewIsOn.setText(eventIsOnTextWelcome);

					setButtonWatch();
				}
			}.start();  
        }
	}
	
	/**
	 * Wired only from the timer's onFinish, so the button gets a listener only once the countdown
	 * reaches zero.
	 */
	private void setButtonWatch() {
		buttonIsOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TabActivity parent = (TabActivity) getParent();
				TabHost th = parent.getTabHost();
				th.setCurrentTab(3);//Watch Tab
				
				TabWidget tw = th.getTabWidget();
		        
				// Centres tab 3 on screen: with a width of 480 and a tab at left 600 and width
				// 160, newX is 600 + 80 - 240 = 440; a tab near the left edge gives a negative
				// value, which is clamped to 0.
				int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		        int leftX = tw.getChildAt(3).getLeft();
		        
		        int newX = leftX + (tw.getChildAt(3).getWidth() / 2) - screenWidth / 2;
		        
		        if (newX < 0) {newX = 0;}

		        HorizontalScrollView hsv = (HorizontalScrollView) th.findViewById(R.id.hsv);
		        
		        hsv.scrollTo(newX, 0);

			}
		});	
	}
	
	/**
	 * Same tab switching and centring as setButtonWatch, but for tab index 6.
	 */
	private void setButtonNominees() {
		buttonNominees.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabActivity parent = (TabActivity) getParent();
				TabHost th = parent.getTabHost();
				th.setCurrentTab(6);//Nominees Tab
				TabWidget tw = th.getTabWidget();
		        
				int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		        int leftX = tw.getChildAt(6).getLeft();
		        
		        int newX = leftX + (tw.getChildAt(6).getWidth() / 2) - screenWidth / 2;
		        
		        if (newX < 0) {newX = 0;}

		        HorizontalScrollView hsv = (HorizontalScrollView) th.findViewById(R.id.hsv);
		        
		        hsv.scrollTo(newX, 0);				
			}
		});
	}
	
	/**
	 * Enabled only when welcomeSmsBody is non-empty; the listener reads the field when clicked, so
	 * it shares the most recently loaded text.
	 */
	private void setButtonShare() {
		if (shareString.length()>0) {
			buttonShare.setEnabled(true);
			buttonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					shareIntent(shareString);
				}
			});
		} else {
			buttonShare.setEnabled(false);
		}
	}
	
    /**
     * Sends the body as plain text through a system chooser, with a fixed subject.
     */
    private void shareIntent(String shareBody) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    final String subject = "Official Event Guide app";
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    startActivity(Intent.createChooser(sharingIntent, "Share"));
	}
	
	private void setButtonInfo() {
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent devsIntent = new Intent(WelcomeActivity.this, DevelopersActivity.class);
				startActivity(devsIntent);
			}
		});
	}
	
	/**
	 * The map always comes from jsonToHashMap and is non-empty here, so all four keys read below
	 * are present; welcomePhoneNumber is not used.
	 */
	private void setContent (HashMap<String, String> map) {

		eventIsOnTextWelcome = map.get("eventIsOnTextWelcome");
		eventEndedTextWelcome = map.get("eventEndedTextWelcome");
		countdownString = map.get("countdown");
		shareString = map.get("welcomeSmsBody");
		
		setButtonShare();

		// Non-empty ended text takes precedence over the countdown: a running timer is cancelled
		// and no timer is started in that case.
		if (eventEndedTextWelcome.length()>0) {
			if (countdownTimer != null) {
				countdownTimer.cancel();
			}
			relativeCountdown.setVisibility(View.GONE);
	        relativeIsOn.setVisibility(View.GONE);
	        relativeEnded.setVisibility(View.VISIBLE);
			textViewEnded.setText(eventEndedTextWelcome);
		} else {
			setCountdownView();
		}
	}
	
	/**
	 * Returns either all five entries or an empty map, and the onPostExecute methods treat empty
	 * as "nothing to show".
	 */
	private HashMap<String, String> jsonToHashMap(JSONObject json) {
		HashMap<String, String> result = new HashMap<String, String>();
		// getString throws at the first missing key, and the map is then emptied, so an
		// incomplete file is treated like an unreadable one.
		try {
			result.put("eventIsOnTextWelcome", json.getString("eventIsOnTextWelcome"));
			result.put("eventEndedTextWelcome", json.getString("eventEndedTextWelcome"));
			result.put("countdown", json.getString("countdown"));
			result.put("welcomeSmsBody", json.getString("welcomeSmsBody"));
			result.put("welcomePhoneNumber", json.getString("welcomePhoneNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
			result.clear();
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.welcome, menu);
		// Returning false keeps the inflated menu from being displayed.
		return false;
	}
	
	@Override
	protected void onStart() 
	{
	   super.onStart();

	   // Each Flurry session opened here is closed in onStop.
	   FlurryAgent.onStartSession(this, CommonUtilities.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() 
	{
	   super.onStop();

	   FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Reads the copy of the welcome JSON bundled in the app's assets, used only when app storage
	 * has no stored copy.
	 */
	protected class ContentAsyncAssets extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... f_url) {
			HashMap<String, String> contentAssets = new HashMap<String, String>();
				try {
					// Lines are joined without separators, which is harmless for JSON because line
					// breaks there are only whitespace.
					BufferedReader br = new BufferedReader(new InputStreamReader(getApplicationContext().getResources().getAssets().open(welcomeFileName), "utf-8"));
					StringBuilder sb = new StringBuilder();

					String line;
					while ((line = br.readLine()) != null) {
					    sb.append(line);
					}
					br.close();
					
					JSONObject json = new JSONObject(sb.toString());
					contentAssets = jsonToHashMap(json);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			return contentAssets;
		}

		/**
		 * Runs on the UI thread; an empty map from a read or parse failure leaves the current
		 * display unchanged.
		 */
		protected void onPostExecute(HashMap<String, String> msgStrings) {
			if (msgStrings.size()>0) {
			  setContent(msgStrings);
			}
		}
	}
	
	/**
	 * Reads the copy of the welcome JSON saved in app storage.
	 */
	protected class ContentAsyncData extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... f_url) {
			HashMap<String, String> contentData = new HashMap<String, String>();
				try {
					File dir = getApplicationContext().getFilesDir();
					File file = new File(dir.getPath() + "/" + welcomeFileName);
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
					StringBuilder sb = new StringBuilder();

					String line;
					while ((line = br.readLine()) != null) {
					    sb.append(line);
					}
					br.close();
					
					JSONObject json = new JSONObject(sb.toString());
					contentData = jsonToHashMap(json);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			return contentData;
		}

		protected void onPostExecute(HashMap<String, String> msgStrings) {
			if (msgStrings.size()>0) {
			  setContent(msgStrings);
			}
		}
	}
	
	/**
	 * Refreshes the stored copy from the server and, when a new file arrives, parses it and
	 * updates the screen.
	 */
	protected class ContentAsyncServer extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			// Turns on the parent window's indeterminate progress indicator; onPostExecute always
			// turns it off.
			getParent().setProgressBarIndeterminateVisibility(true);
		}	
		
		@Override
		protected HashMap<String, String> doInBackground(String... f_url) {
			HashMap<String, String> contentServer = new HashMap<String, String>();
				try {
					// Only a 200 response leads to re-reading the file at the shared path; any
					// other code returns an empty map, so nothing is redrawn.
					int responseCode = CommonUtilities.downloadFileIfUpdated(WelcomeActivity.this, url, welcomeFileName);		
					if (responseCode == 200) {
						File dir = getApplicationContext().getFilesDir();
						File file = new File(dir.getPath() + "/" + welcomeFileName);
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
						StringBuilder sb = new StringBuilder();

						String line;
						while ((line = br.readLine()) != null) {
						    sb.append(line);
						}
						br.close();
						
						JSONObject json = new JSONObject(sb.toString());
						contentServer = jsonToHashMap(json);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			return contentServer;
		}

		protected void onPostExecute(HashMap<String, String> msgStrings) {
			if (msgStrings.size()>0) {
			  setContent(msgStrings);
			}
			// Hides the indicator whether or not new content was applied.
			getParent().setProgressBarIndeterminateVisibility(false);
		}
	}
}
