/*
 * Binds each news map to a news_row view, which may be recycled, setting the title, date,
 * highlight background and image. Images are cached by URL in images, which all rows share. The
 * first row that needs a URL stores a null placeholder and starts an ImageAsync. When the task
 * finishes, it caches the bitmap and shows it only if the ImageView's tag still holds that URL.
 */
package com.selrenix.hri;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The news rows: title, date and the story's image, fetched off the UI thread. A highlighted
 * story (newsHighlight "true") gets a background of its own.
 */
public class NewsAdapter extends BaseAdapter {

	static final int HIGHLIGHT_COLOR = Color.rgb(255, 236, 179);

	private final Context context;
	private final ArrayList<HashMap<String, String>> data;
	private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	public NewsAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.news_row, parent, false);
		}
		HashMap<String, String> item = data.get(position);
		((TextView) v.findViewById(R.id.newsTitle)).setText(item.get("newsTitle"));
		((TextView) v.findViewById(R.id.newsDate)).setText(item.get("newsPubDate"));
		// The background is set on every bind, transparent included, so a recycled view never
		// keeps the previous row's highlight.
		v.setBackgroundColor("true".equals(item.get("newsHighlight")) ? HIGHLIGHT_COLOR : Color.TRANSPARENT);

		ImageView image = (ImageView) v.findViewById(R.id.newsImage);
		String imageURL = item.get("image");
		// The tag tells a recycled row's late image from the one it shows now.
		image.setTag(imageURL);
		// Setting whatever is cached, null included, clears the image a recycled view last showed
		// for another row.
		image.setImageBitmap(images.get(imageURL));
		if (!images.containsKey(imageURL)) {
			// The null placeholder stops a second fetch of the same URL while one is running. A
			// failed fetch also stores null, so that URL is not requested again while this adapter
			// lives.
			images.put(imageURL, null);
			new ImageAsync(image, imageURL).execute();
		}
		return v;
	}

	private class ImageAsync extends AsyncTask<Void, Void, Bitmap> {

		private final ImageView image;
		private final String imageURL;

		ImageAsync(ImageView image, String imageURL) {
			this.image = image;
			this.imageURL = imageURL;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(imageURL).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				InputStream is = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// onPostExecute runs on the UI thread, as getView does, so the images map is only
			// touched from that thread.
			images.put(imageURL, bitmap);
			if (imageURL.equals(image.getTag())) {
				image.setImageBitmap(bitmap);
			}
		}
	}
}
