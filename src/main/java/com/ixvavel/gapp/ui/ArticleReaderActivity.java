package com.ixvavel.gapp.ui;

import app.util.Logger;

/**
 * The article reader of a lane, opened from {@link LaneHomeActivity} with the "laneInfo",
 * "laneIndex" and "position" extras.
 */
public class ArticleReaderActivity extends ArticleActivity {

	private static final String TAG = Logger.tagFor(ArticleReaderActivity.class);

	@Override
	protected void fetchSignedUrl(String urlString, ArticleCallback callback) {
		callback.onSuccess(urlString);
	}

	@Override
	protected String getRecentStoreKey() {
		return new java.io.File(getFilesDir(), "recent_" + getLaneIsbn() + ".json").getPath();
	}

	@Override
	protected String getBookmarkStoreKey() {
		return new java.io.File(getFilesDir(), "bookmarks_" + getLaneIsbn() + ".json").getPath();
	}

	private String getLaneIsbn() {
		app.library.model.Lane lane = (app.library.model.Lane) getIntent().getSerializableExtra("laneInfo");
		return lane != null ? lane.isbn : "";
	}

	@Override
	protected void onPageLoaded(String title, int position) {
		Logger.debug(TAG, "Page " + position + " loaded: " + title);
	}

	@Override
	protected void onPageSelected(int position) {
		Logger.debug(TAG, "Page selected: " + position);
	}

	@Override
	protected Class getQuoteActivityClass() {
		return QuoteActivity.class;
	}

	@Override
	protected Class getWebActivityClass() {
		return WebViewActivity.class;
	}

	@Override
	protected Class getBookmarkActivityClass() {
		return LaneShelfActivity.class;
	}

	@Override
	protected void onVideoOpened(String title, String note) {
		Logger.debug(TAG, "Video opened in " + title + ": " + note);
	}
}
