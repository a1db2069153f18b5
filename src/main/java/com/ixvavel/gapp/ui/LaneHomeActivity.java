package com.ixvavel.gapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.ixvavel.api.ApiClient;
import app.ixvavel.api.HttpResult;
import app.library.model.Issue;
import app.library.model.Lane;
import app.database.DatabaseManager;
import app.util.AppUtils;
import app.util.Logger;

import com.ixvavel.gapp.services.SyncService;

import core.lane.app.R;

/**
 * The lane reader's start: shows one lane, given by the "url" (its base URL) and "isbn" extras,
 * or, opened from the launcher, by the "lane_url" and "lane_id" values of the "ixvavel"
 * preferences. Sections open in {@link ArticleReaderActivity}, recent reading in
 * {@link LaneShelfActivity}.
 */
public class LaneHomeActivity extends LaneActivity {

	private static final String TAG = Logger.tagFor(LaneHomeActivity.class);
	static final String PREFS = "ixvavel";

	private String setting(String extra, String pref) {
		String value = getIntent().getStringExtra(extra);
		if (value == null) {
			value = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(pref, null);
		}
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reader's start sends the actions queued since the last run.
		startService(new Intent(this, SyncService.class));
	}

	@Override
	protected Class getPreviewClass() {
		return ArticleReaderActivity.class;
	}

	@Override
	protected Class getRecentClass() {
		return LaneShelfActivity.class;
	}

	@Override
	protected void onDownloadFinished(String path) {
		Logger.debug(TAG, "Lane downloaded: " + path);
	}

	@Override
	protected void downloadAll() {
		findViewById(R.id.downloadButton).performClick();
	}

	@Override
	protected void showLaneDetails() {
		Lane lane = DatabaseManager.getInstance().getLaneByIsbn(getLaneId());
		if (lane != null) {
			// the description is the lane index's, kept with the lane's files
			Issue index = Issue.loadFromFile(lane.path + "/index.json");
			DialogUtils.showMessageDialog(this, lane.title, index != null ? index.meta.description : lane.description, null);
		}
	}

	@Override
	protected boolean isDownloadable() {
		return AppUtils.isNetworkAvailable(this);
	}

	@Override
	protected String getRecentMapKey() {
		return new java.io.File(getFilesDir(), "recent_" + getLaneId() + ".json").getPath();
	}

	@Override
	protected String getLocalBaseUrl() {
		String url = setting("url", "lane_url");
		return url != null ? url : "";
	}

	@Override
	protected String getRemoteBaseUrl() {
		return new app.database.ContentStore(this).getStorageDirectory();
	}

	@Override
	protected String getLaneId() {
		return setting("isbn", "lane_id");
	}

	@Override
	protected void showLoading() {
		Logger.debug(TAG, "Loading lane " + getLaneId());
	}

	@Override
	protected void fetchRemoteIndex(String remoteUrl, IndexCallback callback) {
		callback.onResult(AppUtils.isNetworkAvailable(this));
	}

	@Override
	protected void fetchLaneFile(final String laneId, final LaneDownloadCallback callback) {
		new AsyncTask<Void, Void, HttpResult>() {
			@Override
			protected HttpResult doInBackground(Void... params) {
				return ApiClient.getInstance().getPermissionStatus(laneId);
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				boolean remote = result.statusCode >= 200 && result.statusCode < 300;
				callback.onResult(remote, remote ? result.readContent() : null);
			}
		}.execute();
	}

	@Override
	protected void fetchLaneContent(String laneId, StringCallback callback) {
		callback.onSuccess(laneId);
	}
}
