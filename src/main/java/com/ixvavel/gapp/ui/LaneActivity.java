/*
 * Shows one lane as a horizontally scrolling list of section cards, with a blurred cover, a title
 * and a status line, and lets the user search, download, refresh, delete and open sections.
 * Subclasses supply the base URLs, the lane id, the target screens and the fetch hooks. Control
 * flows from onCreate through initViews and loadLane, which gets the lane record from the database
 * or loads it remotely, and then into setupLane, which reads or receives the section index, builds
 * the adapter and binds download progress. The fields laneInfo and laneIndex are shared by every
 * later action, and most menu actions do nothing until both are set.
 */
package com.ixvavel.gapp.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.ixvavel.gapp.ui.widget.ProgressWheel;

import app.ixvavel.api.HttpResult;
import core.lane.app.R;
import app.ixvavel.ui.ItemAdapter;
import app.database.ContentStore;
import app.database.DatabaseManager;
import app.lane.LaneDownload;
import app.lane.LaneDownloadManager;
import app.executor.PriorityThreadPool;
import app.library.model.Bookmark;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;
import app.library.model.ReadingPosition;
import app.network.RequestManager;
import app.storage.BookmarkStore;
import app.article.media.ContentAssetDownloader;
import app.article.media.DownloadAssetsTask;
import app.article.media.LaneDownloadTask;
import app.article.media.LaneIndexLoadTask;
import app.util.Analytics;
import app.util.AppUtils;
import core.lane.app.util.BlurTransformation;
import app.util.Callback;
import app.util.FileStreams;
import app.util.Logger;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public abstract class LaneActivity extends BaseSwipeActivity implements ViewTreeObserver.OnGlobalLayoutListener, SearchView.OnQueryTextListener {

	private static final String TAG = Logger.tagFor(LaneActivity.class);
	/**
	 * Screen name reported to analytics once in onCreate.
	 */
	private final static String SCREEN_TITLE = "Preview Screen";

	private static final float LANE_SCALE = 0.9f;

	/**
	 * Blur radius handed to BlurTransformation when the local cover image is drawn.
	 */
	private static final int BLUR_RADIUS = 16;

	/**
	 * Carries a spacer header and a spacer footer, so adapter positions are one ahead of section
	 * indexes: clicks subtract 1 and restoreScrollPosition adds 1.
	 */
	private HListView laneList;

	private RelativeLayout rootLayout;
	private ImageView coverImage;
	private TextView titleText;
	private TextView statusText;
	private ButtonFlat downloadButton;
	private LinearLayout headerLayout;
	private View headerSpacer;
	private View footerSpacer;
	private View loadingView;

	private SearchView searchView;

	/**
	 * Local base URL, always stored with a trailing slash by initUrls; loadLane stops early while
	 * it is null.
	 */
	private String baseUrl;
	private String laneId;
	/**
	 * Remote base plus lane id: a remote base "lanes" with id "42" becomes "lanes/42".
	 */
	private String remoteLaneUrl;
	private ItemAdapter laneAdapter;
	/**
	 * Section index for the lane; set from index.json in setupLane or from the progress update of
	 * LaneIndexLoadTask.
	 */
	private Issue laneIndex;
	private Lane laneInfo;

	private ProgressBarCircularIndetermininate progressBar;
	private ProgressWheel progressWheel;

	/**
	 * Reading positions keyed by lane isbn, reloaded and saved back on every restoreScrollPosition
	 * and passed to the preview screen.
	 */
	private Map<String, ReadingPosition> recentMap;

	/**
	 * When non-null at the end of setupLane, the section with this id is opened once and the field
	 * is cleared.
	 */
	private String pendingElementId;

	/**
	 * Keeps the limited membership dialog to at most one showing per activity instance.
	 */
	boolean notified = false;

	protected abstract Class getPreviewClass();

	protected abstract Class getRecentClass();

	protected abstract void onDownloadFinished(String path);

	protected abstract void downloadAll();

	protected abstract void showLaneDetails();

	protected abstract boolean isDownloadable();

	protected abstract String getRecentMapKey();

	protected abstract String getLocalBaseUrl();

	protected abstract String getRemoteBaseUrl();

	protected abstract String getLaneId();

	protected abstract void showLoading();

	/**
	 * The callback flag tells whether the index came from the remote side; loadLane turns it into
	 * permission 1 or 0.
	 */
	protected abstract void fetchRemoteIndex(String remoteUrl, final IndexCallback callback);

	/**
	 * When the callback reports a remote result, its JSON is parsed by Lane.setPermissionFromJson
	 * in updateLaneState.
	 */
	protected abstract void fetchLaneFile(String laneId, final LaneDownloadCallback callback);

	/**
	 * Used by the fetcher that startDownload installs on LaneDownloadManager, so section content
	 * always comes through the subclass.
	 */
	protected abstract void fetchLaneContent(String laneId, final StringCallback callback);

	public interface IndexCallback {
		void onResult(boolean isRemote);
	}

	public interface LaneDownloadCallback {
		void onResult(boolean isRemote, String json);
	}

	public interface StringCallback {
		void onSuccess(String json);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadLane: initUrls sets baseUrl and laneId, which loadLane
		// checks, and setupLane writes to the views found there.
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.lane_activity);

		Analytics.trackScreen(SCREEN_TITLE);

		// The request singleton gets the application context before any fetch hook can run.
		RequestManager.getInstance().setContext(getApplicationContext());

		initViews();

		loadLane();
	}

	/**
	 * Runs only once per registration: it removes itself and then lays out the header when the
	 * root layout has a real width. The removal call was renamed in API 16, so older devices use
	 * the deprecated name.
	 */
	@Override
	public void onGlobalLayout() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		layoutHeader();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter from the list when the screen is torn down.
		laneList.setAdapter(null);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Toolbar toolbar = getToolbar();
		// The title is cleared because the lane title is shown in titleText; the navigation icon
		// takes the same path as the home menu item.
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.mi_action_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Crashlytics.log("Starting LaneActivity, mBaseUrl=" + baseUrl);
		if (rootLayout == null) {
			return;
		}
		// The header spacer width depends on the root width, so an unmeasured root defers
		// layoutHeader to onGlobalLayout.
		if (rootLayout.getWidth() <= 0 || rootLayout.getHeight() <= 0) {
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		} else {
			layoutHeader();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Crashlytics.log("Stopping LaneActivity, mBaseUrl=" + baseUrl);
	}

	/**
	 * Request code 106 comes from openLane and 111 from openRecent; the preview branch runs only
	 * for a result other than RESULT_OK, and the bookmark branch only for RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK) {
			// Returning from the preview screen
			if (requestCode == 106) {
				if (laneInfo == null) {
					return;
				}
				// The stored record is read again because it may carry a newer currentPosition
				// than the in-memory lane.
				Lane lane = DatabaseManager.getInstance().getLaneByIsbn(laneId);
				if (lane != null) {
					laneInfo.currentPosition = lane.currentPosition;
				}
				restoreScrollPosition();

				// Stops when the in-memory permission is already positive or the stored one is 0.
				// For example, in-memory 0 and stored 1 copies the permission and end time and
				// redraws the list and menu.
				if (laneInfo.refreshPermission() > 0) {
					return;
				} else if (lane != null && lane.refreshPermission() == 0) {
					return;
				}

				if (lane != null) {
					laneInfo.setPermissionAndEndTime(lane.refreshPermission(), lane.getEndTime());
				}
				laneAdapter.notifyDataSetChanged();
				supportInvalidateOptionsMenu();
			}
		} else if (requestCode == 111) {
			// A bookmark was picked on the recently read screen
			final Bookmark mark = (Bookmark) data.getExtras().get("bookmark");
			Logger.debug(TAG, "Bookmark resulted: " + mark);

			// Falls back to the first section when the bookmark's section name is not in the
			// index.
			final int position = findPositionById(mark.getSection());
			final Handler handler = new Handler(getMainLooper());
			// The preview opens after 500 ms, with startActivity rather than
			// startActivityForResult, so coming back from it does not reach the 106 branch.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(LaneActivity.this, getPreviewClass());
					intent.putExtra("laneInfo", laneInfo);
					intent.putExtra("laneIndex", laneIndex);
					intent.putExtra("position", position);
					intent.putExtra("startElementId", mark.getPosition());
					startActivity(intent);
					overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
				}
			}, 500);
		}

	}

	/**
	 * Linear scan by section name; returns 0 when nothing matches, and the JUnit assertion throws
	 * when id is null.
	 */
	private int findPositionById(String id) {
		junit.framework.Assert.assertNotNull(id);
		for (int i = 0; i < laneIndex.sections.size(); i++) {
			if (laneIndex.sections.get(i).name.equals(id)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * "a/b" becomes "a/b/", and "a/b/" is returned unchanged.
	 */
	private String withTrailingSlash(String url) {
		return !url.endsWith("/") ? url + "/" : url;
	}

	private void initViews() {

		progressBar = (ProgressBarCircularIndetermininate) findViewById(R.id.downloadProgressBar);
		downloadButton = (ButtonFlat) findViewById(R.id.downloadButton);
		loadingView = findViewById(R.id.loadingView);

		// Same action as the download menu item.
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});

		// initUrls comes first in this sequence; the lookups after it only find views and
		// configure them.
		initUrls();
		setFullscreenFlags();
		setFullscreen();
		findRootLayout();
		findCoverImage();
		findHeaderLayout();
		setupListView();
		findTitleText();
		findStatusText();
		setupSearchView();
	}

	private void setFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Home always goes back; the other items act only once the index and the lane record are
	 * loaded. Every item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack();
		} else if (laneIndex != null && laneInfo != null) {
			if (item.getItemId() == R.id.lane_download_all) {
				downloadAll();
			} else if (item.getItemId() == R.id.lane_download) {
				startDownload();
			} else if (item.getItemId() == R.id.lane_delete) {
				deleteLane();
			} else if (item.getItemId() == R.id.lane_refresh) {
				refreshLane();
			} else if (item.getItemId() == R.id.lane_details) {
				showLaneDetails();
			} else if (item.getItemId() == R.id.lane_recently_read) {
				openRecent();
			}
		}
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		final MenuItem item = menu.findItem(R.id.lane_search);
		
		// The same SearchView is reused each time the menu is rebuilt, for example after
		// supportInvalidateOptionsMenu, and a view with a parent cannot be added again, so it is
		// detached first.
		if(searchView.getParent() != null) {
			((ViewGroup) searchView.getParent()).removeView(searchView);
		}
		
		androidx.core.view.MenuItemCompat.setActionView(item, searchView);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem downloadAll = menu.findItem(R.id.lane_download_all);
		// Re-evaluated on every menu invalidation, so isDownloadable may change between calls.
		if (isDownloadable()) {
			downloadAll.setVisible(true);
		} else {
			downloadAll.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering happens only on submit; typing changes nothing.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (laneIndex == null || laneIndex.sections == null
				|| laneIndex.sections.size() == 0) {
			return true;
		}
		if (query == null || query.trim().length() == 0) {
			// An empty or blank query restores the full section list.
			laneAdapter.setItems(laneIndex.sections);
			laneAdapter.notifyDataSetChanged();
		} else {
			// The filtered list is a new list and laneIndex.sections stays whole, which is why
			// onItemClicked maps positions back by name.
			ArrayList<ContentSection> filterArticles = filterLanes(query);
			laneAdapter.setItems(filterArticles);
			laneAdapter.notifyDataSetChanged();

		}

		return true;
	}

	private void findCoverImage() {
		coverImage = (ImageView) findViewById(R.id.coverImage);
	}

	private void startDownload() {
		// Status code -1 makes showError show the network unavailable message.
		if (!AppUtils.isNetworkAvailable(this)) {
			showError(new HttpResult(-1));
			return;
		}

		if (laneInfo == null || laneInfo.isbn == null || laneIndex == null) {
			return;
		}

		statusText.setText(getString(R.string.syncing) + "...");
		loadingView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		showLoading();

		// An existing download for this isbn is not restarted; a repeated tap only attaches a new
		// listener to the running one.
		LaneDownload lane = LaneDownloadManager.getInstance().getLane(laneInfo.isbn);
		// The manager runs one thread and fetches content through fetchLaneContent; only the
		// success path is forwarded to the manager.
		LaneDownloadManager.getInstance().setThreadCount(1);
		LaneDownloadManager.getInstance().setFetcher(new LaneDownloadManager.ManagerFetcher() {
			@Override
			public void fetch(final String laneId, final LaneDownloadManager.ManagerCallback callback) {
				fetchLaneContent(laneId, new StringCallback() {
					@Override
					public void onSuccess(String json) {
						callback.onSuccess(json);
					}
				});
			}
		});

		if (lane == null) {
			LaneDownloadManager.getInstance().startLane(this, laneInfo, laneIndex);
		}

		attachDownloadListener();
	}

	/**
	 * Does nothing when no download is registered for the isbn. Otherwise the list takes the
	 * download's scroll listener, and each callback sends its message through a new
	 * ProgressHandler bound to the main looper, so the UI is updated on the main thread whichever
	 * thread calls back.
	 */
	private void attachDownloadListener() {
		LaneDownload lane = LaneDownloadManager.getInstance().getLane(laneInfo.isbn);
		if (lane != null) {
			laneList.setOnScrollListener(lane.getScrollListener());
			statusText.setText(getString(R.string.syncing) + "... ");
			lane.addListener(new LaneDownload.SectionListener() {

				@Override
				public void onStart() {
					// A download start shows the info dialog.
					DialogUtils.showInfoDialog(LaneActivity.this);
				}

				@Override
				public void onFinish() {
					// This is how we notify UI thread of updates. Always!
					Message msg = new ProgressHandler().obtainMessage(ProgressHandler.MSG_DONE);
					msg.sendToTarget();
				}

				@Override
				public void onStateChanged(int state) {
					Logger.debug(TAG, "download " + String.valueOf(state));
				}

				@Override
				public void onProgress(float progress) {
					// This is how we notify UI thread of updates. Always!
					Message msg = new ProgressHandler().obtainMessage(ProgressHandler.MSG_PROGRESS,
							progress);
					msg.sendToTarget();
				}
			});
		}
	}

	/**
	 * MSG_PROGRESS carries a Float percentage. Below 100 it is turned into a count of sections:
	 * 25.0 with 8 sections gives (int)(0.25 * 8) = 2, shown as "2/8". At 100 or more the subtitle
	 * comes back, the button reads "more", the bar hides and onDownloadFinished gets
	 * remoteLaneUrl. MSG_FAILED and any other code go to the default handler.
	 */
	class ProgressHandler extends Handler {

		public static final int MSG_PROGRESS = 1;
		public static final int MSG_DONE = -1;
		public static final int MSG_FAILED = 2;

		public ProgressHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == MSG_PROGRESS) {
				float progress = (Float) message.obj;
				Logger.debug(TAG, " handleMessage at: " + progress);
				if (progress < 100) {
					// Needs laneIndex to be set; startDownload only attaches the listener after
					// checking it.
					int p = (int) ((progress / 100) * laneIndex.sections.size());
					String st = getString(R.string.syncing) + "... ";
					String s = st + p + "/" + laneIndex.sections.size();
					statusText.setText(s);
				} else {
					statusText.setText(laneInfo.subtitle);
					downloadButton.setText(getResources().getString(R.string.lane_more));
					progressBar.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					onDownloadFinished(remoteLaneUrl);
				}

			} else if (message.what == MSG_DONE) {
				if(!notified) {
					notified = true;
					DialogUtils.showLimitedMembershipDialog(LaneActivity.this);
				}
			} else {
				super.handleMessage(message);
			}
		}
	};

	/**
	 * The spacers are added as not selectable so they cannot be clicked; layoutHeader sets their
	 * widths later.
	 */
	private void setupListView() {
		laneList = (HListView) findViewById(R.id.laneList);
		headerSpacer = new View(this);
		laneList.addHeaderView(headerSpacer, null, false);
		footerSpacer = new View(this);
		laneList.addFooterView(footerSpacer, null, false);
		laneList.setOnTouchListener(new HListSwipeTouchListener(laneList));
	}

	private void findHeaderLayout() {
		headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
	}

	private void initUrls() {
		baseUrl = withTrailingSlash(getLocalBaseUrl());
		laneId = getLaneId();
		remoteLaneUrl = withTrailingSlash(getRemoteBaseUrl()) + laneId;
	}

	private void findRootLayout() {
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
	}

	private void findStatusText() {
		statusText = (TextView) findViewById(R.id.status_text);
	}

	private void findTitleText() {
		titleText = (TextView) findViewById(R.id.title_text);
	}

	/**
	 * A running download re-attaches its listener and shows the bar. Without one, the button label
	 * depends on whether the content store already holds the free part of the lane.
	 */
	private void updateDownloadState() {
		if (laneInfo == null || laneInfo.isbn == null) { return; }
		
		LaneDownload lane = LaneDownloadManager.getInstance().getLane(laneInfo.isbn);
		if(lane != null) {
			attachDownloadListener();
			loadingView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

		}else {
			progressBar.setVisibility(View.GONE);
			ContentStore store = new ContentStore(getApplicationContext());
			if (store.isFreeLaneDownloaded(laneInfo)) {
				downloadButton.setText(getResources().getString(R.string.lane_more));
			} else {
				downloadButton.setText(getResources().getString(R.string.lane_download));
			}
		}
		
	}

	private void setFullscreenFlags() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	private void setupSearchView() {
		// Needs the support action bar to exist; its themed context styles the view like the
		// toolbar.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(info);
		searchView.setOnQueryTextListener(this);
		searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Each time the field gains focus, another search screen view is reported.
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Analytics.trackScreen("Lane Search Screen");
				}
			}
		});
	}

	/**
	 * Each spacer is half of the width left after one lane card, which centres the first and last
	 * cards. For example, a root 1080 px wide and a card 600 px wide give 240 px spacers.
	 */
	private void layoutHeader() {
		int laneViewWidth = getResources().getDimensionPixelSize(R.dimen.lane_view_width);
		int headerWidth = (rootLayout.getWidth() - laneViewWidth) / 2;

		AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(headerWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		headerSpacer.setLayoutParams(params);
		footerSpacer.setLayoutParams(new AbsHListView.LayoutParams(headerWidth,
				ViewGroup.LayoutParams.MATCH_PARENT));

		int listTop = laneList.getTop();
		// Hides the header when it is taller than the list's top offset, where it would overlap
		// the cards.
		if (headerLayout.getHeight() > listTop) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
		}

		restoreScrollPosition();
	}

	/**
	 * A lane missing from the database is loaded remotely. A known lane gets permission 1 or 0
	 * from where its index came from and is then set up.
	 */
	private void loadLane() {

		if (baseUrl == null) {
			return;
		}
		
		if (laneId == null) {
			return;
		}

		laneInfo = DatabaseManager.getInstance().getLaneByIsbn(laneId);
		if (laneInfo == null) {
			fetchRemoteLane();
			return;
		}

		fetchRemoteIndex(baseUrl, new IndexCallback() {

			@Override
			public void onResult(boolean isRemote) {
				if (isRemote) {
					laneInfo.setPermissionAndEndTime(1, null);
				} else {
					laneInfo.setPermissionAndEndTime(0, null);
				}

				setupLane(laneInfo);
			}

		});
	}

	private void fetchRemoteLane() {

		// Both branches call fetchRemoteIndex first and use only its remote or local flag here.
		fetchRemoteIndex(baseUrl, new IndexCallback() {

			@Override
			public void onResult(boolean isRemote) {
				Logger.debug(TAG, "loading remote lane...");
				// A progress wheel is added to the root while the task runs and removed in
				// onPostExecute, on success and on failure alike.
				progressWheel = DialogUtils.createProgressWheel(getApplicationContext());
				RelativeLayout container = (RelativeLayout) findViewById(R.id.rootLayout);
				container.addView(progressWheel);

				statusText.setText(R.string.loading);

				new LaneIndexLoadTask(LaneActivity.this, baseUrl, isRemote, laneId, remoteLaneUrl) {
					@Override
					protected void onPostExecute(Lane info) {

						if (info == null) {
							titleText.setText(":(");
							statusText.setText(R.string.lane_load_failed);
						} else {
							// A new record takes laneId as its isbn; an existing record only takes
							// the freshly loaded path.
							if (laneInfo == null) {
								laneInfo = info;
								if (laneId != null) {
									laneInfo.isbn = laneId;
								}
							} else {
								laneInfo.path = info.path;
							}
							setupLane(laneInfo);
						}

						RelativeLayout container = (RelativeLayout) findViewById(R.id.rootLayout);
						container.removeView(progressWheel);
					};

					@Override
					protected void onProgressUpdate(Issue... values) {
						super.onProgressUpdate(values);
						// Keeping the index published here lets setupLane skip its remote fetch
						// branch even when index.json is not on disk.
						laneIndex = values[0];
					};
				}.start();
			}
		});

	}

	/**
	 * Expects lane.path to be the folder that holds index.json and the cover.
	 */
	private void setupLane(Lane lane) {
		Logger.debug(TAG, "Setup lane...");

		String path = lane.path;
		String laneName = "index.json";
		String laneFilePath = path + "/" + laneName;
		boolean exists = FileStreams.isFile(laneFilePath);
		// A missing index.json with no index loaded yet triggers a remote fetch, and setup runs
		// again once that fetch delivers the index.
		if (!exists && laneIndex == null) {
			Logger.debug(TAG, "File does not exist, fetching from remote...");
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				titleText.setText(":(");
				statusText.setText(R.string.no_internet);
				return;
			}

			fetchRemoteLane();
			return;
		}
		// Assigned only after the missing file check, so an early return leaves the previous
		// laneInfo in place.
		this.laneInfo = lane;
		
		if(laneIndex == null) {
			// An index already received from LaneIndexLoadTask takes precedence over the file.
			laneIndex = Issue.loadFromFile(laneFilePath);
		}

		Analytics.trackEvent("", "OPEN_HOME_LANE", laneInfo.title);
		
		updateDownloadState();

		if (laneId != null) {
			laneInfo.isbn = laneId;
		}

		loadingView.setVisibility(View.VISIBLE);

		titleText.setText(lane.title);

		// Only a local cover file is drawn, blurred, and it bypasses Picasso's memory cache.
		String coverPath = path + "/" + lane.cover;
		File coverFile = new File(coverPath);
		if (coverFile.isFile()) {
			com.squareup.picasso.Picasso.with(LaneActivity.this).load("file://" + coverPath).skipMemoryCache()
					.transform(new BlurTransformation(BLUR_RADIUS)).into(coverImage);
		}
		// The adapter starts with the full section list; search later swaps its items.
		laneAdapter = new ItemAdapter(this, laneInfo, laneIndex);
		laneList.setAdapter(laneAdapter);
		laneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position include header, substract 1
				onItemClicked(view, position - 1);
			}
		});

		restoreScrollPosition();

		new DownloadAssetsTask(laneInfo, laneIndex).startDownload();

		String laneIsbn = laneInfo.isbn;
		// LaneDownloadTask.tasks maps isbn to a running task. When one exists, its listeners are
		// rebound to this screen. Its progress is a section count rather than a percentage: 3 with
		// 8 sections shows "3/8", and 8 brings back the subtitle.
		if (laneIsbn != null && LaneDownloadTask.tasks.containsKey(laneIsbn)) {
			LaneDownloadTask t = LaneDownloadTask.tasks.get(laneInfo.isbn);
			String st = getString(R.string.syncing) + "... ";
			String status = st + t.getProgress() + "" + "/" + laneIndex.sections.size();
			statusText.setText(status);
			t.setProgressListener(new Callback<Integer>() {
				@Override
				public void onSuccess(Integer progress) {
					if (progress < laneIndex.sections.size()) {
						String st = getString(R.string.syncing) + "... ";
						String status = st + progress + "/" + laneIndex.sections.size();
						statusText.setText(status);
					} else {
						statusText.setText(laneInfo.subtitle);
					}
				}
			});
			t.setErrorListener(new LaneDownloadTask.ErrorCallback() {
				@Override
				public void onFailure() {
					DialogUtils.showInfoDialog(LaneActivity.this);
				}

				@Override
				public void onAbort() {
					DialogUtils.showLimitedMembershipDialog(LaneActivity.this);
				}
			});
		} else {
			statusText.setText(lane.subtitle);
		}

		// A pool of one thread runs the asset downloader against the local base URL.
		PriorityThreadPool assetQueue = new PriorityThreadPool(1, 1, 1, TimeUnit.SECONDS);
		assetQueue.submit(new ContentAssetDownloader(getApplicationContext(), baseUrl, false,
				laneInfo, laneIndex));

		updateLaneState(laneInfo);

		if (pendingElementId != null) {
			// A section index of -1 for an unknown id opens nothing.
			int section = laneIndex.indexOfSection(pendingElementId);
			pendingElementId = null;
			if (section >= 0) {
				openLane(section);
			}
		}

	}

	/**
	 * Fetches by getLaneId(), not laneInfo.isbn. A remote answer sets permission from its JSON,
	 * anything else sets 0, and the lane is saved in both cases.
	 */
	private void updateLaneState(final Lane initialLane) {
		fetchLaneFile(getLaneId(), new LaneDownloadCallback() {
			@Override
			public void onResult(boolean isRemote, String serverLane) {
				if (isRemote) {
					initialLane.setPermissionFromJson(serverLane);
				} else {
					initialLane.setPermissionAndEndTime(0, null);
				}

				DatabaseManager.getInstance().saveLane(initialLane);
			}
		});
	}

	private void onItemClicked(View sender, int position) {
		
		// A smaller adapter means a search filter is active, so the filtered position is mapped by
		// name: with sections 5 and 7 shown, position 1 becomes the index of section 7. The
		// position can be -1 when the name is missing.
		if(laneAdapter.getCount() < laneIndex.sections.size()) {
			ContentSection item = (ContentSection) laneAdapter.getItem(position);
			position = laneIndex.indexOfSection(item.name);
		}
		
		if (position < 0 || position >= laneIndex.sections.size()) {
			return;
		}
		ContentSection section = laneIndex.sections.get(position);
		// Sections open when the lane permission is positive or the section type is "public" in
		// any case; without permission and without a network, an alert is shown.
		if (laneInfo.refreshPermission() > 0
			|| section.type.equalsIgnoreCase("public")) {
			openLane(position);
		} else {
			if(!AppUtils.isNetworkAvailable(this)) {
				AppUtils.showAlertDialog(this);
				return;
				
			}
		}

		// Casting to int treats any offset under one pixel as zero; a card that has been moved is
		// put back to 0 after 200 ms.
		if ((int) com.nineoldandroids.view.ViewHelper.getTranslationY(sender) == 0) {
			return;
		}

		Handler globalHandler = new Handler();
		globalHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				com.nineoldandroids.view.ViewHelper.setTranslationY(sender, 0f);
			}
		}, 200);
	}

	/**
	 * Uses the capitalized extra keys "LaneInfo" and "LaneIndex", unlike openLane; request code
	 * 111 brings the chosen bookmark back to onActivityResult.
	 */
	private void openRecent() {

		if (laneInfo == null || laneIndex == null) {
			return;
		}

		Analytics.trackScreen("Recently Reading Screen");

		Intent intent = new Intent(LaneActivity.this, getRecentClass());
		intent.putExtra("LaneInfo", laneInfo);
		intent.putExtra("LaneIndex", laneIndex);
		startActivityForResult(intent, 111);
		overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
	}

	/**
	 * recentMap is whatever restoreScrollPosition last loaded, and it must be Serializable for the
	 * cast.
	 */
	private void openLane(final int position) {
		Intent intent = new Intent(LaneActivity.this, getPreviewClass());
		intent.putExtra("laneInfo", laneInfo);
		intent.putExtra("laneIndex", laneIndex);
		intent.putExtra("position", position);
		intent.putExtra("recentMap", (Serializable) recentMap);
		startActivityForResult(intent, 106);
		overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
	}

	private void refreshLane() {
		// With laneInfo already set, the reloaded result only updates the lane path before setup
		// runs again.
		fetchRemoteLane();
	}

	/**
	 * Code -1 is the no-network code used by startDownload; any other code is appended to the sync
	 * error text.
	 */
	private void showError(HttpResult result) {
		int code = result.statusCode;
		String msg = null;
		if (code == -1) {
			msg = getString(R.string.network_unavailable);
		} else {
			Log.i(TAG, "Error, APIResponse status code: " + result.statusCode);
			msg = getString(R.string.sync_error) + " Status code " + result.statusCode;
		}
		DialogUtils.showMessageDialog(this, "Network Error", msg, null);
	}

	/**
	 * A failed directory delete is only printed; the database record is still deleted and the
	 * screen closed.
	 */
	private void deleteLane() {

		File file = new File(laneInfo.path);
		if (file.isDirectory()) {
			try {
				FileUtils.deleteDirectory(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DatabaseManager.getInstance().deleteLane(laneInfo);
		goBack();
	}

	/**
	 * Positions are stored per isbn under getRecentMapKey(). A stored position 3 selects adapter
	 * position 4 because of the header spacer, with the card placed headerWidth from the left
	 * edge. A lane with no entry gets (0, "") and position 1, the first section. The map is saved
	 * back on every call.
	 */
	private void restoreScrollPosition() {
		if (laneInfo == null) {
			return;
		}
		int laneViewWidth = getResources().getDimensionPixelSize(R.dimen.lane_view_width);
		int headerWidth = (rootLayout.getWidth() - laneViewWidth) / 2;

		recentMap = BookmarkStore.loadNotes(getRecentMapKey());
		if (recentMap.containsKey(laneInfo.isbn)) {
			int selection = recentMap.get(laneInfo.isbn).getPosition() + 1;
			laneList.setSelectionFromLeft(selection, headerWidth);
		} else {
			recentMap.put(laneInfo.isbn, new ReadingPosition(0, ""));
			laneList.setSelectionFromLeft(1, headerWidth);
		}

		BookmarkStore.saveNotes(recentMap, getRecentMapKey());
	}

	/**
	 * View.setAlpha exists only from API 11, hence the runtime check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setCoverAlpha(float alpha) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			coverImage.setAlpha(alpha);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new configuration changes the root width, so the one-shot layout listener is
		// registered again to recompute the spacers.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * The query and the titles are stripped of accents and lower-cased in the default locale, and
	 * a title matches if it contains the trimmed query: " Café " matches "Le Cafe du Monde".
	 */
	private ArrayList<ContentSection> filterLanes(String query) {

		ArrayList<ContentSection> articles = new ArrayList<ContentSection>();
		query = AppUtils.stripAccents(query).toLowerCase().trim();
		for (ContentSection section : laneIndex.sections) {
			String title = AppUtils.stripAccents(section.title).toLowerCase();
			if (title.contains(query)) {
				articles.add(section);
			}
		}
		return articles;
	}

	/**
	 * Shares the lane title as the subject and a store link built from the isbn as the text; the
	 * chooser opens only if some activity can handle plain text.
	 */
	private void shareLane() {

		if (laneIndex == null || laneInfo == null) {
			return;
		}

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String base = "http://shop.example/store/view.php?i=";
		String download = base + laneInfo.isbn;
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, laneInfo.title);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, download);
		if (sharingIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}

	}

}
