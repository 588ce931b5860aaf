package com.selrenix.hri;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows the notifications list screen.
 */
public class NotificationsActivity extends ListActivity {

	private static final String URL_NOTIF = "http://cms.example/?json-list-push=hri2015";
	
	private static final String notificationsFileName = "notifications.json";
	private static final String NOTIF = "notifications";
    private static final String NOTIF_DATE = "notificationDate";
    private static final String NOTIF_MSG = "notificationMsg";
    
    /**
     * Replaced only by a non-empty parse, so a failed read or refresh keeps the rows already
     * shown.
     */
    ArrayList<HashMap<String, String>> notificationList = new ArrayList<HashMap<String, String>>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Checking whether the JSON file has already been saved in the app's private data directory
        Context ctx = getApplicationContext();
		File dir = ctx.getFilesDir();
        File jsonFile = new File(dir.getPath() + "/" + notificationsFileName);
        
        // No copy is bundled in assets, so on first run the list stays empty until the server
        // returns 200 with at least one entry.
        if(!jsonFile.exists()) {
        	/*
        	 * The file has not been created yet so I check it from the server.
        	 */
        	ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
        	mContentAsyncServer.execute();
        } else {
        	/*
        	 * The file already exists so I check it from the file itself
        	 * and then from the server.
        	 */
        	ContentAsyncData mContentAsyncData = new ContentAsyncData();
        	mContentAsyncData.execute();
        	ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
        	mContentAsyncServer.execute();
        }
        
	}
	
	/**
	 * This method gets the content from the file stored in the /data directory.
	 */
	private void getContentFromData() {

		ArrayList<HashMap<String, String>> notifications = new ArrayList<HashMap<String, String>>();

		// Checking the first level of elements of the JSON 
		try {
			
			Context ctx = getApplicationContext();
            File dir = ctx.getFilesDir();
            File jsonFile = new File(dir.getPath() + "/" + notificationsFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile), "utf-8"));
                        
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = br.readLine()) !=null) {
                sb.append(line);
            }
            br.close();
            
            // Getting the JSON string
            JSONObject json = new JSONObject(sb.toString());
			
			// Getting elements of each array and adding them to HashMap
			JSONArray jsonArray = json.getJSONArray(NOTIF);

			for(int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject c = jsonArray.getJSONObject(i);
				
				// notificationDate must be 14 digits in yyyyMMddHHmmss order. The same fields are
				// regrouped as yyyy-MM-dd, " at ", HH:mm:ss. Locale.UK fixes the format regardless
				// of device settings, and both formats use the device time zone, so the clock
				// fields carry over unchanged. A value that fails to parse throws ParseException
				// and stops the loop, but earlier entries are still applied.
				String jsonArrayDate = c.getString(NOTIF_DATE);
				String jsonArrayMsg = c.getString(NOTIF_MSG);
				
				// Reformatting the date from the JSON file for display
				Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK).parse(jsonArrayDate);
				String dateString = new SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss", Locale.UK).format(date);
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put(NOTIF_DATE, dateString);
				
				map.put(NOTIF_MSG, jsonArrayMsg);
				
				notifications.add(map);
				
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (notifications.size() > 0) {

			// Updating parsed JSON data into array
			notificationList = notifications;

		}

	}

	/**
	 * This method gets the content from the server.
	 */
	private void getContentFromServer() {

		ArrayList<HashMap<String, String>> notifications = new ArrayList<HashMap<String, String>>();

		// Checking the first level of elements of the JSON 	
		try {
			
			// Only 200 triggers a re-read of notifications.json. Any other code keeps the current
			// list.
			int update = CommonUtilities.downloadFileIfUpdated(this, URL_NOTIF, notificationsFileName);
			
			if(update == 200) {
				Context ctx = getApplicationContext();
	            File dir = ctx.getFilesDir();
				File jsonFile = new File(dir.getPath() + "/" + notificationsFileName);
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile), "utf-8"));
				            
	            StringBuilder sb = new StringBuilder();
	            String line;
	            while((line = br.readLine()) !=null) {
	                sb.append(line);
	            }
	            br.close();
	            
	            // Getting the JSON string
	            JSONObject json = new JSONObject(sb.toString());
				
				// Getting elements of each array and adding them to HashMap
				JSONArray jsonArray = json.getJSONArray(NOTIF);
				
				for(int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject c = jsonArray.getJSONObject(i);
					
					String jsonArrayDate = c.getString(NOTIF_DATE);
					String jsonArrayMsg = c.getString(NOTIF_MSG);
					
					// Reformatting the date from the JSON file for display
					Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK).parse(jsonArrayDate);
					String dateString = new SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss", Locale.UK).format(date);
					
					HashMap<String, String> map = new HashMap<String, String>();
					
					map.put(NOTIF_DATE, dateString);
					
					map.put(NOTIF_MSG, jsonArrayMsg);
					
					notifications.add(map);
					
				}
				
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (notifications.size() > 0) {

			// Updating parsed JSON data into array
			notificationList = notifications;
			
		}

	}

	/**
	 * This method sets the content of the view, it must populate the main list.
	 */
	private void setListContent() {

		// The server task may replace notificationList on its thread; rows and clicks keep to
		// the list this adapter was built on.
		final ArrayList<HashMap<String, String>> list = notificationList;

		if (list.size() > 0) {

			SimpleAdapter adapter = new SimpleAdapter(
				this, list, R.layout.notifications_row,
				new String[] {NOTIF_MSG, NOTIF_DATE},				
				new int[] {R.id.notificationTitle, R.id.notificationDate}			
			) {
				
				@Override
				public View getView(int pos, View convertView, ViewGroup parent) {
				
					// convertView is a recycled row, so a new one is inflated only when none is
					// given. Text is bound from list by position, the same fields the
					// constructor maps.
					View v = convertView;
					
					if(v == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = inflater.inflate(R.layout.notifications_row, null);
					}
					
					TextView title = (TextView) v.findViewById(R.id.notificationTitle);
					TextView date = (TextView) v.findViewById(R.id.notificationDate);
					
					title.setText(list.get(pos).get(NOTIF_MSG));
					date.setText(list.get(pos).get(NOTIF_DATE));
							
					return v;
					
				}
				
			};

			setListAdapter(adapter);

			ListView lv = getListView();

			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// position indexes list, the list the adapter displays.
					Intent in = new Intent(getApplicationContext(), NotificationActivity.class);
					in.putExtra("notificationDate", list.get(position).get(NOTIF_DATE));
					in.putExtra("notificationMsg", list.get(position).get(NOTIF_MSG));
					startActivity(in);
					
				}

			});

			adapter.notifyDataSetChanged();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notifications, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
			case(R.id.refresh):
				// Refresh re-runs only the server check. The list changes only if the download
				// returns 200 and yields entries.
				ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
	        	mContentAsyncServer.execute();
				break;
		}
		
		return true;
	}
	
	protected class ContentAsyncData extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			getContentFromData();
			
			return null;
			
		}
		
		protected void onPostExecute(Void result) {
			setListContent();
		}
		
	}
	
	protected class ContentAsyncServer extends AsyncTask<Void, Void, Void> {
			
		@Override
		protected Void doInBackground(Void... arg0) {
			
			getContentFromServer();
			
			return null;
			
		}
		
		@Override
		protected void onPreExecute() {
			
			// getParent() is non-null only when this activity is embedded in another, such as a
			// tab host. The progress indicator belongs to that parent.
			getParent().setProgressBarIndeterminateVisibility(true);
			
		}
		
		/**
		 * Runs on the UI thread, where the adapter may be replaced.
		 */
		protected void onPostExecute(Void result) {
			
			setListContent();
	        
			getParent().setProgressBarIndeterminateVisibility(false);
	        
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart opens an analytics session that the matching onStop ends.
		FlurryAgent.onStartSession(this, CommonUtilities.FLURRY_API_KEY);
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
}
