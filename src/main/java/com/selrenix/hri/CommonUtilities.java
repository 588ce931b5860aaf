/*
 * Static helpers shared by the activities: a broadcast for on-screen messages, a connectivity
 * check, a URL syntax test, a HEAD ping, and a conditional download that keeps a copy of a remote
 * file in the app's files directory. downloadFileIfUpdated drives the download path. It calls
 * isNetworkAvailable and isValidURL, then sends a plain GET when no local copy exists, or a GET
 * with If-Modified-Since taken from the copy's timestamp, and passes a 200 body to handleStream.
 * handleStream writes the bytes and stamps the file with the server's Last-Modified time, which
 * the next conditional request sends, so the two must stay in step.
 */
package com.selrenix.hri;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

public class CommonUtilities {
	
	// give your server registration url here
	static final String SERVER_URL = "http://cms.vendor.example/token_android.php";
    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID";
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "HRI";
 
    /**
     * Receivers must filter on this exact action string to get displayMessage broadcasts.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.selrenix.hri.DISPLAY_MESSAGE";
 
    /**
     * Extra key under which displayMessage stores the text; receivers read it back with the same
     * key.
     */
    static final String EXTRA_MESSAGE = "message";
    
    //Flurry api key
    static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY"; 
    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(CommonUtilities.DISPLAY_MESSAGE_ACTION);
        intent.putExtra(CommonUtilities.EXTRA_MESSAGE, message);
        // Delivered to every receiver registered for the action; nothing comes back to the caller.
        context.sendBroadcast(intent);
    }
    
    
 	static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the system knows about, connected or not; the loop below checks
		// isConnected on each.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();

		/* Assume initially that neither a WiFi nor a mobile internet connection
		 * is available.
		 */
		boolean WiFiIsAvailable = false;
		boolean mobileInternetIsAvailable = false;

		// Type names are compared ignoring case, and any type other than WIFI or MOBILE is
		// ignored, so a connected Ethernet link on its own yields false.
		for (NetworkInfo ni : netInfo) {
			/* If any WiFi connection is available in the getAllNetworkInfo()
			 * collection, switch out WiFiIsAvailable.
			 */
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					WiFiIsAvailable = true;
			/* If any mobile internet connection is available in the
			 * getAllNetworkInfo() collection, switch out mobileInternetIsAvailable.
			 */
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					mobileInternetIsAvailable = true;
		}

		/* If neither a WiFi nor a mobile internet connection is available,
		 * return false to the caller.
		 */
		if (!WiFiIsAvailable && !mobileInternetIsAvailable)
			return false;
		else
			return true;
	}	

 	
 	/**
     * @Description: This method makes sure that a URL string points to a 
     * web document.
     * @param String containing the URL of the web document.
     * @return true or false based on whether the HTTP response code is in the
     * range [200, 399].
     */
 	static boolean pingFileAtURL(String stringURL) {
		boolean result = false;

		try {
			URL url = new URL(stringURL);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			// Both timeouts are 10 * 1000 = 10000 ms, so an unreachable host fails after about 10
			// s instead of blocking.
			urlc.setConnectTimeout(10 * 1000);
			urlc.setReadTimeout(10 * 1000); // 10 s.
			// HEAD asks for headers only, so the check does not download the body.
			urlc.setRequestMethod("HEAD");
			int responseCode = urlc.getResponseCode();
			// Redirects (3xx) count as reachable; 4xx, 5xx and any exception leave result false.
			if ((200 <= responseCode) && (responseCode <= 399))
				result = true;
		} catch (java.net.SocketTimeoutException e) {
			// Do nothing.
		} catch (IOException e) {
			// Do nothing.
		}
		return result;
	}
 	
 	/**
     * @Description: This method writes the content of the stream to the given
     * file and sets the file's last-modified timestamp.
     * @param is stream to read, file destination file, lastModifiedLong 
     * timestamp to set on the file.
     * @return true if the file was written, false on error.
     */
 	static boolean handleStream(InputStream is, File file, long lastModifiedLong) {
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			// Starting capacity is 50 bytes and the buffer grows as bytes are appended, so the
			// whole body is held in memory before anything is written.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// Reads one byte at a time until end of stream (-1); the BufferedInputStream keeps
			// this from being one underlying read per byte.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// The file is only opened after the whole stream has been read, so a read failure
			// leaves any existing copy untouched.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			// After closing, the file's timestamp is set to lastModifiedLong, which
			// downloadFileIfUpdated later sends as If-Modified-Since. A missing Last-Modified
			// header arrives as 0, so the file is stamped at the epoch and the next check asks for
			// anything newer than that.
			fos.close();
			// Set the last-modified timestamp of the File instance according
			// to the downloaded file.
			file.setLastModified(lastModifiedLong);
			Log.d("com.hri.handleStream", "The file " + file.getName()
					+ " has been downloaded or updated.");
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an exception; downloadFileIfUpdated turns false into response code 0.
		return false;
	}
 	
 	
 	/**
     * @Description: This method provides code executed in the doInBackground() of
     * a number of AsyncTasks to download files from the web if any differences
     * between the local and remote file exists.
     * @params String url - url of file you want to download
     *         String filename - name of file you want to download
     * @return a Integer response code, 0 on error.
     * 
     */
 	static Integer downloadFileIfUpdated(Context c, String currURL, String fileName) {
		/* OUTLINE OF DOWNLOAD FILE ROUTINE.
		 * 
		 * Build a File object at the <filesDir>/<fileName> destination. 
		 * 
		 * -- if a network is available and the URL is valid
		 * ---- if the file does not exist
		 * ------ try
		 * -------- create a URL object
		 * -------- create an HttpURLConnection object by opening the connection of
		 *               the above URL object
		 * -------- set the request method to GET
		 * -------- set a connection timeout
		 * -------- set a read timeout
		 * -------- get the lastModified long
		 * -------- get the InputStream
		 * -------- get the response code
		 * -------- if response code == 200
		 * ------------handleStream();
		 * 
		 * ---- if the file does exist
		 * ------ create a Date object out of its long lastModified timestamp.
		 * ------ create a SimpleDateFormat object.
		 * ------ create a TimeZone GMT object.
		 * ------ set the SimpleDateFormat time zone to GMT 
		 * ------ format the fileLastModifiedDate object to a String lastModifiedString 
		 * ------ // lastModifiedString may have an offset at the end which we need to 
		 * ------                chop off.
		 * ------ lastModifiedString --> lastModifiedStringNoOffset
		 * ------ try
		 * -------- create a URL object
		 * -------- create an HttpURLConnection object by opening the connection of
		 *               the above URL object
		 * -------- set the request method to GET
		 * -------- add a request property "If-Modified-Since"
		 * -------- set a connection timeout
		 * -------- set a read timeout
		 * -------- get the response code
		 * -------- // If the local file is newer than the remote file, 
		 * ------- //             the response code will be 304 (Not Modified).
		 * -------- if response code == 200
		 * ------------get the lastModified long
		 * ------------get the InputStream
		 * ------------handleStream();
		 * 
		 * ---- on any exception the response code is 0
		 */
		
		Integer responseCode = 0;
		
		// Milliseconds since the epoch from the Last-Modified header, or 0 when the header is
		// absent.
		long lastModifiedLong;
		
		InputStream is;
		
		URL  currentURL;
		
		HttpURLConnection currentConnection;
		
		//Get the filesDir on the device.
	    File dir = c.getFilesDir();
	     
	    //Make a File instance.
	    //Example: <filesDir>/about.html
	    File file = new File(dir.getPath() +"/"+ fileName);
	    
	    // With no WIFI or MOBILE connection, or with a URL that fails isValidURL, no request is
	    // made and the result stays 0.
	    if (CommonUtilities.isNetworkAvailable(c)) {
			if (CommonUtilities.isValidURL(currURL)) {
				
				// No local copy, so the GET is unconditional and a 200 body is written as a new
				// file.
				if (!file.exists()) {
					Log.d("com.hri.downloadFile", "The file "+fileName+" does not exist.");
					try {
						currentURL = new URL(currURL);
						currentConnection = (HttpURLConnection) currentURL
								.openConnection();
						currentConnection.setRequestMethod("GET");
		
						//Set 10 s connect timeout for pings and downloads.
						currentConnection.setConnectTimeout(10 * 1000);
						//set default read timeout of 10 s. for downloads.
						currentConnection.setReadTimeout(10 * 1000); // 10 s.
						
						// Reading a header field sends the request, so the method and timeouts
						// must be set before this line.
						lastModifiedLong = currentConnection.getHeaderFieldDate("Last-Modified", 0);
						
						is = currentConnection.getInputStream();
						
						// getInputStream on the line above throws for 4xx and 5xx responses, so in
						// this branch those end in the IOException handler with 0 instead of being
						// returned.
						responseCode = currentConnection.getResponseCode();
						
						// A 200 whose body could not be stored is reported as 0, so callers only
						// treat 200 as a fresh file when handleStream succeeded.
						if (responseCode == 200 && !CommonUtilities.handleStream(is, file, lastModifiedLong)) {
							responseCode = 0;
						}
	    						    		
					} catch (java.net.SocketTimeoutException e) {
						responseCode = 0;
					} catch (MalformedURLException e) {
						responseCode = 0;
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						responseCode = 0;
						e.printStackTrace();
					} catch (IOException e) {
						responseCode = 0;
						e.printStackTrace();
					}
				} else {
					Log.d("com.hri.downloadFile", "The file "+fileName+" does exist.");
					
					//Here we work with the lastModified timestamp of the file.
					//It is in milliseconds from January 1, 1970. We need to convert it.
					Date fileLastModifiedDate = new Date(file.lastModified());
					
		            //Format the Date object to a String containing the time with GMT timezone.
		            SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		            // Formatting in GMT with Locale.US gives the HTTP date form; for example, a
		            // timestamp of 0 becomes the 29-character Thu, 01 Jan 1970 00:00:00 GMT.
		            TimeZone tz = TimeZone.getTimeZone("GMT");
		            df.setTimeZone(tz);
		            String lastModifiedString = df.format(fileLastModifiedDate) ;

		            String lastModifiedStringNoOffset;
		            
		            //Needed to avoid StringIndexOutOfBoundsException.
		            if (lastModifiedString.length() >= 29){
		            	// The first 29 characters run from the weekday through the zone name; if
		            	// zzz renders as something like GMT+00:00, the cut keeps only GMT.
		            	lastModifiedStringNoOffset = lastModifiedString.substring(0, 29); //Skipping any offset at the end
		            } else {
		            	// A shorter string falls back to the epoch date, so the server treats the
		            	// copy as older than any remote version.
		            	lastModifiedStringNoOffset = "Thu, 01 Jan 1970 00:00:00 GMT";
		            } 
		            Log.d("com.hri.downloadFile","lastModifiedStringNoOffset = "+lastModifiedStringNoOffset);
		            
						try {
							currentURL = new URL(currURL);
							currentConnection = (HttpURLConnection) currentURL.openConnection();
							currentConnection.setRequestMethod("GET");
							// Set before the request is sent; the server answers 304 when its copy
							// is not newer than this date, and 200 with the body otherwise.
							currentConnection.addRequestProperty("If-Modified-Since", lastModifiedStringNoOffset); 
							
							//Set 10 s connect timeout for pings and downloads.
							currentConnection.setConnectTimeout(10 * 1000);
							//set default read timeout of 10 s. for downloads.
							currentConnection.setReadTimeout(10 * 1000); // 10 s.
							
							// Unlike the first branch, the code is read before any stream, so 304
							// and error codes are returned to the caller instead of throwing.
							responseCode = currentConnection.getResponseCode();
							// If the local file is newer than the remote version, 
							// the response code will be 304 (Not Modified). Else 200 (OK).
							Log.d("com.hri.downloadFile","Response code for file <"+fileName+"> is: "+responseCode);
										
							if (responseCode == 200) {
								// The body is only read after a 200, so a 304 leaves the local
								// file and its timestamp unchanged.
								lastModifiedLong = currentConnection.getHeaderFieldDate("Last-Modified", 0);
								is = currentConnection.getInputStream();
								if (!CommonUtilities.handleStream(is, file, lastModifiedLong)) {
									responseCode = 0;
								}
							}						
						} catch (java.net.SocketTimeoutException e) {
							responseCode = 0;
							e.printStackTrace();
						} catch (MalformedURLException e) {
							responseCode = 0;
							e.printStackTrace();
						} catch (ProtocolException e) {
							responseCode = 0;
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							responseCode = 0;
							e.printStackTrace();
						} catch (IOException e) {
							responseCode = 0;
							e.printStackTrace();
						}
				}
			} else {
				Log.d("com.hri.downloadFile","isURLValid = false");
			}
		} else {
			Log.d("com.hri.downloadFile","isNetworkAvailable = false");
		}
	    // Results are 0 for no network, an invalid URL, an exception or a failed write; 200 after
	    // a successful write; otherwise the server's code, such as 304.
	    return responseCode;
	}
 	
 	/*
 	* Test if the passed String value contains a URL.
 	*/
	public static boolean isValidURL( String s ) {
		// matches() requires the whole string to start with http, https, ftp or file followed by
		// ://, and to end in a character outside . , ; : ? !. A string ending in a slash passes
		// while one ending in a full stop fails, and a single character after :// is enough.
		String patternString = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
		Pattern pat = Pattern.compile(patternString); 
		Matcher match = pat.matcher(s); 
		boolean result = match.matches();
		if (!result)
			Log.d("ISVALIDURL", "The url "+s+" is not valid.");
		else
			Log.d("ISVALIDURL", "The url "+s+" is valid.");
		return result;
	}
}
