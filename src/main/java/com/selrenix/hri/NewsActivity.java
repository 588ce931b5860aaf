/*
 * Shows a paged list of news items parsed from a JSON document that holds a "news" array and a
 * "newsIsLast" flag. On create it shows either the bundled asset copy or the copy saved in the
 * files dir, then starts a server task that refreshes the saved file and replaces the list. A
 * footer button fetches further pages by offset and appends them. The tasks share the fields
 * newsList, currentStarting, newsIsLast and statusCode, writing them from background threads and
 * reading them on the UI thread. Each item becomes a map of five string keys passed to
 * NewsAdapter, and tapping a row opens NewsDetailActivity.
 */
package com.selrenix.hri;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress spinner is shown through getParent(), so the code expects this activity to be
 * embedded in a parent activity.
 */
public class NewsActivity extends ListActivity {
	
	private OnTouchImageButton buttonMore;
	/**
	 * Holds the rows last set by the saved-file or server task; LoadMoreAsync appends its pages
	 * here and rebuilds the adapter from it.
	 */
	private ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String,String>>();
	/**
	 * Base feed request; onCreate appends a limit parameter, and load-more adds a "&starting="
	 * offset on top.
	 */
	private String url = "http://news.example/hri2015,import-news-list-json/?image=1&limit=10";
	/**
	 * One name serves three copies: the bundled asset, the saved file in the files dir, and the
	 * "old-" prefixed copy used for cleanup.
	 */
	private String newsFileName = "news.json";
	/**
	 * Parsed with Boolean.parseBoolean, so only the text "true" in any letter case ends paging;
	 * any other value lets load-more continue.
	 */
	private boolean newsIsLast = false;
	/**
	 * Offset of the last page requested; 0 means only the first page is shown.
	 */
	private int currentStarting = 0;
	/**
	 * Both onPostExecute methods show the offline toast when this lies outside 200 to 399, so the
	 * value is the one last written by any task.
	 */
	private int statusCode = 0;
	
	/**
	 * Page size, used both as the offset step and in the query.
	 */
	private int limit = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonMore = new OnTouchImageButton(this);
		buttonMore.setImageResource(R.drawable.loadmore);
		buttonMore.setBackgroundColor(Color.TRANSPARENT);
		// The footer is added before setListContent sets any adapter, which older ListView
		// versions require.
		getListView().addFooterView(buttonMore);
		buttonMore.setOnClickListener(loadMoreListener);
		
		File dir = getApplicationContext().getFilesDir();
	    File jsonFile = new File(dir.getPath() + "/" + newsFileName);
		
	    // onCreate runs once per instance, so this suffix is appended once and is reused by
	    // refresh and load-more requests.
	    url = url + "&limit=" + limit;
		// With no saved copy, the bundled asset is shown first; otherwise the saved copy is. Each
		// branch then queues the server task, and since every onPostExecute replaces the adapter,
		// the task that finishes last decides what is shown.
		if (jsonFile.exists() == false) {
			new ContentAsyncAssets().execute();
			ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
			mContentAsyncServer.execute(url);
        } else {
        	ContentAsyncData mContentAsyncData = new ContentAsyncData();
    		mContentAsyncData.execute();
    		ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
    		mContentAsyncServer.execute(url);
        }
	}

	/**
	 * Reads the copy saved in the files dir. Every exception is caught, so a missing file or a bad
	 * document yields an empty list or a partial one.
	 */
	protected class ContentAsyncData extends AsyncTask<String, Void, ArrayList<HashMap<String,String>>>{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			
			ArrayList<HashMap<String, String>> dataArrayList = new ArrayList<HashMap<String,String>>();
			
			try {
		        File dir = getApplicationContext().getFilesDir();
		        File file = new File(dir.getPath() + "/" + newsFileName);
			    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"utf-8"));
			    
	            StringBuilder sb = new StringBuilder();
	            String line;
	            while ((line = br.readLine()) != null) {
	                sb.append(line);
	            }
	            br.close();
	            
	            JSONObject json = new JSONObject(sb.toString());
	            
	            JSONArray news = json.getJSONArray("news");
	            // A missing "news" or "newsIsLast" key throws JSONException before the loop, and
	            // an empty list is returned.
	            String jsonNewsIsLast = json.getString("newsIsLast");
	            newsIsLast = Boolean.parseBoolean(jsonNewsIsLast);

				for (int i = 0; i < news.length(); i++) {
		            JSONObject c = news.getJSONObject(i);
		            String newsPubDate = c.getString("newsPubDate");
		            String newsTitle = c.getString("newsTitle");
		            String newsContent = c.getString("newsContent");
		            String image = c.getString("image");
					String highlighted = c.getString("newsHighlight");

					// A 14-digit stamp is reformatted with dashes and colons. A stamp that does
					// not parse throws ParseException, which ends the loop, so only the items
					// before it are returned.
					Date date = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.UK).parse(newsPubDate);
					String dateString = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss",Locale.UK).format(date);
		            
		            HashMap<String, String> map = new HashMap<String, String>();
	                map.put("newsContent", newsContent);
	                map.put("newsPubDate", dateString);
	                map.put("newsTitle", newsTitle);
	                map.put("image", image);
					map.put("newsHighlight", highlighted);
	                dataArrayList.add(map);
					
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
		    
			return dataArrayList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// An empty result leaves the rows already shown, and newsList, untouched.
			if (result.size() > 0) {
				newsList = result;
				setListContent(result);
			}
		}
	}
	
	/**
	 * Parses the copy bundled in the assets. Unlike the saved-file task it sets neither newsIsLast
	 * nor newsList: taps use the list given to setListContent, while load-more appends to
	 * newsList.
	 */
	protected class ContentAsyncAssets extends AsyncTask<String, Void, ArrayList<HashMap<String,String>>>{
	
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			
			ArrayList<HashMap<String, String>> assetsArrayList = new ArrayList<HashMap<String,String>>();
			
		    try {
		        BufferedReader br = new BufferedReader(new InputStreamReader(getApplicationContext().getResources().getAssets().open(newsFileName), "utf-8"));
		        StringBuilder sb = new StringBuilder();
		        String line;
		        while ((line = br.readLine()) != null)
		            sb.append(line);
		    	br.close();
		    	
		    	JSONObject json = new JSONObject(sb.toString());
				
				JSONArray news = json.getJSONArray("news");

				for (int i = 0; i < news.length(); i++) {
		            JSONObject c = news.getJSONObject(i);
		            String newsPubDate = c.getString("newsPubDate");
		            String newsTitle = c.getString("newsTitle");
		            String newsContent = c.getString("newsContent");
		            String image = c.getString("image");
					String highlighted = c.getString("newsHighlight");

					Date date = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.UK).parse(newsPubDate);
					String dateString = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss",Locale.UK).format(date);
		            
		            HashMap<String, String> map = new HashMap<String, String>();
	                map.put("newsContent", newsContent);
	                map.put("newsPubDate", dateString);
	                map.put("newsTitle", newsTitle);
	                map.put("image", image);
					map.put("newsHighlight", highlighted);
	                assetsArrayList.add(map);
					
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
		    
			return assetsArrayList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			if (result.size() > 0) {
				setListContent(result);
			}
		}
	}
	
	protected class ContentAsyncServer extends AsyncTask<String, Void, ArrayList<HashMap<String,String>>>{
		
		@Override
		protected void onPreExecute() {
			// Load-more stays disabled during the refresh; onPostExecute re-enables it whatever
			// the outcome.
			buttonMore.setEnabled(false);
			getParent().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			
			ArrayList<HashMap<String, String>> serverArrayList = new ArrayList<HashMap<String,String>>();
			
			try {
				 
				// The helper's int result is kept in statusCode. Only 200 leads to reading the
				// saved file; any other value returns an empty list, so the rows shown stay.
				int update = CommonUtilities.downloadFileIfUpdated(NewsActivity.this, params[0], newsFileName);
				Log.d("com.selrenix.hri", "update = " + update);
				
				statusCode = update;
				 
				if (update == 200) {
					File dir = getApplicationContext().getFilesDir();
					File file = new File(dir.getPath() + "/" + newsFileName);
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"utf-8"));
					 
			        StringBuilder sb = new StringBuilder();
			        String line;
			        
			        while ((line = br.readLine()) != null) {
			            sb.append(line);
			        }
			        br.close();
			        JSONObject json = new JSONObject(sb.toString());
			        JSONArray news = json.getJSONArray("news");
			        String jsonNewsIsLast = json.getString("newsIsLast");
			        newsIsLast = Boolean.parseBoolean(jsonNewsIsLast);
					
			        /* compare old-news.json, if it exists; otherwise, write as is. cleanup unused files */

			        File oldNewsFile = new File(dir.getPath() + "/" + "old-" + newsFileName);
			        // The "old-" copy holds the last document handled here. Comparing the new one
			        // against it decides which per-item files to delete.
			        boolean oldNewsFileExists = oldNewsFile.exists();
			        
				    if (oldNewsFileExists == true) {
				    	BufferedReader brOldNews = new BufferedReader(new InputStreamReader(new FileInputStream(oldNewsFile),"utf-8"));
			            StringBuilder oldNewsStrBuild = new StringBuilder();
			            String oldNewsStr;
			            
			            while ((oldNewsStr = brOldNews.readLine()) != null) {
			            	oldNewsStrBuild.append(oldNewsStr);
			            }
			            brOldNews.close();
			            
			            String strOne = sb.toString();
			            String strOldOne = oldNewsStrBuild.toString();
			            
			            // readLine drops line breaks from both strings, so a change in line breaks
			            // alone counts as equal.
			            if (strOne.equals(strOldOne) == false) {

			            	JSONObject oldJson = new JSONObject(oldNewsStrBuild.toString());
			            	JSONArray oldNews = oldJson.getJSONArray("news");
			            	
			            	ArrayList<String> localElementsArray = new ArrayList<String>();
			            	ArrayList<String> serverElementsArray = new ArrayList<String>();
			            	
			            	for (int i=0; i<news.length(); i++) {
			                	JSONObject currObj = (JSONObject) news.get(i);
			                	String currFileString = currObj.getString("newsContent");
			                	// Keeps the last path segment without a query, e.g.
			                	// "a/b/item.html?x=1" gives "item.html". Text with no slash does
			                	// not match and is kept whole.
			                	String currFileName = currFileString.replaceFirst(".*/([^/?]+).*", "$1");
			                	serverElementsArray.add(currFileName);
			                }
			            	
			            	for (int i=0; i<oldNews.length(); i++) {
			                	JSONObject currObj = (JSONObject) oldNews.get(i);
			                	String currFileString = currObj.getString("newsContent");
			                	String currFileName = currFileString.replaceFirst(".*/([^/?]+).*", "$1");
			                	localElementsArray.add(currFileName);
			                }
			                
			                // A file in the files dir named after an old item that the new list
			                // lacks is deleted. setListContent passes the same derived name to
			                // NewsDetailActivity as newsContent.
			                for (int i=0; i<localElementsArray.size(); i++) {
			                	if (serverElementsArray.contains(localElementsArray.get(i)) == false) {
			                		File fileToBeDeleted = new File(dir.getPath() + "/" + localElementsArray.get(i));
			                		if (fileToBeDeleted.exists() == true) {
			                			boolean deleted = fileToBeDeleted.delete();
			                			if(deleted) {
			                				Log.d("FILE_DELETED", "The file" + localElementsArray.get(i) + " has been deleted.");
			    			            }
			                		}	                		
			                    }
			                }
			                
			                // The old copy is rewritten only when the content differed, so the
			                // next comparison is made against this download.
			                FileWriter jsonFile = new FileWriter(oldNewsFile);
			        		jsonFile.write(sb.toString());
			        		jsonFile.flush();
			        		jsonFile.close();
			            } else {
			            	Log.d("FILE_UPDATE", "Nothing to update.");
			            }
			            
				    } else {
				    	// On the first download nothing is compared or deleted; the document is
				    	// stored as the baseline.
				    	FileWriter jsonFile = new FileWriter(oldNewsFile);
		        		jsonFile.write(sb.toString());
		        		jsonFile.flush();
		        		jsonFile.close();
				    }

					// The same per-item parsing as the other tasks; a bad stamp stops the loop and
					// returns the items parsed so far.
					for (int i = 0; i < news.length(); i++) {
			            JSONObject c = news.getJSONObject(i);
			            String newsPubDate = c.getString("newsPubDate");
			            String newsTitle = c.getString("newsTitle");
			            String newsContent = c.getString("newsContent");
			            String image = c.getString("image");
						String highlighted = c.getString("newsHighlight");

						Date date = new SimpleDateFormat(
								"yyyyMMddHHmmss", Locale.UK).parse(newsPubDate);
						String dateString = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss",Locale.UK).format(date);
			            
			            HashMap<String, String> map = new HashMap<String, String>();
		                map.put("newsContent", newsContent);
		                map.put("newsPubDate", dateString);
		                map.put("newsTitle", newsTitle);
		                map.put("image", image);
						map.put("newsHighlight", highlighted);
		                serverArrayList.add(map);
						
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
		    
			return serverArrayList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			if (result.size() > 0) {
				newsList = result;
				currentStarting = 0; // The list is the first page again, so load-more starts after it.
				setListContent(result);
			}
			
	    	Log.d("com.selrenix.hri", "currentStarting = " + currentStarting);
	    	
	    	// Runs even when the download failed, so the footer works again after an offline
	    	// refresh.
	    	buttonMore.setEnabled(true);
			
	    	getParent().setProgressBarIndeterminateVisibility(false);

	    	Log.d("com.selrenix.hri", "statusCode = " + statusCode);
	    	
	    	// A status of 0, or any value outside 200 to 399 left by the helper, shows the toast;
	    	// a non-200 success code shows no toast but also no new rows.
	    	if (!((statusCode >= 200) && (statusCode <= 399))) {
	    		Toast.makeText(NewsActivity.this, "You are not connected to the Internet. Try refreshing again when you are online.", Toast.LENGTH_SHORT).show();
	    	}
		}
		
	}
	
	View.OnClickListener loadMoreListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {	    	
	        // On the last page the button is disabled and dimmed with a translucent black SRC_ATOP
	        // filter. The filter is not cleared elsewhere in this class, although the server task
	        // re-enables the button.
	        if (newsIsLast == true) {
	        	buttonMore.setEnabled(false);
	        	buttonMore.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
	        } else {
	        	buttonMore.setEnabled(false);
	        	
	        	// The offset advances by limit before the request, e.g. from 0 to starting=10.
	        	// LoadMoreAsync rolls it back if the fetch returns nothing.
	        	currentStarting += limit;
	        	
	        	// With limit 10 the first tap requests url plus "&starting=10".
	        	String countingURLString = url + "&starting=" + currentStarting;
	        	
	        	LoadMoreAsync mLoadMoreAsync = new LoadMoreAsync();
	        	mLoadMoreAsync.execute(countingURLString);
	        }
	    }
	};
	
	/**
	 * Fetches one further page. The offset has already been advanced by the click handler, so this
	 * task only has to undo it on failure.
	 */
	protected class LoadMoreAsync extends AsyncTask<String, Void, ArrayList<HashMap<String,String>>>{
		
		@Override
		protected void onPreExecute() {
			getParent().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {

			ArrayList<HashMap<String, String>> loadMoreList = new ArrayList<HashMap<String,String>>();
			
			try {
				// Null covers network errors and bodies that are not a JSON object.
				JSONObject json = getJsonFromUrl(params[0]);	
				
				if (json != null) {
					// A JSONException or ParseException after this point leaves statusCode at 200
					// and keeps the advanced offset, while the items parsed so far are still
					// appended.
					statusCode = 200; // A page arrived, so an earlier offline result shows no toast.
					JSONArray news = json.getJSONArray("news");
					String jsonNewsIsLast = json.getString("newsIsLast");
					newsIsLast = Boolean.parseBoolean(jsonNewsIsLast);
					
					for (int i = 0; i < news.length(); i++) {
			            JSONObject c = news.getJSONObject(i);
			            String newsPubDate = c.getString("newsPubDate");
			            String newsTitle = c.getString("newsTitle");
			            String newsContent = c.getString("newsContent");
			            String image = c.getString("image");
						String highlighted = c.getString("newsHighlight");
						
						Date date = new SimpleDateFormat(
								"yyyyMMddHHmmss", Locale.UK).parse(newsPubDate);
						String dateString = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.UK).format(date);
						
			            HashMap<String, String> map = new HashMap<String, String>();
		                map.put("newsContent", newsContent);
		                map.put("newsPubDate", dateString);
		                map.put("newsTitle", newsTitle);
		                map.put("image", image);
						map.put("newsHighlight", highlighted);
		                loadMoreList.add(map);
						
					}
				} else {
					Log.d("com.selrenix.hri", "jsonObject in Load More appears to be null.");
					Log.d("com.selrenix.hri", "currentStarting pre-decrementation = " + currentStarting);
					// The offset rolls back one page, e.g. 10 to 0; the guard keeps it from going
					// negative.
					if (currentStarting >= limit) {
						currentStarting -= limit;
					} else {
						currentStarting = 0;
					}					
					Log.d("com.selrenix.hri", "currentStarting post-decrementation = " + currentStarting);
					statusCode = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}	    
		   
			return loadMoreList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> loadMoreList) {
			// Rows are appended to newsList and the adapter is rebuilt from the whole list; the
			// selection then moves to the last row, so the new rows sit right above the footer.
			if (loadMoreList.size() > 0) {
				for (int i=0; i<loadMoreList.size(); i++) {
					newsList.add(loadMoreList.get(i));
				}
				setListContent(newsList);	
				getListView().setSelection(newsList.size() - 1);
			}
			
			Log.d("com.selrenix.hri", "currentStarting = " + currentStarting);
			
			// The button is re-enabled even when a null page rolled the offset back, so the user
			// can retry the same offset.
			getParent().setProgressBarIndeterminateVisibility(false);			
        	buttonMore.setEnabled(true);
        	
        	Log.d("com.selrenix.hri", "statusCode = " + statusCode);
        	
        	if (!((statusCode >= 200) && (statusCode <= 399))) {
        		Toast.makeText(NewsActivity.this, "You are not connected to the Internet. Try refreshing again when you are online.", Toast.LENGTH_SHORT).show();
        	}
		}
		
	}

	/* Custom methods */
	
	private void setListContent(final ArrayList<HashMap<String, String>> list) {
		// A new adapter and click listener are set on each call. The listener reads from the list
		// passed in, so a row's position indexes that list, not newsList.
		NewsAdapter adapter = new NewsAdapter(this, list);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent in = new Intent(NewsActivity.this,NewsDetailActivity.class);

				in.putExtra("newsTitle", list.get(position).get("newsTitle"));
				in.putExtra("newsContentURL", list.get(position).get("newsContent"));
				// Uses the same last-segment rule as the cleanup step, so the detail screen gets
				// the name under which that item's file would be kept.
				String currentNewsFileName = list.get(position).get("newsContent").replaceFirst(".*/([^/?]+).*", "$1");
				in.putExtra("newsContent", currentNewsFileName);
				in.putExtra("newsPos", position);

				startActivity(in);
			}
		});
		
		// The adapter was just created, so this call only asks the list to redraw from it.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns null on any network or read error and when the body is not a JSON object.
	 * LoadMoreAsync treats null as a failed page.
	 */
	private JSONObject getJsonFromUrl(String url) {
		// Making HTTP request
		try {

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			// The HTTP status is not read; whatever body comes back is tried as JSON.
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			// Lines are joined without separators, which JSON parsing allows because line breaks
			// are only whitespace between tokens.
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			
			is.close();
			String json = sb.toString();

			JSONObject jObj = null;

			// try parse the string to a JSON object
			try {
				jObj = new JSONObject(json);

			} catch (JSONException e) {

			}
			
			// Null here means the body did not parse as a JSON object; the outer catch returns
			// null for any other failure.
			return jObj;

		} catch (Exception e) {

		}

		return null;
	}

	/* Menu-related overrides */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Refresh reruns the first-page download; a non-empty result resets currentStarting to 0
		// in onPostExecute.
		if (item.getItemId() == R.id.refresh) {
			// Reloads the first page; a new list resets currentStarting in onPostExecute.
			ContentAsyncServer mContentAsyncServer = new ContentAsyncServer();
			mContentAsyncServer.execute(url);
		}
		
		// Returns true for every item, so no menu event reaches the base class.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens here and closes in onStop, so it covers the time the
		// activity is visible.
		FlurryAgent.onStartSession(this, CommonUtilities.FLURRY_API_KEY);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStartSession in onStart.
		FlurryAgent.onEndSession(this);
	}
	
}
