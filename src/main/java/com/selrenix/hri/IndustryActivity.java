/*
 * Shows a list of link categories taken from a JSON document whose "linksSections" array holds
 * sections with a category name and a list of links, each with a name and URL. Each of the three
 * parse methods builds two lists that stay parallel: one map per category holding its name, and at
 * the same index that category's list of link maps. The parse methods replace the linksList and
 * catList fields only with non-empty results. onCreate parses either the bundled asset or the
 * stored copy for a first display, and in both cases also starts the server task, which downloads
 * and reparses the file. Each task's onPostExecute rebuilds the list through setListContent, so
 * the screen can be rebuilt twice. Tapping a row opens IndustryCatActivity with that category's
 * links.
 */
package com.selrenix.hri;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryActivity extends ListActivity {
	
	/**
	 * These keys name the JSON fields being read and are reused as keys in the built maps.
	 * LINKS_CAT_NAME is also the intent extra key for the tapped category's name.
	 */
	private static String LINKS_SECTIONS = "linksSections";	
	private static String LINKS_CAT_NAME = "linksCatName";
	private static String LINKS_CAT_LIST = "linksCatList";	
	private static String LINKS_NAME = "linkName";
	private static String LINKS_URL = "linkURL";
			
	/**
	 * Server source for linksFileName. getContentFromServer reparses the copy under the same file
	 * name in the files directory.
	 */
	String url = "http://app.vendor-host.example/links-list-json/";
	/**
	 * One name serves two places: the file in the assets folder and the stored copy in the files
	 * directory.
	 */
	String linksFileName = "links.json";	
	
	/**
	 * Lists each category as a map with the single key LINKS_CAT_NAME; catList holds that
	 * category's link maps at the same index. The parse methods swap in whole new lists and never
	 * append to these.
	 */
	ArrayList<HashMap<String,String>> linksList = new ArrayList<HashMap<String,String>>();	
	ArrayList<ArrayList<HashMap<String,String>>> catList = new ArrayList<ArrayList<HashMap<String,String>>>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);        
        
		// Check if file exists, if not, use asset version to create lists,
		// otherwise use the stored version; in both cases start an asynctask for the server file
		
		File dir  = getApplicationContext().getFilesDir();        	    	
    	// The stored copy of linksFileName in the app's files directory, which getContentFromData
    	// and getContentFromServer read.
    	File jsonFile = new File(dir.getPath()+"/"+linksFileName);
    	if (!jsonFile.exists()) { 	           	
        	ContentAsyncAssets mContentAsyncAssets = new ContentAsyncAssets();
    	    mContentAsyncAssets.execute();
    	    // Both tasks start together, and each one's onPostExecute rebuilds the list, so
    	    // whichever finishes last sets what is shown.
    	    ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
    	    mContentAsyncServer.execute();
    	}    		
    	else {
    		ContentAsyncData mContentAsyncData = new ContentAsyncData();
    		mContentAsyncData.execute();
    		ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
    	    mContentAsyncServer.execute();
    	}     
    } 
      
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this tab shows no options menu.
        return false;
    }
       
    /**
     * Worked example:
     * {"linksSections":[{"linksCatName":"A","linksCatList":[{"linkName":"x","linkURL":"u"}]},{"linksCatName":"B"}]}
     * gives a linksList of [{linksCatName=A}] and a catList of [[{linkName=x, linkURL=u}]].
     * Section B has no link list, so it is skipped.
     */
    private void getContentFromAssets() {
    	
    	ArrayList<HashMap<String,String>> listAssets = new ArrayList<HashMap<String,String>>();	
    	ArrayList<ArrayList<HashMap<String,String>>> catAssets = new ArrayList<ArrayList<HashMap<String,String>>>();        	       
            
    	try {
    		
    		// Parsing asset json file with the links list
    		BufferedReader br = new BufferedReader(new InputStreamReader(getApplicationContext().getResources().getAssets().open(linksFileName), "utf-8"));        		     		
    		// Lines are joined without separators, which leaves the text parseable as JSON because
    		// line breaks between tokens are only whitespace.
    		StringBuilder sb = new StringBuilder();
    	    String line;    	    
    	    while ((line = br.readLine()) != null) {
    	       sb.append(line);
    	    }
    	    br.close();                	    
    	    JSONObject json = new JSONObject(sb.toString());	                	
        	// If the "linksSections" key is missing, JSONException is thrown and caught below.
        	// Both local lists then stay empty and the fields keep their current values.
        	JSONArray links = json.getJSONArray(LINKS_SECTIONS);
        		                	
        	// Only sections with both a category name and a link list are used
        	for(int i=0; i<links.length(); i++) {
        		JSONObject c = links.getJSONObject(i);           	
	        	
        		if (c.has(LINKS_CAT_NAME) && c.has(LINKS_CAT_LIST)) {	        			        			        	
	        		String categoryName = c.getString(LINKS_CAT_NAME);	        		
	        		HashMap<String,String> mapCat = new HashMap<String,String>();
	        		mapCat.put(LINKS_CAT_NAME, categoryName);	        		
	        		// Parse the category list to get links urls and names
	        		JSONArray linksCatList = c.getJSONArray(LINKS_CAT_LIST);	        		
			  		ArrayList<HashMap<String,String>> children = new ArrayList<HashMap<String,String>>();			        			
			  		for(int j=0; j<linksCatList.length(); j++) {   		
			  			HashMap<String,String> currentChild = new HashMap<String,String>();		  							    		
						JSONObject link = linksCatList.getJSONObject(j);			 		
						// getString throws if a link lacks a name or URL. That exception ends the
						// whole parse, but the sections completed before it remain and still
						// replace the fields below.
						String linkName = link.getString(LINKS_NAME);
						String linkURL = link.getString(LINKS_URL);										    									    			
						// The map is added before it is filled; the list holds the same object, so
						// the two puts still show up in it.
						children.add(currentChild);				      
						currentChild.put(LINKS_NAME, linkName);			        
						currentChild.put(LINKS_URL, linkURL);											
					}	    					    			
					catAssets.add(children);
					// A category is added only once all its links are read, so a failed link
					// leaves both lists the same length.
					listAssets.add(mapCat);
	        	}						        	
        	}                	                	          
                                                     
    	}  
     	catch (UnsupportedEncodingException e1) {
     		e1.printStackTrace();
     	} catch (IOException e) {
     		e.printStackTrace();
     	} catch (JSONException e) {
     		e.printStackTrace();
     	}    
    	    	
    	// An empty result leaves the fields as they are, so a failed parse does not wipe out
    	// content that an earlier task already loaded.
    	if (listAssets.size()>0) {
    		linksList = listAssets;    		    	
    	}
    	if (catAssets.size()>0) {
    		catList = catAssets;     
    	}
    }
    
    /**
     * Uses the same parse as getContentFromAssets, but reads the copy stored in the files
     * directory. A missing file raises FileNotFoundException, which is an IOException and is
     * caught, so the fields are left unchanged.
     */
    private void getContentFromData() {
    	
    	ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();	
    	ArrayList<ArrayList<HashMap<String,String>>> catData = new ArrayList<ArrayList<HashMap<String,String>>>();
    	    	
    	try {
    		
    		File dir  = getApplicationContext().getFilesDir();        	    	
        	File file = new File(dir.getPath()+"/"+linksFileName);
    		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));        		     		
    		StringBuilder sb = new StringBuilder();
    	    String line;    	    
    	    while ((line = br.readLine()) != null) {
    	       sb.append(line);
    	    }
    	    br.close();

    	    JSONObject json = new JSONObject(sb.toString());	                	
        	JSONArray links = json.getJSONArray(LINKS_SECTIONS);
        		                	
        	for(int i=0; i<links.length(); i++) {
        		JSONObject c = links.getJSONObject(i);           	
	        	
        		if (c.has(LINKS_CAT_NAME) && c.has(LINKS_CAT_LIST)) {	        			        			        	
	        		String categoryName = c.getString(LINKS_CAT_NAME);	        		
	        		HashMap<String,String> mapCat = new HashMap<String,String>();
	        		mapCat.put(LINKS_CAT_NAME, categoryName);	        		
	        		JSONArray linksCatList = c.getJSONArray(LINKS_CAT_LIST);	        		
			  		ArrayList<HashMap<String,String>> children = new ArrayList<HashMap<String,String>>();			        			
			  		for(int j=0; j<linksCatList.length(); j++) {   		
			  			HashMap<String,String> currentChild = new HashMap<String,String>();		  							    		
						JSONObject link = linksCatList.getJSONObject(j);			 		
						String linkName = link.getString(LINKS_NAME);
						String linkURL = link.getString(LINKS_URL);										    									    			
						children.add(currentChild);				      
						currentChild.put(LINKS_NAME, linkName);			        
						currentChild.put(LINKS_URL, linkURL);											
					}	    					    			
	        		catData.add(children);
	        		listData.add(mapCat);
	        	}						        	
        	}   
    	} catch (UnsupportedEncodingException e1) {
    		e1.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}      		           	
    		
    	// Only a non-empty result replaces what the asset or an earlier parse put in the fields.
    	if (listData.size()>0) {
    		linksList = listData;    		    	
    	}
    	if (catData.size()>0) {
    		catList = catData;     		
    	}
     	    	
    }
 
    /**
     * Reparses the stored file only when downloadFileIfUpdated returns 200. For any other result
     * the local lists stay empty, the fields keep their current content, and onPostExecute
     * rebuilds the same list.
     */
    private void getContentFromServer() {
    	
    	ArrayList<HashMap<String,String>> listServer = new ArrayList<HashMap<String,String>>();	
    	ArrayList<ArrayList<HashMap<String,String>>> catServer = new ArrayList<ArrayList<HashMap<String,String>>>(); 	   
    	    	    	    	
    	try {
    		
    		// Runs on the background thread, because this method is only called from
    		// ContentAsyncServer.doInBackground.
    		int update = CommonUtilities.downloadFileIfUpdated(this, url, linksFileName);
    		
    		if (update == 200) {	
	         	
    			File dir  = getApplicationContext().getFilesDir();        	    	
	        	File file = new File(dir.getPath()+"/"+linksFileName);
	    		// Reads the file that downloadFileIfUpdated was given the same name for, inside
	    		// the files directory.
	    		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));        		     		
	    		StringBuilder sb = new StringBuilder();
	    	    String line;    	    
	    	    while ((line = br.readLine()) != null) {
	    	       sb.append(line);
	    	    }
	    	    br.close();
	    	    JSONObject json = new JSONObject(sb.toString());	                	
	        	JSONArray links = json.getJSONArray(LINKS_SECTIONS);
	        		                	
	        	for(int i=0; i<links.length(); i++) {
	        		JSONObject c = links.getJSONObject(i);           	
		        	
	        		if (c.has(LINKS_CAT_NAME) && c.has(LINKS_CAT_LIST)) {	        			        			        	
		        		String categoryName = c.getString(LINKS_CAT_NAME);	        		
		        		HashMap<String,String> mapCat = new HashMap<String,String>();
		        		mapCat.put(LINKS_CAT_NAME, categoryName);	        		
		        		JSONArray linksCatList = c.getJSONArray(LINKS_CAT_LIST);	        		
				  		ArrayList<HashMap<String,String>> children = new ArrayList<HashMap<String,String>>();			        			
				  		for(int j=0; j<linksCatList.length(); j++) {   		
				  			HashMap<String,String> currentChild = new HashMap<String,String>();		  							    		
							JSONObject link = linksCatList.getJSONObject(j);			 		
							String linkName = link.getString(LINKS_NAME);
							String linkURL = link.getString(LINKS_URL);										    									    			
							children.add(currentChild);				      
							currentChild.put(LINKS_NAME, linkName);			        
							currentChild.put(LINKS_URL, linkURL);											
						}	    					    			
		        		catServer.add(children);
		        		listServer.add(mapCat);
		        	}						        	
	        	}   
    		}         	                                                                
    		
    	} catch (UnsupportedEncodingException e1) {    		
     		e1.printStackTrace();
     	} catch (IOException e) { 
     		e.printStackTrace();
     	} catch (JSONException e) {     		
     		e.printStackTrace();
     	}          	
     	
    	if (listServer.size()>0) {
    		linksList = listServer;    		        	
    	}
    	if (catServer.size()>0) {
    		catList = catServer;     		        	
    	}
        	
    }
 
    /**
     * Does nothing when the snapshot has no categories, so the adapter from an earlier call stays
     * in place.
     */
    private void setListContent() {
    	
    	// The tasks replace the fields on their own threads; rows and clicks keep to the lists
    	// this adapter was built on.
    	final ArrayList<HashMap<String,String>> links = linksList;
    	final ArrayList<ArrayList<HashMap<String,String>>> cats = catList;
    	if (links.size() > 0) {
	    	// getView is overridden, so the from/to mapping is not used for binding. Rows are
	    	// filled directly from links.
	    	BaseAdapter adapter = new SimpleAdapter(this, links, R.layout.links_row, new String[] { LINKS_CAT_NAME }, new int[] { R.id.linksRow }) { 
	    		@Override
	            public View getView(int pos, View convertView, ViewGroup parent) {
	                    
	                    View v = convertView;        
	                    // A recycled row is reused as is; only a new row is inflated from
	                    // links_row.
	                    if (v == null) { 
	                        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                        v = vi.inflate(R.layout.links_row, null);
	                    }                        
	                    TextView title = (TextView)v.findViewById(R.id.linksRow);                        
	                    // Each row shows only the category name. The links themselves stay in cats
	                    // until a row is tapped.
	                    title.setText(links.get(pos).get(LINKS_CAT_NAME));
	                    title.setTextColor(Color.BLACK);
	
	                    return v;        
	             }        
	        };
	        setListAdapter(adapter);
	    	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {	    		
	    		@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			
	    			// The row position also indexes cats, which depends on the two lists being
	    			// parallel.
	    			if (cats.size()>0) {
		    		    Intent in = new Intent(getApplicationContext(), IndustryCatActivity.class);
		    		    // The inner ArrayList of HashMaps is Serializable, so the putExtra
		    		    // overload for Serializable carries the whole link list to
		    		    // IndustryCatActivity.
		    		    in.putExtra("currentList", cats.get(position));		
		    		    in.putExtra(LINKS_CAT_NAME, links.get(position).get(LINKS_CAT_NAME));
		    		    startActivity(in);
	    			}
		        }
	    	});		    
	    	// Runs on the UI thread, since setListContent is only called from onPostExecute.
	    	adapter.notifyDataSetChanged();	    	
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
    
    /**
     * Parses the bundled asset off the UI thread, then builds the list on the UI thread. It is
     * used only when no stored copy exists yet.
     */
    protected class ContentAsyncAssets extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {		
			getContentFromAssets();						
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			setListContent();
			
		}
		
    }          
    
    /**
     * Parses the stored copy off the UI thread so that a list appears while the server task is
     * still running.
     */
    protected class ContentAsyncData extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {		
			getContentFromData();						
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			setListContent();
			
		}
		
    }  
    
    /**
     * Also drives the parent window's progress spinner. That works only while this activity is a
     * tab inside a parent that requested FEATURE_INDETERMINATE_PROGRESS, which MainActivity does.
     */
    protected class ContentAsyncServer extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {		
			getContentFromServer();						
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			setListContent();
			
			getParent().setProgressBarIndeterminateVisibility(false);		
		}
		
		@Override
		protected void onPreExecute() {			
			// Runs on the UI thread before doInBackground, so the spinner is visible for the whole
			// download.
			getParent().setProgressBarIndeterminateVisibility(true);
		}
		
    }       
    
}
