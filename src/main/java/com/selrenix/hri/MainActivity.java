/*
 * Hosts the app's screens as thirteen tabs of a TabActivity, each one starting its own activity,
 * and restyles the tab bar whenever the selected tab changes. At startup a background task pings a
 * URL. Only when that succeeds are push messages set up: the device and manifest are checked, a
 * receiver is registered, and the device is registered with GCM or with the app's server. A pushed
 * message is stored as an extra on this activity's intent, and onStart and onResume show it in a
 * dialog and then blank it. onDestroy cancels the tasks and unregisters the receiver.
 */
package com.selrenix.hri;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

public class MainActivity extends TabActivity {
	
	TabHost th;
	/**
	 * The activity itself, not the application context, because AlertDialog.Builder needs an
	 * activity to show a window.
	 */
	final Context context = this;
	/**
	 * Order matches the tabs added in onCreate. Each label is both the tab's tag and its indicator
	 * text.
	 */
	private String[] tabLabels = new String[]{ "Home", "About", "Vote & Win", "Watch", "News", "Gallery", "Nominees Profiles", "Directions", "Twitter Stream", "Facebook", "YouTube", "Industry Links", "Notifications" };
	/**
	 * Set only when the device has a GCM id but is not registered on the server. It is cleared
	 * when that task finishes, so onDestroy cancels only a task that is still running.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Kept so that onDestroy can cancel the ping.
	 */
	AsyncTask<String, Void, Boolean> mRegisterAsync;

    /**
     * Receiving push messages
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is not shown here. It waits on this activity's intent until onStart or
            // onResume next runs.
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            getIntent().putExtra("currMessage", newMessage );
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());
            
            // The lock is released right after it is taken, so it only wakes the device briefly.
            WakeLocker.release();
        }
    };
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; a later request throws. The
		// progress feature is the spinner that IndustryActivity's server task toggles through
		// getParent().
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);        
        
        // getTabHost needs activity_main to contain a TabHost with the id android.R.id.tabhost.
        th = getTabHost();
        
        // Welcome
        TabHost.TabSpec welcomeTabSpec = th.newTabSpec(tabLabels[0]);
        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);        
        welcomeTabSpec.setIndicator(tabLabels[0], getResources().getDrawable(R.drawable.tab_icon_welcome));                        
        welcomeTabSpec.setContent(welcomeIntent);        
        // The pattern repeats for every tab: a spec tagged with its label, an icon, and an Intent
        // whose activity is started as the tab's content.
        th.addTab(welcomeTabSpec);
        
        // About
        TabHost.TabSpec aboutTabSpec = th.newTabSpec(tabLabels[1]);
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        aboutTabSpec.setIndicator(tabLabels[1], getResources().getDrawable(R.drawable.tab_icon_about));                        
        aboutTabSpec.setContent(aboutIntent);        
        th.addTab(aboutTabSpec);  
        
        // Vote & Win
        TabHost.TabSpec voteTabSpec = th.newTabSpec(tabLabels[2]);
        Intent voteIntent = new Intent(this, VoteActivity.class);
        voteTabSpec.setIndicator(tabLabels[2], getResources().getDrawable(R.drawable.tab_icon_vote));                        
        voteTabSpec.setContent(voteIntent);        
        th.addTab(voteTabSpec);     
        
        // Watch        
        TabHost.TabSpec watchTabSpec = th.newTabSpec(tabLabels[3]);
        Intent watchIntent = new Intent(this, WatchActivity.class);
        watchTabSpec.setIndicator(tabLabels[3], getResources().getDrawable(R.drawable.tab_icon_watch));                        
        watchTabSpec.setContent(watchIntent);        
        th.addTab(watchTabSpec);        
        
        // News
        TabHost.TabSpec newsTabSpec = th.newTabSpec(tabLabels[4]);
        Intent newsIntent = new Intent(this, NewsActivity.class);
        newsTabSpec.setIndicator(tabLabels[4], getResources().getDrawable(R.drawable.tab_icon_news));                        
        newsTabSpec.setContent(newsIntent);        
        th.addTab(newsTabSpec);        
        
        // Gallery
        TabHost.TabSpec gallTabSpec = th.newTabSpec(tabLabels[5]);
        Intent gallIntent = new Intent(this, GalleryActivity.class);
        gallTabSpec.setIndicator(tabLabels[5], getResources().getDrawable(R.drawable.tab_icon_gallery));                        
        gallTabSpec.setContent(gallIntent);        
        th.addTab(gallTabSpec);        
        
        // Nominee Profile
        TabHost.TabSpec nomineesTabSpec = th.newTabSpec(tabLabels[6]);
        Intent nomineesIntent = new Intent(this, NomineesActivity.class);
        nomineesTabSpec.setIndicator(tabLabels[6], getResources().getDrawable(R.drawable.tab_icon_nominees));                        
        nomineesTabSpec.setContent(nomineesIntent);        
        th.addTab(nomineesTabSpec);        
        
        // Directions to the Get-together
        TabHost.TabSpec dirsTabSpec = th.newTabSpec(tabLabels[7]);
        Intent dirsIntent = new Intent(this, DirectionsActivity.class);
        dirsTabSpec.setIndicator(tabLabels[7], getResources().getDrawable(R.drawable.tab_icon_dirs));                        
        dirsTabSpec.setContent(dirsIntent);
        th.addTab(dirsTabSpec);        
        
        // Twitter Stream Feed
        TabHost.TabSpec twitterTabSpec = th.newTabSpec(tabLabels[8]);
        Intent twitterIntent = new Intent(this, TwitterActivity.class);
        twitterTabSpec.setIndicator(tabLabels[8], getResources().getDrawable(R.drawable.tab_icon_twitter));                        
        twitterTabSpec.setContent(twitterIntent);
        th.addTab(twitterTabSpec);    
        
        // Facebook Feed
        TabHost.TabSpec facebookTabSpec = th.newTabSpec(tabLabels[9]);
        Intent facebookIntent = new Intent(this, FacebookActivity.class);
        facebookTabSpec.setIndicator(tabLabels[9], getResources().getDrawable(R.drawable.tab_icon_facebook));                        
        facebookTabSpec.setContent(facebookIntent);
        th.addTab(facebookTabSpec);   
        
        // YouTube Feed
        TabHost.TabSpec youtubeTabSpec = th.newTabSpec(tabLabels[10]);
        Intent youtubeIntent = new Intent(this, YouTubeActivity.class);
        youtubeTabSpec.setIndicator(tabLabels[10], getResources().getDrawable(R.drawable.tab_icon_youtube));                        
        youtubeTabSpec.setContent(youtubeIntent);
        th.addTab(youtubeTabSpec);  
        
        // Industry Links List
        TabHost.TabSpec linksTabSpec = th.newTabSpec(tabLabels[11]);
        // Started inside this TabActivity, so IndustryActivity's getParent() returns this
        // activity.
        Intent linksIntent = new Intent(this, IndustryActivity.class);        
        linksTabSpec.setIndicator(tabLabels[11], getResources().getDrawable(R.drawable.tab_icon_links));                        
        linksTabSpec.setContent(linksIntent);
        th.addTab(linksTabSpec); 
        
        // Notifications
        TabHost.TabSpec notificationsTabSpec = th.newTabSpec(tabLabels[12]);
        Intent notificationsIntent = new Intent(this, NotificationsActivity.class);        
        notificationsTabSpec.setIndicator(tabLabels[12], getResources().getDrawable(R.drawable.tab_icon_notifications));                        
        notificationsTabSpec.setContent(notificationsIntent);
        th.addTab(notificationsTabSpec); 
        
	    // Called once all tabs exist and again on every change, because the highlight follows the
	    // current tab.
	    setTabInterface();	    

	    th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {	    	
	        public void onTabChanged(String tabId) {
	            
	        	setTabInterface();	
	        }	        
	    });
        
        // Start registration async task
        mRegisterAsync = new RegisterAsync();    
    	// Only a successful ping leads RegisterAsync to set up push messages.
    	mRegisterAsync.execute("http://ping.vendor-host.example/ping.txt");                	
	        
	}	
	
	/**
	 * Gives every tab the same minimum width, padding, height and base colour with white title
	 * text, then recolours the current tab. Example: with 13 tabs and tab 2 selected, the loop
	 * styles children 0 to 12 and then child 2 gets the highlight colour. The layout height of 80
	 * is in pixels.
	 */
	private void setTabInterface() {
		
		for (int k = 0; k<th.getTabWidget().getChildCount(); k++) {
        	
    		th.getTabWidget().getChildAt(k).setMinimumWidth(100);
            th.getTabWidget().getChildAt(k).setPadding(10, 12, 10, 10);
            th.getTabWidget().getChildAt(k).getLayoutParams().height = 80;
            th.getTabWidget().getChildAt(k).setBackgroundColor(Color.rgb(1,70,26));
            TextView tv = (TextView) th.getTabWidget().getChildAt(k).findViewById(android.R.id.title);            
            tv.setTextColor(Color.WHITE);            
        }
		// Comes after the loop so that the highlight overrides the base colour the loop just gave
		// this tab.
		TextView tv = (TextView) th.getTabWidget().getChildAt(th.getCurrentTab()).findViewById(android.R.id.title);
    	tv.setTextColor(Color.WHITE);
    	th.getTabWidget().getChildAt(th.getCurrentTab()).setBackgroundColor(Color.rgb(155,132,72));
		
	}
	
	@Override
    protected void onStart() {
        super.onStart();		
		
        // The message is blanked to an empty string rather than removed, which is why the length
        // is checked. Because onResume follows onStart, blanking it here stops the same message
        // from being shown twice.
        if (getIntent().getStringExtra("currMessage") != null &&
        	getIntent().getStringExtra("currMessage").length() > 0) {
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle("Message from HRI");
			alertDialog.setMessage(getIntent().getStringExtra("currMessage"))
					.setCancelable(false)											
					.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});				
	        AlertDialog alert = alertDialog.create();
	        alert.show();
	        getIntent().putExtra("currMessage", "");	      	              
        }
    }
	
	@Override    
    protected void onResume() {    
        super.onResume();     
        
        // Catches a message that arrived while the activity was paused but not stopped, with the
        // same blanking as onStart.
        if (getIntent().getStringExtra("currMessage") != null &&
        	getIntent().getStringExtra("currMessage").length() > 0) {
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle("Message from HRI");
			alertDialog.setMessage(getIntent().getStringExtra("currMessage"))
					.setCancelable(false)											
					.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});				
	        AlertDialog alert = alertDialog.create();
	        alert.show();
	        getIntent().putExtra("currMessage", "");
        }  
        
    }
	
	 /**
     * Worker task
     */
    private class RegisterAsync extends AsyncTask<String, Void, Boolean> {
    	
    	/**
    	 * Runs the ping off the UI thread. Its Boolean result decides in onPostExecute whether GCM
    	 * is set up.
    	 */
    	@Override    	
        protected Boolean doInBackground(String... urls) {    		    															
			
			return (CommonUtilities.pingFileAtURL(urls[0]));
           
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	        	
        	// With a failed ping nothing below runs, and the receiver is never registered.
        	if (result) {
	        	// Get GCM registration id        	
	            GCMRegistrar.checkDevice(getApplicationContext());
	            GCMRegistrar.checkManifest(getApplicationContext());	
	            
	            // Because a broadcast permission is given, only senders that hold C2D_MESSAGE can
	            // deliver to this receiver.
	            registerReceiver(mHandleMessageReceiver,
	                    new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION),
	                    Manifest.permission.C2D_MESSAGE, null);
	            
	            final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());        
	            // An empty registration id means the device has no GCM id yet. In that case
	            // registration is requested instead of a server sign-up.
	            if (regId.equals("")) {
	                // Automatically registers application on startup.
	                GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
	                
	            } else {
	                // Device is already registered on GCM, check if it is
	                // registered on our server as well.
	                if (GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
	                    // Skips registration.	                    
	                } else {
	                    // Try to register again, but not on the UI thread.
	                    // It's also necessary to cancel the task in onDestroy().
	                    final Context context = getApplicationContext();	                    
						// Kept in a field so that onDestroy can cancel it while it runs.
						mRegisterTask = new AsyncTask<Void, Void, Void>() {	                        
	                        @Override	                        
	                        protected Void doInBackground(Void... params) {
	                            // Register on our server
	                            ServerUtilities.register(context, regId);
	                            return null;	                            
	                        }	                        
	                        @Override	                        
	                        protected void onPostExecute(Void result) {	                        	
	                            // Runs on the UI thread once the server registration returns, so
	                            // onDestroy will not cancel a finished task.
	                            mRegisterTask = null;
	                        }	                        
	                    };	                    
	                    mRegisterTask.execute(null, null, null);
	                }
	            }
        	}
            
        }
    
    }

	/**
	 * Cancels both tasks before unregistering. If the ping failed, the receiver was never
	 * registered, so unregisterReceiver throws IllegalArgumentException, which is logged by the
	 * catch below; GCMRegistrar.onDestroy is then skipped as well.
	 */
	@Override
    protected void onDestroy() {
        // Cancel AsyncTask
		if (mRegisterTask != null) {
            mRegisterTask.cancel(true);            
        }
		// A ping still running must not register the receiver on this destroyed activity.
		mRegisterAsync.cancel(true);
        try {
            // Unregister Broadcast Receiver
            unregisterReceiver(mHandleMessageReceiver);           
            
            // Unregister from GCM Local Broadcast
            GCMRegistrar.onDestroy(getApplicationContext());
            
        } catch (Exception e) {
            Log.e("Unregister receiver error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // The menu is inflated, but returning false keeps it from being shown.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return false;
    }
	
}
