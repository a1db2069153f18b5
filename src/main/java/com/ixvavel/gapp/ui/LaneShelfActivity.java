package com.ixvavel.gapp.ui;

/**
 * The shelf and contents of a lane, opened with the "LaneInfo" and "LaneIndex" extras.
 */
public class LaneShelfActivity extends BaseLaneActivity {

	@Override
	protected String getBookmarkKey() {
		return "bookmarks_" + (laneInfo != null ? laneInfo.isbn : "");
	}

	@Override
	protected String getLaneStateKey() {
		return "recent_" + (laneInfo != null ? laneInfo.isbn : "");
	}
}
