package com.ixvavel.gapp.ui;

/**
 * The shelf and contents of a lane, opened with the "LaneInfo" and "LaneIndex" extras.
 */
public class LaneShelfActivity extends BaseLaneActivity {

	@Override
	protected String getBookmarkKey() {
		return new java.io.File(getFilesDir(), "bookmarks_" + (laneInfo != null ? laneInfo.isbn : "") + ".json").getPath();
	}

	@Override
	protected String getLaneStateKey() {
		return new java.io.File(getFilesDir(), "recent_" + (laneInfo != null ? laneInfo.isbn : "") + ".json").getPath();
	}
}
