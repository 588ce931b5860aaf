/*
 * Titles the screen with newsTitle and shows the story through showCachedPage. The file named by
 * newsContent appears at once if it exists, and then newsContentURL is refreshed into that file.
 */
package com.selrenix.hri;

import android.os.Bundle;

/**
 * One news story, opened from NewsActivity with newsTitle, newsContentURL and newsContent, the
 * story's file name in the files directory.
 */
public class NewsDetailActivity extends PageActivity {

	public NewsDetailActivity() {
		super(R.layout.activity_news_detail, R.id.webViewNewsDetail, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("newsTitle"));
		showCachedPage(getIntent().getStringExtra("newsContentURL"), getIntent().getStringExtra("newsContent"));
	}
}
