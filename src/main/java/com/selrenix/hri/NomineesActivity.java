package com.selrenix.hri;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows the services list screen.
 */
public class NomineesActivity extends ListActivity {

	/**
	 * Content files named in this JSON are deleted from getFilesDir() once a later download drops
	 * them; see getContentFromServer.
	 */
	private static final String url = "http://app.example/hri2015,services-list-json/";
	
	private static final String fileNameServices = "services.json";
	
	private static final String TAG_SERV_ARRAY = "services";
	private static final String TAG_SERV_CAT_NAME = "categoryName";
	private static final String TAG_SERV_CAT_SERV = "categoryServices";
	private static final String TAG_SERV_SERV_NAME = "serviceName";
	private static final String TAG_SERV_SERV_CONT = "serviceContent";
	
	/**
	 * Row i of the list shows jsonSections.get(i), and jsonRows.get(i) holds that category's
	 * services. Both lists gain one entry per category in the same order, and the click handler
	 * relies on that pairing.
	 */
	ArrayList<HashMap<String, String>> jsonSections = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<HashMap<String, String>>> jsonRows = new ArrayList<ArrayList<HashMap<String, String>>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Checking whether the JSON file has already been saved in the app's private data directory
        Context ctx = getApplicationContext();
        File dir = ctx.getFilesDir();
        // getContentFromData and getContentFromServer open this same path, the latter after a 200
        // from the download.
        File jsonFile = new File(dir.getPath() + "/" + fileNameServices);
        
        // With no saved copy the bundled asset fills the list first, otherwise the saved copy
        // does. A server check follows in both cases and, when it yields data, its onPostExecute
        // rebuilds the list over the local one.
        if(!jsonFile.exists()) {
        	/*
        	 * The file has not been created yet so I check it from the assets
        	 * and then from the server.
        	 */
        	ContentAsyncAssets mContentAsyncAssets = new ContentAsyncAssets();
	        mContentAsyncAssets.execute();
        	// On API 11 and later execute() runs tasks one at a time in submission order, so the
        	// local read completes before the server task starts.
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
	 * This method gets the content from assets.
	 */
	private void getContentFromAssets() {
		
		ArrayList<HashMap<String, String>> servicesListAssets = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> servicesCatAssets = new ArrayList<ArrayList<HashMap<String, String>>>();
		
		// Checking the first level of elements of the JSON		
		try {
            
            BufferedReader br = new BufferedReader(new InputStreamReader(getApplicationContext().getResources().getAssets().open(fileNameServices), "utf-8"));
            
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, which JSON does not need between tokens.
            while((line = br.readLine()) !=null) {
                sb.append(line);
            }
            br.close();
            
            // Getting the JSON string
            JSONObject json = new JSONObject(sb.toString());
			
			// Getting elements of each array and adding them to HashMap
			JSONArray services = json.getJSONArray(TAG_SERV_ARRAY);
			
			for(int i = 0; i < services.length(); i++) {
				
				JSONObject c = services.getJSONObject(i);

				// Categories missing either key are skipped in both lists, so section and row
				// indexes stay aligned.
				if(c.has(TAG_SERV_CAT_NAME) && c.has(TAG_SERV_CAT_SERV)) {
					
					String categoryName = c.getString(TAG_SERV_CAT_NAME);
					
					// Storing each JSON item in a HashMap
					HashMap<String, String> mapServ = new HashMap<String, String>();
					mapServ.put(TAG_SERV_CAT_NAME, categoryName);
					
					// Creating a new JSONArray for the services within the current category
					JSONArray categoryServices = c.getJSONArray(TAG_SERV_CAT_SERV);
					
					// Collecting the services of the current category
					ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
					
					for(int j = 0; j < categoryServices.length(); j++) {
						
						// Storing each JSON item in a HashMap
						HashMap<String, String> curChild = new HashMap<String, String>();

						JSONObject cs = categoryServices.getJSONObject(j);
						
						// getString throws JSONException if a service lacks either key, which ends
						// the whole parse. Categories collected before that point are still
						// applied by the size checks below.
						String serviceName = cs.getString(TAG_SERV_SERV_NAME);
						String serviceContent = cs.getString(TAG_SERV_SERV_CONT);
						
						curChild.put(TAG_SERV_SERV_NAME, serviceName);
						curChild.put(TAG_SERV_SERV_CONT, serviceContent);
						
						// Adding the HashMap in a ArrayList
						children.add(curChild);
						
					}
					
					// Adding the HashMap in a ArrayList
					servicesCatAssets.add(children);
					// A category is added only once all its services are read, so a failed service
					// leaves both lists the same length.
					servicesListAssets.add(mapServ);
					
				}
				
			}
            
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The fields are replaced only by a non-empty result, so a missing asset or unreadable
		// JSON leaves the current content in place.
		if(servicesListAssets.size() > 0) {
			
			// Updating parsed JSON data into ListView
			jsonSections = servicesListAssets;
			
		}
		
		if(servicesCatAssets.size() > 0) {
			
			// Updating parsed JSON data into list
			jsonRows = servicesCatAssets;
			
		}
		
	}
	
	/**
	 * This method gets the content from the file stored in the /data directory.
	 */
	private void getContentFromData() {
		
		// Same parsing as getContentFromAssets, on the copy in getFilesDir(). A missing file
		// throws FileNotFoundException, caught as IOException, and the fields stay unchanged.
		ArrayList<HashMap<String, String>> servicesListData = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> servicesCatData = new ArrayList<ArrayList<HashMap<String, String>>>();
		
		// Checking the first level of elements of the JSON		
		try {
            
			Context ctx = getApplicationContext();
            File dir = ctx.getFilesDir();
            File jsonFile = new File(dir.getPath() + "/" + fileNameServices);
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
			JSONArray services = json.getJSONArray(TAG_SERV_ARRAY);
			
			for(int i = 0; i < services.length(); i++) {
				
				JSONObject c = services.getJSONObject(i);
				
				if(c.has(TAG_SERV_CAT_NAME) && c.has(TAG_SERV_CAT_SERV)) {
					
					String categoryName = c.getString(TAG_SERV_CAT_NAME);
					
					// Storing each JSON item in a HashMap
					HashMap<String, String> mapServ = new HashMap<String, String>();
					mapServ.put(TAG_SERV_CAT_NAME, categoryName);
					
					// Creating a new JSONArray for the services within the current category
					JSONArray categoryServices = c.getJSONArray(TAG_SERV_CAT_SERV);
					
					// Collecting the services of the current category
					ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
					
					for(int j = 0; j < categoryServices.length(); j++) {
						
						// Storing each JSON item in a HashMap
						HashMap<String, String> curChild = new HashMap<String, String>();

						JSONObject cs = categoryServices.getJSONObject(j);
						
						String serviceName = cs.getString(TAG_SERV_SERV_NAME);
						String serviceContent = cs.getString(TAG_SERV_SERV_CONT);
						
						curChild.put(TAG_SERV_SERV_NAME, serviceName);
						curChild.put(TAG_SERV_SERV_CONT, serviceContent);
						
						// Adding the HashMap in a ArrayList
						children.add(curChild);
						
					}
					
					// Adding the HashMap in a ArrayList
					servicesCatData.add(children);
					servicesListData.add(mapServ);
					
				}
				
			}
            
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(servicesListData.size() > 0) {
			
			// Updating parsed JSON data into ListView
			jsonSections = servicesListData;
			
		}
		
		if(servicesCatData.size() > 0) {
			
			// Updating parsed JSON data into list
			jsonRows = servicesCatData;
			
		}
		
	}
	
	/**
	 * This method gets the content from the server.
	 */
	private void getContentFromServer() {
		
		ArrayList<HashMap<String, String>> servicesListServer = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> servicesCatServer = new ArrayList<ArrayList<HashMap<String, String>>>();
		
		// Checking the first level of elements of the JSON		
		try {
			
			// Only a return of 200 is treated as new content. Any other value skips parsing, so
			// the list keeps the assets or saved copy.
			int update = CommonUtilities.downloadFileIfUpdated(this, url, fileNameServices);
			
			if(update == 200) {
				
				// The JSON has been updated so I can show the updated data
				Context ctx = getApplicationContext();
	            File dir = ctx.getFilesDir();
				File jsonFile = new File(dir.getPath() + "/" + fileNameServices);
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
				JSONArray services = json.getJSONArray(TAG_SERV_ARRAY);
				
				/*
				 * Checking if a content file is no longer listed and should be deleted;
				 * it needs to check the old JSON file.
				 */
				File oldJsonFile = new File(dir.getPath() + "/" + "old-" + fileNameServices);
				// old-services.json holds the last server JSON this method processed. Without it
				// there is nothing to compare, so the current JSON becomes the baseline and no
				// file is deleted.
				if(oldJsonFile.exists()) {
					
					BufferedReader oldBr = new BufferedReader(new InputStreamReader(new FileInputStream(oldJsonFile), "utf-8"));
                
	                StringBuilder oldSb = new StringBuilder();
	                String oldLine;
	                while((oldLine = oldBr.readLine()) !=null) {
	                    oldSb.append(oldLine);
	                }
	                oldBr.close();
					
	                // Identical text means an identical content list, so nothing is deleted and
	                // the baseline is not rewritten.
	                if(!sb.toString().equals(oldSb.toString())) {
	                	
	                	JSONObject oldJson = new JSONObject(oldSb.toString());
						
						// Getting elements of each array and adding them to HashMap
	                	JSONArray local = oldJson.getJSONArray(TAG_SERV_ARRAY);
	                    
	                	// Both lists hold the last path segment of each serviceContent, which is
	                	// the name this method deletes under getFilesDir().
	                	ArrayList<String> serverElementsArray = new ArrayList<String>();
	                	ArrayList<String> localElementsArray = new ArrayList<String>();
						
						for(int i = 0; i < services.length(); i++) {
							
							JSONObject currServ = (JSONObject) services.get(i);
							
							if(currServ.has(TAG_SERV_CAT_NAME) && currServ.has(TAG_SERV_CAT_SERV)) {
								
								JSONArray currCat = currServ.getJSONArray(TAG_SERV_CAT_SERV);
								
								for(int j = 0; j < currCat.length(); j++) {
									
									JSONObject currObj = (JSONObject) currCat.get(j);
									// Keeps the text between the last '/' and any '?':
									// "a/b/page.html?v=2" gives "page.html". A value with no '/'
									// does not match and is kept whole.
									String currFileName = currObj.getString(TAG_SERV_SERV_CONT).replaceFirst(".*/([^/?]+).*", "$1");
									serverElementsArray.add(currFileName);
									
								}
								
							}
							
						}
						
						for(int i = 0; i < local.length(); i++) {
							
							JSONObject currServ = (JSONObject) local.get(i);
							
							if(currServ.has(TAG_SERV_CAT_NAME) && currServ.has(TAG_SERV_CAT_SERV)) {
								
								JSONArray currCat = currServ.getJSONArray(TAG_SERV_CAT_SERV);
								
								for(int j = 0; j < currCat.length(); j++) {
									
									JSONObject currObj = (JSONObject) currCat.get(j);
									String currFileName = currObj.getString(TAG_SERV_SERV_CONT).replaceFirst(".*/([^/?]+).*", "$1");
									localElementsArray.add(currFileName);
									
								}
								
							}
							
						}
						
						for(int i = 0; i < localElementsArray.size(); i++) {
							
							// A name still present anywhere in the new JSON is kept, even if it
							// moved to another category. Repeated names in either list do no harm.
							if(!serverElementsArray.contains(localElementsArray.get(i))) {
								
								File fileToBeDeleted = new File(dir.getPath() + "/" + localElementsArray.get(i));
								
								// A name such as ".." resolves outside getFilesDir(), so only
								// files directly inside it are deleted.
								if(isInDirectory(dir, fileToBeDeleted) && fileToBeDeleted.exists()) {
									if(fileToBeDeleted.delete()) {
										Log.d("FILE_DELETED", "The file" + localElementsArray.get(i) + " has been deleted.");
									}
								}
								
							}
							
						}
	                    
						// The baseline is rewritten only after the deletions. If an exception
						// interrupts the comparison, the old copy stays and the next update
						// compares against it again.
						FileWriter oldJsonWriter = new FileWriter(oldJsonFile);
				        oldJsonWriter.write(sb.toString());
				        oldJsonWriter.flush();
				        oldJsonWriter.close();
	                	
	                }
	                
				} else {
					FileWriter oldJsonWriter = new FileWriter(oldJsonFile);
			        oldJsonWriter.write(sb.toString());
			        oldJsonWriter.flush();
			        oldJsonWriter.close();
				}
				
				// Same parsing as the local readers, applied to the freshly downloaded JSON.
				for(int i = 0; i < services.length(); i++) {
					
					JSONObject c = services.getJSONObject(i);
					
					if(c.has(TAG_SERV_CAT_NAME) && c.has(TAG_SERV_CAT_SERV)) {
						
						String categoryName = c.getString(TAG_SERV_CAT_NAME);
						
						// Storing each JSON item in a HashMap
						HashMap<String, String> mapServ = new HashMap<String, String>();
						mapServ.put(TAG_SERV_CAT_NAME, categoryName);
						
						// Creating a new JSONArray for the services within the current category
						JSONArray categoryServices = c.getJSONArray(TAG_SERV_CAT_SERV);
						
						// Collecting the services of the current category
						ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
						
						for(int j = 0; j < categoryServices.length(); j++) {
							
							// Storing each JSON item in a HashMap
							HashMap<String, String> curChild = new HashMap<String, String>();

							JSONObject cs = categoryServices.getJSONObject(j);
							
							String serviceName = cs.getString(TAG_SERV_SERV_NAME);
							String serviceContent = cs.getString(TAG_SERV_SERV_CONT);
							
							curChild.put(TAG_SERV_SERV_NAME, serviceName);
							curChild.put(TAG_SERV_SERV_CONT, serviceContent);
							
							// Adding the HashMap in a ArrayList
							children.add(curChild);
							
						}
						
						// Adding the HashMap in a ArrayList
						servicesCatServer.add(children);
						servicesListServer.add(mapServ);
						
					}
					
				}
				
			} else {
				Log.d("com.selrenix.hri", "The JSON file has not been updated.");
			}
			
            
		} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(servicesListServer.size() > 0) {
			
			// Updating parsed JSON data into ListView
			jsonSections = servicesListServer;
			
		}
		
		if(servicesCatServer.size() > 0) {
			
			// Updating parsed JSON data into list
			jsonRows = servicesCatServer;
			
		}
		
	}
	
	/**
	 * This method tells whether the given file lies directly inside the given directory.
	 */
	private static boolean isInDirectory(File dir, File file) throws IOException {
		// getCanonicalFile resolves ".." and symbolic links, so dir/.. or a link pointing
		// elsewhere gets a different parent. dir is canonicalised too, so the check still holds
		// when the files directory path itself runs through a link. A file at the filesystem root
		// has a null parent and yields false.
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(dir.getCanonicalFile());
	}
	
	/**
	 * This method sets the content of the view, it must populate the main list.
	 */
	private void setListContent() {
			
		// The tasks replace the fields on their own threads; rows and clicks keep to the lists
		// this adapter was built on.
		final ArrayList<HashMap<String, String>> sections = jsonSections;
		final ArrayList<ArrayList<HashMap<String, String>>> rows = jsonRows;
		
		// With no sections the previous adapter and listener stay in place.
		if(sections.size() > 0) {
			
			BaseAdapter adapter = new SimpleAdapter(
				this, sections, R.layout.services_row, 
				new String[] { TAG_SERV_CAT_NAME }, 
				new int[] { R.id.titleServices }
			);
			
			setListAdapter(adapter);
						
			ListView lv = getListView();
			
			lv.setOnItemClickListener(new OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									
					// position indexes both rows and sections, which hold one entry per
					// category in the same order.
					if(rows.size() > 0) {
						
						Intent in = new Intent(getApplicationContext(), NomineesDetailListActivity.class);
						// An ArrayList of HashMaps is Serializable, so this stores the category's
						// services as a Serializable extra.
						in.putExtra("currentList", rows.get(position));
						in.putExtra("categoryName", sections.get(position).get(TAG_SERV_CAT_NAME));
						startActivity(in);
						
					}					
	
				}
						
			});
			
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
	protected class ContentAsyncAssets extends AsyncTask<Void, Void, Void> {
			
		@Override
		protected Void doInBackground(Void... arg0) {
			
			getContentFromAssets();
			
			return null;
			
		}
		
		/**
		 * doInBackground runs off the main thread and only fills the fields. The adapter is set
		 * here, on the UI thread.
		 */
		protected void onPostExecute(Void result) {
			setListContent();
		}
		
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
