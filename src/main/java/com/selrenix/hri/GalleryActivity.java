/*
 * Shows a photo gallery in a WebView, built from a JSON list that is downloaded and cached in the
 * app's files directory. onCreate starts ContentAsyncServer. On a background thread it refreshes
 * gallery.json, removes cached images dropped from the list, fetches missing ones and turns the
 * entries into title and file-name maps. onPostExecute then stores that list in contentArray,
 * copies the PhotoSwipe assets out of the APK and renders HTML that loads every asset and image by
 * bare file name from the files directory.
 */
package com.selrenix.hri;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends Activity {

	private WebView galleryWebView;
	
	/**
	 * Gallery list endpoint, passed to the task as params[0].
	 */
	private String url = "http://app.gallery-host.example/hri2015,galleries-list-json/";
	/**
	 * Local name of the latest list; the previous accepted copy is kept beside it as "old-" plus
	 * this name.
	 */
	private String galleryFileName = "gallery.json";
	
	/**
	 * Filled only by onPostExecute; each map holds galleriesTitle and the bare file names under
	 * imgThumb and imgLarge, not full URLs.
	 */
	private ArrayList<HashMap<String, String>> contentArray = new ArrayList<HashMap<String,String>>();
	/**
	 * Must match the names the generated HTML links to, because the page resolves them against the
	 * files directory.
	 */
	private String[] photoswipeFiles = new String[] {
			"photoswipe.css", "jquery-mobile.css", "klass.min.js", "code.photoswipe-3.0.5.min.js", "icons.png", "icons@2x.png", "error.gif", "loader.gif"
	};

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		galleryWebView = (WebView) findViewById(R.id.webViewGallery);
		
		galleryWebView.getSettings().setJavaScriptEnabled(true);
		galleryWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		//download gallery.json and store to local storage
		new ContentAsyncServer().execute(url);
	}
	
	/**
	 * Builds the whole page as one string from contentArray, so it must run after the task has set
	 * that list; an empty list gives an empty gallery.
	 */
	private void loadHTMLStringToGalleryWebView(){
		
		String gallery_content = "";
		
		//write up template
		gallery_content = gallery_content.concat("<html><head>" +
				"<link href=\"photoswipe.css\" type=\"text/css\" rel=\"stylesheet\" />" +
				"<link href=\"jquery-mobile.css\" type=\"text/css\" rel=\"stylesheet\" />" +
				"<script type=\"text/javascript\" src=\"klass.min.js\"></script>" +
				"<script type=\"text/javascript\" src=\"code.photoswipe-3.0.5.min.js\"></script>" +
				"<script type=\"text/javascript\">" +
				"(function(window,PhotoSwipe){document.addEventListener('DOMContentLoaded',function(){var options={},instance=PhotoSwipe.attach(window.document.querySelectorAll('#Gallery a'),options);},false);}(window, window.Code.PhotoSwipe));" +
				"</script></head><body class=\"fullphoto\"><div id=\"MainContent\"><ul id=\"Gallery\" class=\"gallery\">");
		
		//write content to template
		for(int i = 0; i < contentArray.size(); i++){
			// htmlEncode escapes quotes, so a title or file name can't end the single-quoted
			// attribute early.
			gallery_content = gallery_content.concat("<li><a href=\'")
			.concat(TextUtils.htmlEncode(contentArray.get(i).get("imgLarge")))
		    .concat("\'><img src=\'")
		    .concat(TextUtils.htmlEncode(contentArray.get(i).get("imgThumb")))
		    .concat("\' alt=\'")
		    .concat(TextUtils.htmlEncode(contentArray.get(i).get("galleriesTitle")))
		    .concat("\' /></a></li>");
		}
		
		//end
		gallery_content = gallery_content.concat("</ul></div></body></html>");
		
		// Base URL ending in "/" makes relative names like "photoswipe.css" or "c.jpg" load from
		// the files directory, where the assets and downloaded images live.
		String htmlBaseURLPath = "file://" + getFilesDir().toString() + "/";
		
		galleryWebView.loadDataWithBaseURL(htmlBaseURLPath, gallery_content, "text/html", "utf-8", null);
	}
	
	/**
	 * Copies each asset only if it is not already there, so after the first run this touches no
	 * files.
	 */
	private void copyPhotoswipeFilesFromAssetsToFilesDir(){
		for(int i = 0; i < photoswipeFiles.length; i++){
		    try {
		        String outputFilePath = getFilesDir() + "/" + photoswipeFiles[i];
		        File outputFile = new File(outputFilePath);
		        if (!outputFile.exists()) {
		        	InputStream is = this.getAssets().open(photoswipeFiles[i]);
		        	FileOutputStream fos = new FileOutputStream(outputFilePath);
			        OutputStream os = new BufferedOutputStream(fos);
			        // Streams in 1 KB chunks; count is the number of bytes actually read, so the
			        // last partial chunk is written without padding.
			        byte[] data = new byte[1024];
			        int count = -1;
	
			        while ((count = is.read(data)) != -1)
			            os.write(data, 0, count);
			        os.flush();
			        os.close();
			        is.close();
		        }
	        } catch (IOException e) {
		        e.printStackTrace();
		        // Removes a partly written file; otherwise the exists() check would skip it on
		        // every later run.
		        new File(getFilesDir() + "/" + photoswipeFiles[i]).delete();
	        }
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gallery, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session is opened here and closed in onStop, so each visible period of the
		// activity is one session.
		FlurryAgent.onStartSession(GalleryActivity.this, CommonUtilities.FLURRY_API_KEY);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(GalleryActivity.this);
	}

	/**
	 * Background loader whose result replaces contentArray. It also shows the parent activity's
	 * progress spinner from start to finish.
	 */
	protected class ContentAsyncServer extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, String>> serverList = new ArrayList<HashMap<String,String>>();
			
			//download the json file from the server if found newer version
			try{
				// The return value is compared with HTTP_OK below. Whatever it is, the stored file
				// is read next, so a cached list still shows when nothing new arrives.
				int update = CommonUtilities.downloadFileIfUpdated(GalleryActivity.this, params[0], galleryFileName);
				
				File dir = getApplicationContext().getFilesDir();
				File file  = new File(dir.getPath()+"/"+galleryFileName);
					
				//Read from stored file
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
				String line;
				while ((line = br.readLine()) != null) {
				   sb.append(line);
				}
				br.close();
				
				// Lines are joined without separators, which JSON parsing tolerates.
				JSONObject json = new JSONObject(sb.toString());
				
				JSONArray images = json.getJSONArray("galleries");
				
				// Cleanup and image downloads run only for an HTTP_OK result; other results go
				// straight to building the list.
				if (update == HttpURLConnection.HTTP_OK)
				{
					// Snapshot of the last list handled under HTTP_OK, used to find images the
					// server no longer lists.
					File old_file = new File(dir.getPath()+"/"+"old-"+galleryFileName);
					
					if (old_file.exists()){
						BufferedReader old_br = new BufferedReader(new InputStreamReader(new FileInputStream(old_file), "utf-8"));
						StringBuilder old_sb = new StringBuilder();
						String old_line;
						while ((old_line = old_br.readLine()) != null) {
							old_sb.append(old_line);
						}
						old_br.close();
						
						// Identical text means no image set changed, so no deletions are needed
						// and the snapshot stays as is.
						if (!sb.toString().equals(old_sb.toString())) {	
							JSONObject old_json = new JSONObject(old_sb.toString());
							JSONArray old_images = old_json.getJSONArray("galleries");
							
							// Now delete the files in local storage which does not exist in server
							ArrayList<String> local_imgLarge = new ArrayList<String>();
							ArrayList<String> server_imgLarge = new ArrayList<String>();
							ArrayList<String> local_imgThumb = new ArrayList<String>();
							ArrayList<String> server_imgThumb = new ArrayList<String>();
							
							for (int i = 0; i < images.length(); i++) {
								JSONObject currObj = (JSONObject) images.get(i);
							
								String curFileName = currObj.getString("imgLarge");
								// Keeps the last path segment without any query. For example,
								// "a/b/c.jpg?x=1" becomes "c.jpg". A value with no "/" does not
								// match and stays whole.
								String cFileName = curFileName.replaceFirst(".*/([^/?]+).*", "$1");
								server_imgLarge.add(cFileName);
								
								String curFileNameThumb = currObj.getString("imgThumb");
								String cFileNameThumb = curFileNameThumb.replaceFirst(".*/([^/?]+).*", "$1");
								server_imgThumb.add(cFileNameThumb);
							}
							
							for (int i = 0; i < old_images.length(); i++) {
								JSONObject currObj = (JSONObject) old_images.get(i);
							
								String curFileName = currObj.getString("imgLarge");
								String cFileName = curFileName.replaceFirst(".*/([^/?]+).*", "$1");
								local_imgLarge.add(cFileName);
								
								String curFileNameThumb = currObj.getString("imgThumb");
								String cFileNameThumb = curFileNameThumb.replaceFirst(".*/([^/?]+).*", "$1");
								local_imgThumb.add(cFileNameThumb);
							}
							
							//Compare arraylists local_imgLarge and server_imgLarge
							for(int i=0; i<local_imgLarge.size(); i++) {
								// Deletes cached large images named in the old list but absent
								// from the new one. Files already missing are skipped.
								if(!server_imgLarge.contains(local_imgLarge.get(i))) {
									File fileToBeDeleted = new File(dir.getPath()+"/"+local_imgLarge.get(i));
									if(fileToBeDeleted.exists()){
										if(fileToBeDeleted.delete()){
											//debug message
											Log.d("FILE_DELETED", "The file"+local_imgLarge.get(i)+" has been deleted.");
										}
									}
								}
							}
							
							//Compare arraylists local_imgThumb and server_imgThumb
							for(int i=0; i<local_imgThumb.size(); i++) {
								if(!server_imgThumb.contains(local_imgThumb.get(i))) {
									File fileToBeDeleted = new File(dir.getPath()+"/"+local_imgThumb.get(i));
									if(fileToBeDeleted.exists()){
										if(fileToBeDeleted.delete()){
											//debug message
											Log.d("FILE_DELETED", "The file"+local_imgThumb.get(i)+" has been deleted.");
										}
									}
								}
							}
							
							// Only after cleanup does the new list become the snapshot, so the
							// next differing list is compared against this one.
							FileWriter jsonFile = new FileWriter(old_file);
							jsonFile.write(sb.toString());
							jsonFile.flush();
							jsonFile.close();
						} // end if json old does not match 
						else {
							Log.d("HRI_GALLERY", "Nothing to update.");
						}// nothing to update
					} else {
						//need to store the old copy
						FileWriter jsonFile = new FileWriter(old_file);
						jsonFile.write(sb.toString());
						jsonFile.flush();
						jsonFile.close();
					}
					
					//----------------------Server content---Start----------------//
					//Now download the files that do not exist locally yet
					for(int i = 0; i < images.length(); i++) {
						JSONObject currObj = (JSONObject) images.get(i);
												
						String curImgLarge = currObj.getString("imgLarge");
						String fileImgNameLarge = curImgLarge.replaceFirst(".*/([^/?]+).*", "$1");
						File tFileLarge = new File(dir.getPath()+"/"+fileImgNameLarge);
						// Downloads only images whose file is missing, so images already cached
						// are kept even if the server copy changed.
						if(!tFileLarge.exists()){
							CommonUtilities.downloadFileIfUpdated(GalleryActivity.this, curImgLarge, fileImgNameLarge);
						}
						
						String cImgThumb = currObj.getString("imgThumb");
						String fileImgNameThumb = cImgThumb.replaceFirst(".*/([^/?]+).*", "$1");
						File tFileThumb = new File(dir.getPath()+"/"+fileImgNameThumb);
						if(!tFileThumb.exists()){
							CommonUtilities.downloadFileIfUpdated(GalleryActivity.this, cImgThumb, fileImgNameThumb);
						}
					}
					//----------------------Server content---End----------------//
				} // HTTP_OK
				
				
				// Builds the result from the parsed list whatever the download result was. An
				// exception anywhere above skips this and yields an empty list.
				for (int i = 0; i < images.length(); i++)
				{
					JSONObject currObj = (JSONObject) images.get(i);
					
					String galleriesTitle = currObj.getString("galleriesTitle");
					String imgThumb = currObj.getString("imgThumb");
					String imgLarge = currObj.getString("imgLarge");
					
					String fileNameThumb = imgThumb.replaceFirst(".*/([^/?]+).*", "$1");
					String fileNameLarge = imgLarge.replaceFirst(".*/([^/?]+).*", "$1");
					
					//store to the hashmap
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("galleriesTitle", galleriesTitle);
					// Stores file names, not URLs, because the page loads images from the files
					// directory.
					map.put("imgThumb", fileNameThumb);
					map.put("imgLarge", fileNameLarge);
					serverList.add(map);
				}
				
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		    } catch (FileNotFoundException e) {
			      e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// May be partial or empty after a caught exception; onPostExecute renders whatever is
			// returned.
			return serverList;
		}//doinbackground
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			
			contentArray = result;
    		
    		// Assets are copied before the page is loaded so the stylesheet and script links
    		// resolve on first display.
    		copyPhotoswipeFilesFromAssetsToFilesDir();
    		loadHTMLStringToGalleryWebView();
			
    		// Hides the spinner that onPreExecute turned on.
    		getParent().setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		protected void onPreExecute() {
    		getParent().setProgressBarIndeterminateVisibility(true);
		}
		
	}

}
