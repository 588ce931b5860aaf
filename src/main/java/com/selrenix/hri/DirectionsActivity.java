/*
 * Shows a map with a marker at destination coordinates and a button that opens directions from the
 * device's current position. The coordinates come from welcome.json, and a copy in the files
 * directory is preferred over the bundled asset. The stream is opened on the UI thread, then
 * SetCoords reads and parses it in the background and hands a map of strings to setContent on the
 * UI thread. initializeMap runs first so googleMap is set, or left null, before setContent uses
 * it.
 */
package com.selrenix.hri;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsActivity extends FragmentActivity {
	
	private String welcomeFileName = "welcome.json";
	
	private GoogleMap googleMap;
	/**
	 * Only gets a click handler once setContent has coordinates; otherwise it is disabled.
	 */
	private OnTouchImageButton buttonDirs;
	/**
	 * Created in onCreate and queried only when the button is clicked.
	 */
	private GPSTracker gps;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directions);
		
		gps = new GPSTracker(this);
		buttonDirs = (OnTouchImageButton) findViewById(R.id.buttonDirs);
		
		// Loading map
        initializeMap();
        setCoordsFromWelcomeJson();        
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }	

    /**
     * function to load map. If map is not created it will create it for you
     * */
    private void initializeMap() {
        // Looks up the fragment's map only once; later calls keep the existing instance.
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.map)).getMap();
 
            // check if map is created successfully or not
            if (googleMap == null) {
                // A null map is tolerated later: setContent skips the marker and camera but still
                // wires the button.
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    
    private void setCoordsFromWelcomeJson() {
    	//Get the filesDir on the device.
	    File dir = getApplicationContext().getFilesDir();
	     
	    //Make a File instance.
	    //Example: <filesDir>/welcome.json
	    File jsonFile = new File(dir.getPath() +"/"+ welcomeFileName);
        
        SetCoords sc = new SetCoords();
    	// The files directory copy wins whenever it exists, whatever the bundled asset holds.
    	if (jsonFile.exists()) {
    		Log.d("com.hri.welcomeJson", "jsonFile exists in filesDir.");
    		//This is run when the welcome.json exists in the filesDir.
    	    try {			
    			FileInputStream fis = new FileInputStream(jsonFile);
    			// SetCoords reads the stream on its background thread and closes it once the read
    			// completes.
    			sc.execute(fis);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		}
    	} else {
    		Log.d("com.hri.welcomeJson", "jsonFile does not exist in filesDir.");
    		try{		
    			AssetManager am = getApplicationContext().getResources().getAssets();
    			InputStream  is = am.open(welcomeFileName);
    			sc.execute(is);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}    		
    	}
    }
	
	/*
	 * Extracts the destination coordinates from the json.
	 */
	private HashMap<String, String> jsonToHashMap(JSONObject json) {
		// A missing key raises JSONException part way through, so the map may hold only the
		// latitude or nothing at all; setContent handles both cases.
		HashMap<String, String> result = new HashMap<String, String>();
		
		try {
			// Expects an object under welcomeDestinationCoordinates that holds destinationLatitude
			// and destinationLongitude.
			JSONObject welcomeDestinationCoordinates = json.getJSONObject("welcomeDestinationCoordinates");			
			result.put("destinationLatitude", welcomeDestinationCoordinates.getString("destinationLatitude"));
			result.put("destinationLongitude", welcomeDestinationCoordinates.getString("destinationLongitude"));
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	
	private void setContent(HashMap<String, String> hm){
		
		final String latStr = hm.get("destinationLatitude");
		final String lngStr = hm.get("destinationLongitude");
		
		// Without coordinates there is nothing to show or route to.
		if (latStr == null || lngStr == null || latStr.length() == 0 || lngStr.length() == 0) {
			// Disabling the button is the only visible effect when the JSON was missing or
			// incomplete.
			buttonDirs.setEnabled(false);
			return;
		}
		
		// Parsed as degrees; for example, the strings 51.5 and -0.12 give a LatLng of (51.5,
		// -0.12).
		double lat = Double.parseDouble(latStr);
		double lng = Double.parseDouble(lngStr);
		
		MarkerOptions m = new MarkerOptions().position(new LatLng(lat, lng)).title("Sample Racecourse");
        if (googleMap != null) googleMap.addMarker(m);
		
		// Centres the camera on the destination at zoom 12.0; animateCamera moves there smoothly
		// instead of jumping.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		 .target(new LatLng(lat, lng))             // Center Set
		 .zoom(12.0f)                 // Zoom
		 .build();                   // Creates a CameraPosition from the builder
		if (googleMap != null) googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		
		buttonDirs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check if GPS enabled the
		        if(gps.canGetLocation()){
		 
		            double userLat = gps.getLatitude();
		            double userLng = gps.getLongitude();
		            // The text from the JSON, not the parsed doubles, goes into daddr; for
		            // example, a user at 51.5, -0.1 gives saddr=51.5,-0.1 followed by
		            // daddr=latStr,lngStr.
		            String currURL = "http://maps.google.com/maps?saddr="+userLat+","+userLng+"&daddr="+latStr+","+lngStr;
		            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		                    Uri.parse(currURL));
		            // Names the maps app's activity directly instead of letting the system choose
		            // a handler for the URL.
		            intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		            startActivity(intent);		            
		            
		        }else{
		            // can't get location
		            // GPS or Network is not enabled
		            // Ask user to enable GPS/network in settings
		            gps.showSettingsAlert();
		        }				
			}						
		});
	}

	// Async Task to read the destination coordinates from the json stream
	protected class SetCoords extends AsyncTask <InputStream,Void,HashMap<String, String>> {	
		@Override
		protected HashMap<String, String> doInBackground(InputStream... args) {
			HashMap<String, String> coordsMap = new HashMap<String, String>();
			
			try {
		    	// Uses the platform default charset; lines are joined without separators, which
		    	// JSON tolerates because line breaks between tokens are only whitespace.
		    	InputStreamReader isr = new InputStreamReader(args[0]);
		    	BufferedReader br = new BufferedReader(isr);	
		    	StringBuilder sb = new StringBuilder();
		    	
		
		    	String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
		    	
				JSONObject json = new JSONObject(sb.toString()); //sb is the String. json will be the JSONObject we created
		        
		        coordsMap = jsonToHashMap(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}							
			// On any failure the map is empty, so setContent disables the button.
			return coordsMap;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, String> coordsMap){		    
			setContent(coordsMap);
		}

	}
}
