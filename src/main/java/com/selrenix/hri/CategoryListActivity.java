/*
 * Base screen for one category's entries, which the caller passes in. onCreate takes the title
 * from the extra named by categoryKey and the rows from the serializable extra currentList. It
 * binds each row's nameKey value to the rowId view of rowLayout. A tap copies every key and value
 * of the tapped entry into extras and starts detailClass. Subclasses only fix the five constructor
 * values, and onStart and onStop open and close an analytics session.
 */
package com.selrenix.hri;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One category's entries, from the extras currentList and the category's name. A row shows the
 * entry's name; a tap opens the detail screen with the entry's values as extras.
 */
public abstract class CategoryListActivity extends ListActivity {

	private final int rowLayout;
	private final int rowId;
	private final String nameKey;
	private final String categoryKey;
	private final Class<?> detailClass;

	protected CategoryListActivity(int rowLayout, int rowId, String nameKey, String categoryKey, Class<?> detailClass) {
		this.rowLayout = rowLayout;
		this.rowId = rowId;
		this.nameKey = nameKey;
		this.categoryKey = categoryKey;
		this.detailClass = detailClass;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(categoryKey));
		// The caller must put an ArrayList of string-to-string maps under currentList, because
		// this cast is unchecked.
		final ArrayList<HashMap<String, String>> entries =
				(ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("currentList");
		setListAdapter(new SimpleAdapter(this, entries, rowLayout, new String[] { nameKey }, new int[] { rowId }));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getApplicationContext(), detailClass);
				// position indexes the same list the adapter shows, so the tapped row's own map is
				// copied. Every key becomes an extra, for example linkName and linkURL, which
				// IndustryDetailActivity reads.
				for (Map.Entry<String, String> value : entries.get(position).entrySet()) {
					in.putExtra(value.getKey(), value.getValue());
				}
				startActivity(in);
			}
		});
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
}
