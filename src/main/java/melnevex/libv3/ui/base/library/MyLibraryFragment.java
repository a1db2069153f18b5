/*
 * Shows the signed-in user's library shelf in one of two modes chosen at construction. RESTORE
 * lists stored items and keeps only those flagged as removed so they can be brought back; READING
 * keeps only items that are read or in progress. loadData and the other reload paths call
 * startLoad, which runs one shared background task: it reads the local database, optionally
 * collapses groups when sorting by title, groups items by type, and its callback hands the result
 * to setItems. Restoring through addChildren marks items, saves them and uploads them with
 * syncUnsyncedLibrary, and removing resets items after a confirmation; both paths reload the shelf
 * afterwards. The initialLoad flag is shared by the loader, startLoad and findViewByTag to keep
 * the first load quiet.
 */
package melnevex.libv3.ui.base.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.AppContext;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.DisplayUtils;
import melnevex.lib.LibraryListUtils;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionDetailInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ViewerController;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.library.LibraryFragment;
import melnevex.lib.ui.library.LibraryFragment.EditAction;
import melnevex.lib.ui.library.LibraryFragment.ViewMode;
import melnevex.lib.ui.library.MergeRule;
import melnevex.lib.ui.library.SortOrder;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.library.node.ListItemEvent.ShelfItemType;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.myshelf.EmptyLibrary;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.ResourceUtils;

/**
 * mode is set only by the two-argument constructor; the no-argument constructor leaves it unset,
 * and most methods branch on it.
 */
public class MyLibraryFragment extends LibraryShelfFragment {

	/**
	 * Returned by getScreenName in RESTORE mode.
	 */
	private final static String RESTORE_TAG = "restore-library";
	/**
	 * Returned by getScreenName in READING mode; trackScreen sends a hit only when it receives
	 * this value.
	 */
	private final static String LIBRARY_TAG = "library";
	/**
	 * Stays true until the first load callback finishes; while it is true, startLoad shows no
	 * loading state and findViewByTag returns no empty view.
	 */
	private boolean initialLoad = true;
	private String cacheTag = "CacheMyLibraryFragment";
	public enum LibraryMode {RESTORE, READING}
	public LibraryMode mode;

	public MyLibraryFragment() {
	}

	/**
	 * RESTORE is fixed to a plain list with no view toggle and no header; READING keeps the
	 * default layout but hides search.
	 */
	public MyLibraryFragment(final LibraryMode mode, Activity activity) {
		super(activity);
		this.mode = mode;
		if (mode.equals(LibraryMode.RESTORE)) {
			setShowToggle(false);
			setGridViewEnabled(false);
			setListViewEnabled(true);
			setShowHeader(false);
		} else if (mode.equals(LibraryMode.READING)) {
			setShowSearch(false);
		}
	}

	/**
	 * Leaves multi-select before reloading; called by the empty view's update button and after a
	 * sync request completes.
	 */
	private void resetAndReload2() {
		setMultiSelectActive(false);
		startLoad(true);
	}

	/**
	 * Builds the loader once and reuses it on every later call, so every startLoad runs the same
	 * task body and callback on its own single-thread executor.
	 */
	private common.concurrent.task.BackgroundTask getLoadTask() {
		if (secondaryLoader == null) {
			// create the load task
			secondaryLoader = new common.concurrent.task.BackgroundTask.Builder<>()
					.setTaskBody(new common.concurrent.task.BackgroundTask.TaskBody<Object>() {
						@Override
						public Object run() {
							// load from local storage
							clearAllLists();

							// libraryInfoCache keeps the unfiltered database result; setMergeRule
							// later rebuilds the shelf from it without going back to the database.
							libraryInfoCache = new ArrayList<UserLibraryInfo>(
									loadUserLibraries());

							if (mode == LibraryMode.READING) {

								// In READING mode a title sort collapses series into groups; for
								// example, with the sort option at getSortIndex keyed SORT_TITLE,
								// several issues of one series become a single group entry, while
								// any other key copies the cache as it is.
								if ((getSortOptions().get(getSortIndex()))
										.getKey().equalsIgnoreCase(
												SortOrder.SORT_TITLE.toString())) {
									libraryInfoBuffer = LibraryListUtils
											.collapseGroups(new ArrayList<UserLibraryInfo>(
													libraryInfoCache));
								} else {
									libraryInfoBuffer = new ArrayList<UserLibraryInfo>(
											libraryInfoCache);
								}
							} else if (mode == LibraryMode.RESTORE) {
								libraryInfoBuffer = new ArrayList<UserLibraryInfo>(libraryInfoCache);
							}
							// The task turns multi-select back on, so resetAndReload2's
							// setMultiSelectActive(false) lasts only until this load runs.
							setMultiSelectActive(true);
							updateShelfNames(libraryInfoCache);
							groupItemsByType(libraryInfoBuffer);
							return true;
						}
					})
					.setCallback(new common.concurrent.task.BackgroundTask.ResultCallback<Object>() {
						@Override
						public void onResult(Object result) {
							// Mirrors startLoad, which shows the loading state only after the
							// first load, so the state is cleared only in the same cases.
							if (!initialLoad)
								setLoading(false);
							initialLoad = false;
							// setItems is overridden below and picks its own list by mode and
							// collection, so allItems here acts only as the trigger.
							setItems(allItems);
						}
					}).build();
			secondaryLoader.setExecutor(Executors.newSingleThreadExecutor());
		}
		return secondaryLoader;
	}

	/**
	 * Opens the database for the current user's id text and passes the parental-control setting on
	 * each query; RESTORE queries with the first flag true, while READING queries with it false.
	 */
	private List<UserLibraryInfo> loadUserLibraries() {
		List<UserLibraryInfo> libraryItems = new ArrayList<UserLibraryInfo>();
		OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager
				.getInstance(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
		if (mode.equals(LibraryMode.RESTORE)) {
			libraryItems
					.addAll(manager.getAllUserLibraryInfoItems(true, AppPreferences.isParentalControlOn(getActivity())));
		} else if (mode.equals(LibraryMode.READING)) {

			List<UserLibraryInfo> originList = new ArrayList<UserLibraryInfo>();
			originList.addAll(manager.getAllUserLibraryInfoItems(false, AppPreferences.isParentalControlOn(getActivity())));
			for (UserLibraryInfo item : originList) {
				// An item is kept if it is marked read or if LibraryUtils reports it in progress
				// for the current user key; an item that is neither is dropped.
				if (item.isReaded() || LibraryUtils.getInstance2().isInProgress(item,
						UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey()))
					libraryItems.add(item);
			}
		} else {
			libraryItems
					.addAll(manager.getAllUserLibraryInfoItems(false, AppPreferences.isParentalControlOn(getActivity())));
		}
		return libraryItems;
	}

	/**
	 * The reload argument is not read here; every call runs the shared loader.
	 */
	private void startLoad(final boolean reload) {
		if (!initialLoad)
			setLoading(true);
		getLoadTask().execute();
	}

	/**
	 * Only READING mode calls this, through onStart; a tracker hit is sent only when the name
	 * equals LIBRARY_TAG.
	 */
	private void trackScreen(String screenName) {
		if (LIBRARY_TAG.equals(screenName)) {
			com.google.android.gms.analytics.Tracker tracker = ((AnalyticsApplication) getActivity().getApplication())
					.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
			tracker.setScreenName(getScreenName());
			tracker.send(((com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder) new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
					.setCustomDimension(13, "device")).build());
		}
	}

	/**
	 * Returns the sort weight stored under the app code plus "cache" and the user key, the same
	 * key setMergeRule writes.
	 */
	@Override
	public int getSelectedCount() {
		return AppPreferences.getLastSort(getActivity(),
				AppContext
						.getInstance().getAppCode() + "cache",
				UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey());
	}

	@Override
	protected String getScreenName() {
		if (mode.equals(LibraryMode.RESTORE)) {
			return RESTORE_TAG;
		} else if (mode.equals(LibraryMode.READING)) {
			return LIBRARY_TAG;
		}
		return null;
	}

	/**
	 * An unregistered session has no library to read, so the loading state is cleared and no load
	 * starts.
	 */
	@Override
	public void loadData() {
		if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
			setLoading(false);
			return;
		}
		startLoad(true);
	}

	@Override
	public void loadOfflineData() {

	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean isSelected(ListItemEvent event) {

		return false;
	}

	@Override
	public boolean hasItems() {
		return false;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isMultiSelect() {
		return true;
	}

	/**
	 * Reads group details for the given names from the database and then builds one list item per
	 * member issue under each group name. putAll merges, so groups from earlier calls whose names
	 * are not in groupNames stay in both maps.
	 */
	@Override
	protected void setGroupNames(List<String> groupNames) {
		OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager
				.getInstance(AppConfig.getInstance().getContext(),
						UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());

		groupInfoMap.putAll(manager.getGroupUserLibraryInfos(groupNames, AppPreferences.isParentalControlOn(getActivity()), true));
		for (UserLibraryGroupItemInfo info : groupInfoMap.values()) {
			List<ListItemEvent> items = new ArrayList<ListItemEvent>();
			for (UserLibraryInfo i : info.getUserLibraryInfos()) {
				items.add(toListItem(i));
			}
			groupItemsMap.put(info.getGroupName(), items);
		}
	}

	@Override
	public List<String> getTags() {
		return new ArrayList<String>();
	}

	/**
	 * Supplies the empty-shelf view. RESTORE inflates a layout that fills its parent. READING
	 * builds an EmptyLibrary whose shop button selects tab 0 and whose update button reloads; its
	 * restore button is hidden and left without an action.
	 */
	@Override
	public View findViewByTag(String tag) {
		if (initialLoad)
			return null;
		if (mode.equals(LibraryMode.RESTORE)) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View emptyViewAll = inflater.inflate(
					R.layout.m9,
					null);
			emptyViewAll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			return emptyViewAll;
		} else if (mode == LibraryMode.READING) {
			EmptyLibrary emptyLibrary = new EmptyLibrary(
					getActivity(), ContentType.BOOK.getIntValue(),
					new EmptyLibrary.ActionListener() {
						@Override
						public void onShopClick() {
							SettingManager.getInstance().getListener()
									.selectTab(0);
						}

						@Override
						public void onRestoreClick() {
						}

						@Override
						public void onUpdateClick() {
							resetAndReload2();
						}
					});
			emptyLibrary.setShopButtonText(getResources().getString(R.string.r8));
			emptyLibrary.setRestoreButtonVisibility(View.GONE);
			emptyLibrary.setDescriptionText(getResources().getString(R.string.Wj));
			return emptyLibrary;
		}
		return null;
	}

	/**
	 * Storage permission is requested first. If it is missing, the tap starts the request and
	 * nothing opens, so the user has to tap again after granting it. In READING mode audio items
	 * go through the download check and all other items open through onIssueItemClicked; RESTORE
	 * taps open nothing.
	 */
	@Override
	public void bindView(View view, int index, ListItem<ListItemEvent> item) {
		PermissionRequest permissionRequest = new PermissionRequest(getContext(),
				getString(R.string.au),
				PermissionRequest.STORAGE_PERMISSIONS);
		if (!permissionRequest.hasPermissions()) {
			permissionRequest.start();
			return;
		}
		ShelfItemType itemType = item.getEvent().getType();
		if (mode.equals(LibraryMode.READING)) {
			if (itemType == ShelfItemType.AUDIO) {
				openWithDownloadCheck(item, index);
			} else {
				onIssueItemClicked(view, item, index, completeListener);
			}
		}
	}

	/**
	 * In RESTORE mode, the current collection name is compared case-insensitively against each
	 * shelf label in turn, and the first match selects one of the per-type lists filled by
	 * groupItemsByType; for example, ALL_LABEL selects allItems. A name that matches no label
	 * leaves an empty list. READING always uses allItems.
	 */
	@Override
	public void setItems(final List<ListItemEvent> eventList) {
		
		List<ListItemEvent> currentEvent = new ArrayList<ListItemEvent>();
		if (mode == LibraryMode.RESTORE) {
			if (getCurrentCollection()
					.equalsIgnoreCase(LibraryShelfFragment.ownedShelfName)) {
				currentEvent = bookItems;
			} else if (getCurrentCollection().equalsIgnoreCase(
					LibraryShelfFragment.downloadedShelfName)) {
				currentEvent = magazineItems;
			} else if (getCurrentCollection().equalsIgnoreCase(
					LibraryShelfFragment.readingShelfName)) {
				currentEvent = newsPaperItems;
			} else if (getCurrentCollection().equalsIgnoreCase(
					LibraryShelfFragment.favoriteShelfName)) {
				currentEvent = audioItems;
			} else if (getCurrentCollection().equalsIgnoreCase(
					LibraryShelfFragment.subscribedShelfName)) {
				currentEvent = disneyItems;
			} else if (getCurrentCollection().equalsIgnoreCase(
					LibraryShelfFragment.writerShelfName)) {
				currentEvent = writerItems;
			} else if (getCurrentCollection().equalsIgnoreCase(
					LibraryFragment.EMPTY_LABEL)) {
				currentEvent = skillLaneItems;
			} else if (getCurrentCollection().equalsIgnoreCase(
					LibraryFragment.ALL_LABEL)) {
				currentEvent = allItems;
			}
		} else if (mode == LibraryMode.READING) {
			currentEvent = allItems;
		}
		// An empty list does not change the loading state.
		if (!currentEvent.isEmpty())
			setLoading(true);
		super.setItems(currentEvent);
	}

	/**
	 * Returns a drawable resource id for the item's badge, or -1 when no badge applies. A null
	 * event gets the default drawable. Audio uses the first drawable only when the item is unread
	 * and has no downloaded chapters; otherwise it uses the second. The chapter lookup parses the
	 * issue code as an int, so audio issue codes must be numeric.
	 */
	@Override
	public int getDepth(ListItemEvent item) {
		if (item == null) {
			return R.drawable.ao;
		} else {
			if (item.getItem() instanceof UserLibraryInfo) {
				UserLibraryInfo libraryInfo = (UserLibraryInfo) item.getItem();
				if (item.getType() == ShelfItemType.AUDIO) {
					// downloaded chapters are only looked up for unread items
					if (!libraryInfo.isReaded() && OfflineAudioHelper.sortChaptersByNumber(
							ObAudioChapterData.findDownloadedAll(Integer.parseInt(libraryInfo
									.getIssueCode()), getActivity())).size() <= 0) {
						return R.drawable.z8;
					} else {
						return R.drawable.B8;
					}
				} else if (item.getType() == ShelfItemType.SKILLLANE) {
					return R.drawable.lf;
				}
			}
		}
		return -1;
	}

	/**
	 * The issue date string is used as the icon URL; any item that is not a UserLibraryInfo, or
	 * has no issue date, gets an empty string.
	 */
	@Override
	public String getIconUrl(ListItemEvent item) {
		if (item.getItem() instanceof UserLibraryInfo) {
			UserLibraryInfo info = (UserLibraryInfo) item.getItem();
			if (info != null && info.getIssueDate() != null) {
				return info.getIssueDate();
			}
		}
		return "";
	}

	/**
	 * RESTORE copies shelfNames without duplicates, keeping the first order; for example, A, B, A
	 * becomes A, B. READING always returns only the all-shelf name.
	 */
	@Override
	public List<String> getSelectedTags() {
		List<String> selectedTags = new ArrayList<String>();
		if (mode.equals(LibraryMode.RESTORE)) {
			for (String tag : shelfNames) {
				if (!selectedTags.contains(tag)) {
					selectedTags.add(tag);
				}
			}

		} else if (mode.equals(LibraryMode.READING)) {
			if (!selectedTags.contains(LibraryShelfFragment.allShelfName)) {
				selectedTags.add(LibraryShelfFragment.allShelfName);
			}
		}
		return selectedTags;
	}

	/**
	 * Returns the secondary text shown for an item. In READING mode with a title sort, a groupable
	 * item at the top level shows an issue count instead of its author or name; one level deeper,
	 * members show their own name.
	 */
	@Override
	public String getTitle(ListItemEvent event) {
		if (mode == LibraryMode.READING) {
			String filterKey = (getSortOptions().get(getSortIndex()))
					.getKey();
			if (event.getType() == ShelfItemType.BOOK || event.getType() == ShelfItemType.DISNEY || event.getType() == ShelfItemType.AUDIO || event.getType() == ShelfItemType.WRITER) {
				if (filterKey.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && ((UserLibraryInfo) event.getItem()).canHaveGroup()) {
					if (getNavigationDepth() > 1) {
						return ((UserLibraryInfo) event.getItem()).getName();
					}
					// The group is found by series name for books, audio, Disney and writer items,
					// and by magazine code for magazines and newspapers.
					int total = 0;

					if (groupInfoMap != null && groupInfoMap.get(((UserLibraryInfo) event.getItem()).getBookSeriesName()) != null) {
						// Special shelves use the group's stored issue count. Other shelves count,
						// across every matching info and its collection details, each group member
						// whose issue code equals a detail's issue code. For example, if members X
						// and Y meet one detail for X, the total is 1.
						if (isSpecialShelf(getCurrentCollection())) {
							total = groupInfoMap.get(((UserLibraryInfo) event.getItem()).getBookSeriesName()).getIssuesCount();
						} else {
							for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
								for (CollectionDetailInfo info : matchingInfo.getCollectionDetailInfoList()) {
									for (UserLibraryInfo userInfo : groupInfoMap
											.get(((UserLibraryInfo) event.getItem()).getBookSeriesName()).getUserLibraryInfos()) {
										if (userInfo.getIssueCode().equals(info.getIssueCode()))
											total += 1;
									}
								}
							}
						}

						// A total of exactly 1 takes the singular string; every other total, 0
						// included, takes the plural one.
						String totalStr = total + " " + (

								total == 1 ? AppConfig.getInstance().getContext().getResources().getString(R.string.Zo)
										:
										AppConfig.getInstance().getContext().getResources().getString(R.string.ap)

						);
						return totalStr;
					}
				}
				// Used when grouping does not apply or no group entry exists.
				return ((UserLibraryInfo) event.getItem()).getAuthor();
			} else if (event.getType() == ShelfItemType.SKILLLANE) {
				return ((UserLibraryInfo) event.getItem()).getInstructor();
			} else if (event.getType() == ShelfItemType.MAGAZINE || event.getType() == ShelfItemType.NEWSPAPER) {
				if (filterKey.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && ((UserLibraryInfo) event.getItem()).canHaveGroup()) {
					if (getNavigationDepth() > 1) {
						return ((UserLibraryInfo) event.getItem()).getName();
					}

					int total = 0;

					if (groupInfoMap != null && groupInfoMap.get(((UserLibraryInfo) event.getItem()).getMagazineCode()) != null) {
						if (isSpecialShelf(getCurrentCollection())) {
							total = groupInfoMap.get(((UserLibraryInfo) event.getItem()).getMagazineCode()).getIssuesCount();
						} else {
							for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
								for (CollectionDetailInfo info : matchingInfo.getCollectionDetailInfoList()) {
									for (UserLibraryInfo userInfo : groupInfoMap
											.get(((UserLibraryInfo) event.getItem()).getMagazineCode()).getUserLibraryInfos()) {
										if (userInfo.getIssueCode().equals(info.getIssueCode()))
											total += 1;
									}
								}
							}
						}

						String totalStr = total + " " + (

								total == 1 ? AppConfig.getInstance().getContext().getResources().getString(R.string.Zo)
										:
										AppConfig.getInstance().getContext().getResources().getString(R.string.ap)

						);
						return totalStr;
					}
				}
				return ((UserLibraryInfo) event.getItem()).getName();
			}
			return "";
		} else if (mode == LibraryMode.RESTORE) {
			if (event.getType() == ShelfItemType.MAGAZINE || event.getType() == ShelfItemType.NEWSPAPER) {
				return ((UserLibraryInfo) event.getItem()).getName();
			} else if (event.getType() == ShelfItemType.SKILLLANE) {
				return ((UserLibraryInfo) event.getItem()).getInstructor();
			} else {
				return ((UserLibraryInfo) event.getItem()).getAuthor();
			}
		}
		return "";
	}

	/**
	 * Opens the tapped item through a link built from its content type. Audio is handed straight
	 * to DeepLinkHandler with a path ending in the audio book id and returns early. Writer items
	 * get a type but no shop menu, so they stop at the check below, as do NONE items.
	 */
	@Override
	public void addNodeAt(int index, ListItem<ListItemEvent> listItem) {
		ShelfItemType itemType = listItem.getEvent().getType();
		UserLibraryInfo item = (UserLibraryInfo) listItem.getEvent().getItem();
		int type = ContentType.NONE.getIntValue();
		String shopMenu = "";
		if (itemType == ShelfItemType.BOOK) {
			type = ContentType.BOOK.getIntValue();
			shopMenu = getString(R.string.Rg);
		} else if (itemType == ShelfItemType.MAGAZINE) {
			type = ContentType.MAGAZINE.getIntValue();
			shopMenu = getString(R.string.Ap);
		} else if (itemType == ShelfItemType.NEWSPAPER) {
			type = ContentType.NEWSPAPER.getIntValue();
			shopMenu = getString(R.string.Ap);
		} else if (itemType == ShelfItemType.WRITER) {
			type = ContentType.WRITER.getIntValue();
		} else if (itemType == ShelfItemType.DISNEY) {
			type = ContentType.DISNEYBOOK.getIntValue();
			shopMenu = AppConfig.getInstance().getContext().getResources().getString(R.string.Dj);
		} else if (itemType == ShelfItemType.SKILLLANE) {
			type = ContentType.SKILLLANE.getIntValue();
			shopMenu = AppConfig.getInstance().getContext().getResources().getString(R.string.Vi);
		} else if (itemType == ShelfItemType.AUDIO) {
			type = ContentType.AUDIO.getIntValue();
			AudioBookInfo2 mAudioBookInfo = new AudioBookInfo2();
			String uri = "/app/" + StorageHelper.folderName + "/audio/" + item.getAudioBookID();
			mAudioBookInfo.setLinkUrl(uri);
			new DeepLinkHandler(getActivity(), getSpiceManager()).playAudioItem(mAudioBookInfo, AppConfig.getInstance().getContext().getResources().getString(R.string.t4) + "/" + item.getDisplayTitleReader());
			return;
		}

		if (type == ContentType.NONE.getIntValue() || shopMenu.isEmpty()) {
			return;
		}
		WidgetInfo widget = new WidgetInfo();

		String deeplink = StorageHelper.appId + "://shop/" + shopMenu + "/issue?id=" + item.getIssueCode();
		widget.setLinkUrl(deeplink);

		widget.setIsMatureContent(item.isMatureContent());

		new ContentActionHandler(this, getSpiceManager(), type).onOpenWidget(widget, AppConfig.getInstance().getContext().getResources().getString(R.string.t4));
	}

	@Override
	public void onAction(EditAction editAction, String itemType,
			String affectedTo) {
	}

	/**
	 * The literal "Restore" matches the shelf name addChildren checks, so the restore action in
	 * RESTORE mode and the remove action in READING mode both end up there.
	 */
	@Override
	public List<String> getHiddenTags() {
		List<String> tags = new ArrayList<String>();
		if (mode.equals(LibraryMode.RESTORE)) {
			tags.add("Restore");
		} else if (mode.equals(LibraryMode.READING)) {
			tags.add(LibraryFragment.REMOVE_LABEL);
		}
		return tags;
	}

	/**
	 * In RESTORE mode a UserLibraryInfo item is shown only if it is flagged removed; other item
	 * types and READING mode always match.
	 */
	@Override
	public boolean matchesQuery(ListItemEvent item, String shelf) {
		if (mode.equals(LibraryMode.RESTORE)) {
			if (item.getItem() instanceof UserLibraryInfo) {
				return ((UserLibraryInfo) item.getItem()).isRemove();
			}
		} else if (mode.equals(LibraryMode.READING)) {
		}

		return true;
	}

	/**
	 * Only typed items other than NONE expand, and only in SINGLE or RESTORE view mode.
	 */
	@Override
	public boolean isExpanded(ListItemEvent item) {
		return (item != null && item.getType() != null
				&& item.getType() != ShelfItemType.NONE && (getViewMode() == ViewMode.SINGLE || getViewMode() == ViewMode.RESTORE));
	}

	@Override
	public boolean canDrag(ListItemEvent item) {
		return item.getType() == ShelfItemType.SKILLLANE;
	}

	/**
	 * Saves the chosen sort weight under the same key getSelectedCount reads, then regroups
	 * libraryInfoCache on the calling thread without reading the database. Only a title sort in
	 * READING mode collapses groups; RESTORE always copies the cache as it is.
	 */
	@Override
	public void setMergeRule(MergeRule<ListItem<ListItemEvent>> mergeRule) {
		AppPreferences.setSortValue(getActivity(), AppContext
				.getInstance().getAppCode() + "cache",
				UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey(),
				mergeRule.getWeight());
		if (mode == LibraryMode.RESTORE) {
			clearListsKeepMeta();
			libraryInfoBuffer = new ArrayList<UserLibraryInfo>(libraryInfoCache);
			groupItemsByType(libraryInfoBuffer);
			setItems(allItems);
		} else if (mode == LibraryMode.READING) {
			if (mergeRule.getKey().equalsIgnoreCase(
					SortOrder.SORT_TITLE.toString())) {
				clearListsKeepMeta();
				libraryInfoBuffer = LibraryListUtils
						.collapseGroups(new ArrayList<UserLibraryInfo>(
								libraryInfoCache));
				groupItemsByType(libraryInfoBuffer);
				setItems(allItems);
			} else {
				clearListsKeepMeta();
				libraryInfoBuffer = new ArrayList<UserLibraryInfo>(libraryInfoCache);
				groupItemsByType(libraryInfoBuffer);
				setItems(allItems);
			}
		}
	}

	/**
	 * Runs the action for the shelf the selected items were dropped on. It returns false for an
	 * empty selection or an unknown shelf, and true for the restore and remove shelves.
	 */
	@Override
	public boolean addChildren(String shelf,
			List<ListItem<ListItemEvent>> items) {
		if (items.size() == 0)
			return false;

		if (shelf.equals("Restore")) {
			// One timestamp is taken for the whole batch so all restored items carry the same
			// value.
			String now = DateUtils2.getCurrentTimestamp();
			final List<UserLibraryInfo> itemsToSync = new ArrayList<UserLibraryInfo>();
			for (ListItem<ListItemEvent> item : items) {
				if (item.getEvent().getItem() instanceof UserLibraryInfo) {
					UserLibraryInfo userInfo = (UserLibraryInfo) item.getEvent()
							.getItem();
					String magazineName = userInfo.getMagazineName();
					String magazineID = userInfo.getMagazineCode();
					String issueID = userInfo.getIssueCode();
					String itemName = "";
					String itemType = "";

					if (item.getEvent().getType() == ShelfItemType.BOOK) {
						itemName = userInfo.getMagazineName();
						itemType = "Book";
					} else if (item.getEvent().getType() == ShelfItemType.MAGAZINE) {
						itemName = userInfo.getName();
						itemType = "Magazine";
					} else if (item.getEvent().getType() == ShelfItemType.AUDIO) {
						itemName = userInfo.getMagazineName();
						itemType = "Audio";
					} else if (item.getEvent().getType() == ShelfItemType.NEWSPAPER) {
						itemName = userInfo.getName();
						itemType = "Newspaper";
					} else if (item.getEvent().getType() == ShelfItemType.DISNEY) {
						itemName = userInfo.getMagazineName();
						itemType = "Disney";
					} else if (item.getEvent().getType() == ShelfItemType.SKILLLANE) {
						itemName = userInfo.getMagazineName();
						itemType = "Skilllane";
					}

					// Every restored item is logged before it is changed, including types outside
					// the list above, which keep empty name and type strings.
					getContextTracker().logSubscription(magazineName, itemName, magazineID, itemType, issueID);

					itemsToSync.add(userInfo);

					// Each item is flagged for upload, cleared of its removed flag, given a fixed
					// recent-read date and saved before the sync runs; syncUnsyncedLibrary reads
					// its list back from the database, not from itemsToSync.
					userInfo.setTimestamp(now);
					userInfo.setMustUpdateToServer(true);
					userInfo.setRemove(false);
					userInfo.setRecentReadDate("2010-03-01T00:00:00Z");
					userInfo.saveToDatabase(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
				}
			}
			// The viewer is closed and selection disabled while the upload runs;
			// syncUnsyncedLibrary turns selection back on if it finds nothing to send.
			if (itemsToSync.size() > 0) {
				setLoading(true);
				setSelectable(false);
				// Close viewer when sync to restore
				ViewerController.getInstance().closeViewer();

				syncUnsyncedLibrary();
			}
			return true;
		} else {
			// The reset happens only in the confirm callback, so this returns true before the user
			// answers.
			if (shelf.equals(LibraryFragment.REMOVE_LABEL)) {

				DialogHelper
						.showTwoButtonDialog(
								getActivity(),
								true,
								getString(R.string.bj),
								getString(R.string.We),
								getString(R.string.F1),
								getString(R.string.B0),
								true,
								true,
								new DialogHelper.OnConfirmListener() {
									@Override
									public void onConfirmClick() {
										// Each item is reset to not removed, not complete and not
										// pending upload, with a fixed recent-read date, saved
										// locally, and passed to openAllFormats with false and
										// NONE.
										List<UserLibraryInfo> removedlist = new ArrayList<UserLibraryInfo>();
										for (ListItem<ListItemEvent> i : items) {
											if (i.getEvent().getItem() instanceof UserLibraryInfo) {
												UserLibraryInfo info = (UserLibraryInfo) i
														.getEvent().getItem();
												removedlist.add(info);
												info.setMustUpdateToServer(false);
												info.setRecentReadDate("2010-03-01T00:00:00Z");
												info.setComplete(false);
												info.setRemove(false);
												info.saveToDatabase(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());

												openAllFormats(info, false, ContentFormat2.NONE);

												// Audio items also get the same recent-read date on
												// their audio user record; if no record can be found
												// or created, the rest of that item's work is
												// skipped.
												if (info.getItemType().equals("Audio")) {
													// We also want to update the Audio data
													ObAudioUserData audioData = ObAudioUserData.findOrCreate(
															UserSessionManager.getInstance().getUserSession().getAccount()
																	.getToken().getUserId(), info.toAudioRetrieveLibraryInfo(),
															getActivity());

													if (audioData == null)
														continue;
													audioData.setRecentReadDate("2010-03-01T00:00:00Z");
													audioData.save(getActivity());
												}
											}
										}

										// Usage items for all reset entries are saved in one call,
										// then the viewer is closed and the shelf reloads from the
										// database.
										if (removedlist.size() > 0) {
											final List storageItems = new ArrayList<>();
											for (UserLibraryInfo item : removedlist) {
												storageItems.addAll(item
														.toUsageStorageItem(getActivity()));
												setSelectable(false);
											}
											LibraryStorageManager.saveUsageItems(storageItems,
													false);
											setLoading(true);
											setSelectable(true);
											// Close viewer when sync to remove
											ViewerController.getInstance()
													.closeViewer();
											startLoad(true);
										}
									}
								}, new DialogHelper.OnPositiveListener() {
									@Override
									public void onConfirm() {

									}
								});
				return true;
			}
			return false;
		}
	}

	/**
	 * A false flag also leaves multi-select before reloading; both values then run the same load.
	 */
	public void refreshWithFlag(boolean refresh) {
		if (!refresh)
			setMultiSelectActive(false);
		startLoad(refresh);
	}

	@Override
	public void reloadData(boolean restricted) {
		refreshWithFlag(restricted);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Refreshes the displayed list on every resume without reloading from the database.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * Every start turns on restore mode and reloads the data. READING sets the reading-shelf flag,
	 * which onStop clears, and each mode sends its screen view through a different tracker path.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setRestoreMode(true);
		loadData();
		if (mode == LibraryMode.RESTORE) {
			setViewMode(ViewMode.RESTORE);
		}

		if (mode == LibraryMode.READING) {
			FragmentTabs.setReadingShelfVisible(true);
		}
		getContextTracker().logScreenView("Screen - My Shelf Reading");
		if (mode.equals(LibraryMode.RESTORE)) {
			sendScreenToTracker();
		} else if (mode.equals(LibraryMode.READING)) {
			trackScreen(getScreenName());
		}
	}

	@Override
	public void onStop() {
		// Cleared before super.onStop so the flag is already off when the base class stops.
		if (mode == LibraryMode.READING) {
			FragmentTabs.setReadingShelfVisible(false);
		}
		super.onStop();
	}

	/**
	 * Uploads every stored item returned by the unsynced query. It returns false, and re-enables
	 * selection, when there is nothing to send; otherwise it returns true once the request is
	 * queued. Each entry carries the issue code, the removed flag, the timestamp and the item
	 * type.
	 */
	private boolean syncUnsyncedLibrary() {
		loadingDialog = new AutoDismissDialog(getActivity());
		List<SyncLibraryRequestIncludeAudioInfo> infoList = new ArrayList<SyncLibraryRequestIncludeAudioInfo>();
		List<UserLibraryInfo> libraryItems = OrmUserLibraryDatabaseManager
				.getInstance(getActivity(),
						UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()).getAllUnsyncUserLibraryInfos();

		final List<UserLibraryInfo> unsynced = new ArrayList<UserLibraryInfo>();
		unsynced.addAll(libraryItems);

		if (unsynced.size() == 0) {
			setSelectable(true);
			return false;
		}

		StringBuilder sb = new StringBuilder();
		for (UserLibraryInfo i : unsynced) {
			// Issue codes are joined into one debug log entry before the request is sent.
			sb.append(i.getIssueCode()).append("\n\t");
			infoList.add(new SyncLibraryRequestIncludeAudioInfo(i
					.getIssueCode(), i.isRemove() ? true : false, i
					.getTimeStamp(), i.getItemType()));
		}

		app.util.Logger.debug("MyShelfTab.Sync", sb.toString());

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager
				.getInstance().getUserClient().getLibraryApi()
				.requestSyncLibrary(AppContext
								.getInstance().getAppCode(),
						UserSessionManager.getInstance().getUserSession()
								.getAccount().getToken().getUserId(), infoList);

		loadingDialog.show(false, ResourceUtils.getString(getActivity(),
				R.string.j4));

		getSpiceManager()
				.execute(request,
						new RequestListener<ValueBooleanCore>() {

							@Override
							public void onRequestSuccess(
									ValueBooleanCore core) {
								loadingDialog.dismissDialog();
								// Only a true server value clears the upload flag and records the
								// first-sync time; a false value leaves the items pending. Either
								// way the shelf reloads, and RESTORE mode also asks the settings
								// listener to refresh all.
								if (core.getData().getValue()) {
									for (UserLibraryInfo i : unsynced) {
										i.setMustUpdateToServer(false);
										i.saveToDatabase(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
									}
									PreferenceHelper
											.getUserPreferences(getActivity(),
													UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey())
											.edit()
											.putString(
													"key_userlibrary_was_initsync",
													DisplayUtils
															.getCurrentDateTime())
											.apply();
								}
								resetAndReload2();
								if (mode == MyLibraryFragment.LibraryMode.RESTORE) {
									SettingManager.getInstance()
											.getListener()
											.refreshAll();
								}
							}

							@Override
							public void onRequestFailure(
									SpiceException spiceException) {
								// On failure every item stays flagged for upload, the cause is
								// shown as a toast when one exists, and the shelf reloads.
								for (UserLibraryInfo i : unsynced) {
									i.setMustUpdateToServer(true);
									i.saveToDatabase(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
								}
								loadingDialog.dismissDialog();
								if (spiceException != null
										&& spiceException.getCause() != null
										&& spiceException.getCause()
												.toString() != null) {
									DialogUtils
											.showToast(getActivity(), spiceException.getCause().toString(),
													Toast.LENGTH_LONG);
								}
								startLoad(true);
								if (mode == MyLibraryFragment.LibraryMode.RESTORE) {
									SettingManager.getInstance()
											.getListener()
											.refreshAll();
								}
							}
						});

		return true;
	}
}
