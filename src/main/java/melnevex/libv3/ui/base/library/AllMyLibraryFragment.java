/*
 * Shows the signed-in user's library as shelves and keeps both the library and the user's custom
 * shelves in step with the server. loadOfflineData is the entry point. When online and some
 * library rows are unsynced, it posts them and reloads when the reply arrives. Otherwise it starts
 * a LibrarySync refresh, whose restoreCallback enters restore mode and calls loadData. loadData
 * runs loadTask on a single-thread executor to fill the cache, buffer and per-type lists, and
 * loadCallback then hands allItems to setItems, which picks the list for the current shelf. Custom
 * shelves are UserMatchingLibraryInfo rows carrying pending statuses: edit actions write those
 * rows, syncMatchingShelves pushes them, and each server reply replaces them. spiceManager7 is
 * started in onStart and stopped in onStop.
 */
package melnevex.libv3.ui.base.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.DisplayUtils;
import melnevex.lib.LibraryListUtils;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.ViewerController;
import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionDetailInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryListInfos;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.library.LibraryFragment;
import melnevex.lib.ui.library.MergeRule;
import melnevex.lib.ui.library.SortOrder;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.custom.SnackbarHelper;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.myshelf.EmptyLibrary;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.LibraryContentLoader;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.SettingsHolder;

/**
 * Declares none of the shared state it uses and reads and writes it directly. This includes
 * allItems, the per-type item lists, groupInfoMap, groupItemsMap, libraryInfoCache,
 * libraryInfoBuffer, shelfNames, the built-in shelf name fields, isLoadingMore, isNeedRefresh,
 * loadingDialog and secondaryLoader.
 */
public class AllMyLibraryFragment extends LibraryShelfFragment {
    private static final String LOG_TAG = "AllMyLibraryFragment";
    /**
     * Collects the DELETE requests built by deleteLibraryItem through addRequest. Nothing in this
     * class assigns it, so it must be set before deleteLibraryItem runs.
     */
    SettingsHolder<Boolean> syncState;
    /**
     * Set by startLoading and dismissed by restoreCallback. It stays null, or keeps an older
     * snackbar, when building a new one fails.
     */
    private Snackbar loadingSnackbar;
    /**
     * A request manager separate from getSpiceManager(). It is started in onStart and stopped in
     * onStop, and between those calls LibrarySync uses it, as does the expired-course detail
     * request in bindView.
     */
    ServiceObserveManager spiceManager7 = new ServiceObserveManager();

    /**
     * Built once per fragment instance as a screen-view hit with custom dimension 13 set to
     * "cloud". sendScreenTracking sends this same map on every call.
     */
    private Map<String, String> trackingParams = ((com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder) new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
            .setCustomDimension(13, "cloud"))
            .build();

    /**
     * Receives the end of LibrarySync.refreshLibrary started by startLoading. It turns on restore
     * mode before loadData, so loadCallback sees restore mode and can show the empty view. The
     * Boolean result is not read, so these steps run whatever its value.
     */
    private common.concurrent.task.BackgroundTask.ResultCallback<Boolean> restoreCallback = new common.concurrent.task.BackgroundTask.ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            isNeedRefresh = false;
            setRestoreMode(true);
            setLoading(false);
            loadData();
            // The null check covers the case where startLoading never got a snackbar because
            // building it threw or returned null.
            if (loadingSnackbar != null) loadingSnackbar.dismiss();
        }
    };

    @Override
    protected String getScreenName() {
        return "library";
    }

    public AllMyLibraryFragment() {
    }

    public AllMyLibraryFragment(Activity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        return 48;
    }

    /**
     * Shows the expired-content dialog for a library item. Its positive button sends the item
     * through addNodeAt, which opens the item's shop or content page rather than inserting
     * anything. Items whose data is not a UserLibraryInfo get no dialog.
     */
    private void showDeleteConfirmDialog(ListItem<ListItemEvent> item) {
        if (item.getValue().getData() instanceof UserLibraryInfo) {
            final UserLibraryInfo info = (UserLibraryInfo) item.getValue().getData();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(ResourceIds.StringIds.content_expired_title));
            // The message is the item name in double quotes, then a newline, then the localized
            // expired text.
            builder.setMessage("\"" + info.getName() + "\" \n" + getString(ResourceIds.StringIds.content_expired_message));
            builder.setPositiveButton(getString(ResourceIds.StringIds.buy_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is ignored by this class's addNodeAt. The call only routes the item
                    // to its shop page, or straight into course or audio playback.
                    addNodeAt(0, item);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Used as the shop action of every empty-shelf view built in findViewByTag. It shows an alert
     * through SettingManager's listener.
     */
    private void showRestoreHint() {
        SettingManager.getInstance().getListener().showAlert(getContext().getString(ResourceIds.StringIds.restore_hint_title),
                getActivity().getResources().getString(ResourceIds.StringIds.restore_hint_message));
    }

    @Override
    public boolean canDrag(ListItemEvent item) {
        return item.getItemType() == ListItemEvent.ShelfItemType.SKILLLANE;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public boolean isSelected(ListItemEvent item) {
        return true;
    }

    @Override
    public void reloadData(boolean isRestricted) {
        applyConnectionState(isRestricted);
    }

    /**
     * Despite being reached from reloadData, false here means a full reload. It starts the
     * service manager if needed, leaves restore mode and reloads. True only refreshes from the
     * database with selection disabled.
     */
    public void applyConnectionState(boolean isRestricted) {
        if (!isRestricted) {
            // The false branch sends requests through getSpiceManager(), so it is started here
            // with the application context if it is not already running.
            if (!getSpiceManager().isStarted()) {
                getSpiceManager().start(AppConfig.getInstance().getContext());
            }
            setRestoreMode(false);
            loadOfflineData();
        } else {
            setMultiSelectActive(false);
            loadData();
        }
    }

    /**
     * Defaults to true when the key was never written, so the restore introduction shows until
     * setIntroduceRestoreShown(false) stores false. The value lives in the activity's own private
     * preferences, not in per-user preferences.
     */
    private boolean shouldShowIntroduceRestore() {
        return getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(introduceRestoreKey, true);
    }

    /**
     * Returns without doing anything while in restore mode. reloadLibrary and
     * applyConnectionState(false) leave restore mode first, so their loadOfflineData calls do
     * reach the refresh here.
     */
    private void startLoading() {
        if (isRestoreMode()) return;
        try {
            // Any exception while building or showing the snackbar is printed and swallowed. The
            // loading flag and the library refresh below still go ahead.
            loadingSnackbar = SnackbarHelper.makeSnackbar(rootView, getString(ResourceIds.StringIds.library_loading));
            if (loadingSnackbar != null) loadingSnackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLoading(true);
        // Runs asynchronously and reports to restoreCallback, which leaves the loading state and
        // reloads the list from the database.
        LibrarySync.refreshLibrary(AppConfig.getInstance().getContext(), restoreCallback);
        // the library's sync also (re)schedules AutoDownloadService's check for new issues
        LibrarySync.sendAutoDownloadAction(AppConfig.getInstance().getContext(), AutoDownloadService.IntentExtra.DO_AUTODOWNLOAD_CHECKER);
    }

    /**
     * The parameter is not read; the screen name always comes from getScreenName(). The cast
     * requires the activity's Application to be an AnalyticsApplication, otherwise it throws
     * ClassCastException.
     */
    private void sendScreenTracking(String name) {
        Tracker appTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        appTracker.setScreenName(getScreenName());

        // Send a screen view.
        appTracker.send(trackingParams);
    }

    /**
     * The preference key read by shouldShowIntroduceRestore and written by
     * setIntroduceRestoreShown, both in the activity's private preferences.
     */
    private final String introduceRestoreKey = "isShowIntroduceRestore";

    /**
     * apply() writes asynchronously, so an immediate read through the same SharedPreferences
     * object already sees the new value.
     */
    private void setIntroduceRestoreShown(boolean shown) {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(introduceRestoreKey, shown);
        editor.apply();
    }

    /**
     * Returns true at the first item whose data is a UserLibraryInfo flagged isALaCarte. Items
     * with other data are skipped, and an empty list gives false. addChildren passes the result to
     * RemoveItemsConfirm.
     */
    private boolean containsALaCarte(List<ListItem<ListItemEvent>> items) {
        for (Iterator<ListItem<ListItemEvent>> iterator = items.iterator(); iterator.hasNext(); ) {
            ListItem<ListItemEvent> item = iterator.next();
            ListItemEvent event = item.getValue();
            if (event.getData() instanceof UserLibraryInfo) {
                if (((UserLibraryInfo) event.getData()).isALaCarte()) return true;
            }
        }
        return false;
    }

    /**
     * Builds an authenticated DELETE library-action request from the issue code, the content
     * type's int value and the app's alternate key. The request goes to syncState rather than
     * being executed here. With removeLocal, the local row is also removed for the current user
     * id.
     */
    final void deleteLibraryItem(UserLibraryInfo item, boolean removeLocal) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Boolean> request = UserSessionManager.getInstance().getUserSession().getState().getAuthApi2().requestLibraryAction(org.springframework.http.HttpMethod.DELETE, item.getIssueCode(), item.getContentType().getIntValue(), AppConfig.getInstance().getAlternateKey());
        syncState.addRequest(request);
        if (removeLocal)
            LibrarySync.removeUserLibraryInfo(getContext(), item, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
    }

    /**
     * Runs at the end of onAction. After deleteMatchingInfos, if the current collection no longer
     * passes isShelfMatched, it switches to the first selected tag, which is the first entry of
     * shelfNames when that list is not empty. getSelectedTags must return at least one name, or
     * get(0) throws.
     */
    private void refreshShelfSelection() {
        deleteMatchingInfos();
        if (!isShelfMatched(getCurrentCollection())) {
            setCollection(getSelectedTags().get(0));
        }
    }

    /**
     * Drops the usage-storage entries of the given items, then resets the list. It disables
     * selection, closes the viewer, leaves any nested shelf, reloads from the database and pushes
     * unsynced rows. An empty list skips all of that, but still forces SINGLE view mode and may
     * show the restore introduction.
     */
    final void restoreLibraryItems(List<UserLibraryInfo> items, boolean showRestoreMessage) {

        if (items.size() > 0) {
            // A raw list, because it only gathers whatever toUsageStorageItem returns for each
            // item before one bulk delete.
            List usageItems = new ArrayList<>();
            for (UserLibraryInfo info : items) {
                usageItems.addAll(info.toUsageStorageItem(getActivity()));
            }
            LibraryStorageManager.deleteUsageItems(usageItems, false);
            setSelectable(false);
            ViewerController.getInstance().closeViewer();
            notifyAdapterChanged();
            // A navigation depth above 1 means a nested shelf is open. It is popped so loadData
            // refills the top level.
            if (getNavigationDepth() > 1) {
                popSubShelf();
            }
            loadData();
            // If a library sync is already in flight (isLoadingMore), this returns false without
            // sending anything.
            syncUnsyncedLibrary();
        }
        setViewMode(LibraryFragment.ViewMode.SINGLE);
        // The dialog needs both the stored flag still true and a caller asking for it.
        // restoreLibraryItems(items, false) never shows it.
        if (shouldShowIntroduceRestore() && showRestoreMessage) {
            // The new Handler is bound to the calling thread's looper. Posting shows the dialog
            // after the list updates above have been processed.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showCheckboxDialog(getActivity(), false, getString(ResourceIds.StringIds.introduce_restore_title), getString(ResourceIds.StringIds.introduce_restore_message), getString(ResourceIds.StringIds.introduce_restore_positive),
                            getString(ResourceIds.StringIds.introduce_restore_negative),
                            new DialogHelper.OnCheckedListener() {
                                @Override
                                public void onChecked(boolean checked) {
                                    // Ticking the checkbox stops future introductions. The
                                    // restore-purchases detail opens whether or not the box was
                                    // ticked.
                                    if (checked) setIntroduceRestoreShown(false);
                                    SettingManager.getInstance().getListener().openDetail(getResources().getString(ResourceIds.StringIds.restore_purchases), null);
                                }
                            }, new DialogHelper.OnCheckedConfirmListener() {
                                @Override
                                public void onCheckedConfirm(boolean confirmed) {
                                    // The confirm path only records that the introduction should
                                    // not show again. It opens nothing.
                                    if (confirmed) {
                                        setIntroduceRestoreShown(false);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Does not insert into the list; the index is ignored. Course and audio items are opened
     * directly. BOOK, MAGAZINE, NEWSPAPER and DISNEYBOOK items open their shop issue page. For
     * example, a BOOK with issue code X opens "<appId>://shop/<book path>/issue?id=X".
     */
    @Override
    public void addNodeAt(int index, ListItem<ListItemEvent> item) {
        Object value = item.getValue().getData();
        if (value instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) value;
            ContentType cType = info.getContentType();
            int type = info.getContentType().getIntValue();
            String path = "";
            if (cType == ContentType.BOOK) {
                path = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shop_path_book);
            } else if (cType == ContentType.MAGAZINE) {
                path = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shop_path_magazine);
            } else if (cType == ContentType.NEWSPAPER) {
                // Newspapers share the magazine shop path string.
                path = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shop_path_magazine);
            } else if (cType == ContentType.DISNEYBOOK) {
                path = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shop_path_disney);
            } else if (cType == ContentType.SKILLLANE) {
                LibraryUtils.getInstance2().openSkillLaneContent(info, getActivity(), getSpiceManager());
                return;
            } else if (cType == ContentType.AUDIO) {
                AudioBookInfo2 audioItem = new AudioBookInfo2();
                // The link is "/app/" + StorageHelper.folderName + "/audio/" + the audio book id.
                // DeepLinkHandler then plays it under the content-detail title.
                audioItem.setLinkUrl("/app/" + StorageHelper.folderName + "/audio/" + info.getAudioBookID());
                new DeepLinkHandler(getActivity(), getSpiceManager()).playAudioItem(audioItem, AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.content_detail_title));
                return;
            }

            // Needs both a type other than NONE and a non-empty path. Any content type not handled
            // above leaves path empty, so it ends here without opening anything.
            if (type != ContentType.NONE.getIntValue() && !path.isEmpty()) {
                WidgetInfo book = new WidgetInfo();
                book.setLinkUrl(StorageHelper.appId + "://shop/" + path + "/issue?id=" + info.getIssueCode());
                book.setIsMatureContent(info.isMatureContent());
                new ContentActionHandler(AllMyLibraryFragment.this, getSpiceManager(), type)
                        .onOpenWidget(book, AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.content_detail_title));
            }

        }
    }

    /**
     * Does nothing unless custom shelves are enabled (hasItems). It fetches the user's shelf list
     * with the access token. On success each server shelf is stored as a UserMatchingLibraryInfo
     * with status Normal. Both success and failure finish with deleteMatchingInfos, and failure
     * also shows the exception message as a toast.
     */
    protected void loadCollectionsFromServer() {
        if (!hasItems()) return;
        deleteMatchingInfos();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCollectionLibraryApi().requestGetCollectionLibrary(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(),
                AppContext.getInstance().getAppCode(),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        RequestListener<CollectionLibraryCore> listener = new RequestListener<CollectionLibraryCore>() {
            @Override
            public void onRequestSuccess(CollectionLibraryCore collectionLibraryCore) {
                OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                List<UserMatchingLibraryInfo> newMatchingLibraryInfo = new ArrayList<>();
                // The cast requires the reply data to be a CollectionLibraryListInfos, otherwise
                // it throws ClassCastException.
                for (CollectionLibraryInfo info : ((CollectionLibraryListInfos) collectionLibraryCore.getData()).getList()) {
                    newMatchingLibraryInfo.add(new UserMatchingLibraryInfo(info, UserMatchingLibraryInfo.Status.Normal));
                }
                db.updateMatchingLibraryInfosFromServer(newMatchingLibraryInfo);
                deleteMatchingInfos();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showToast(getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                deleteMatchingInfos();
            }
        };
        getSpiceManager().execute(request, listener);
    }

    /**
     * Gathers pending shelf changes from the database by status: shelves to add, shelf or item
     * deletions, and renames. Each gets its detail rows attached, and all go to the server in one
     * sync request. The reply replaces the local rows, and multi-select is turned back on whether
     * the request succeeds or fails.
     */
    protected void syncMatchingShelves() {
        if (!hasItems()) return;

        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

        List requestItem = new ArrayList<>();
        List<UserMatchingLibraryInfo> addItem = new ArrayList<>();
        List<UserMatchingLibraryInfo> removeItem = new ArrayList<>();
        List<UserMatchingLibraryInfo> renameItem = new ArrayList<>();

        List<UserMatchingLibraryInfo> tempAddItem = db.getUnMatchingLibraryInfosByStatus(UserMatchingLibraryInfo.Status.MustAddToServer);
        if (tempAddItem != null) {
            for (UserMatchingLibraryInfo info :
                    tempAddItem) {
                // Every new shelf is sent with collection id "0" instead of any id it holds
                // locally.
                info.setCollectionId("0");
                addItem.add(info);
            }
        }

        // When the whole-shelf delete query returns non-null, only those rows are taken.
        // Item-level MustDeleteToServer rows are collected only when that query returns null.
        List<UserMatchingLibraryInfo> tempDeleteItem = db.getUnMatchingLibraryInfosByStatus(UserMatchingLibraryInfo.Status.MustDeleteShelfToServer);
        if (tempDeleteItem == null) {
            tempDeleteItem = db.getUnMatchingLibraryInfosByStatus(UserMatchingLibraryInfo.Status.MustDeleteToServer);
            if (tempDeleteItem != null) {
                removeItem.addAll(tempDeleteItem);
            }
        } else {
            removeItem.addAll(tempDeleteItem);
        }

        List<UserMatchingLibraryInfo> tempRenameItem = db.getUnMatchingLibraryInfosByStatus(UserMatchingLibraryInfo.Status.MustRenameToServer);
        if (tempRenameItem != null) {
            renameItem.addAll(tempRenameItem);
        }

        for (UserMatchingLibraryInfo info : addItem) {
            // The shelf's existing detail list is cleared first. If the database returns null, the
            // shelf is sent with an empty detail list rather than stale entries.
            info.getCollectionDetailInfoList().clear();
            List<CollectionDetailInfo> detailInfo = db.getCollectionDetailInfoByStatus(UserMatchingLibraryInfo.Status.MustAddToServer, info.getShelfName());
            if (detailInfo != null) {
                info.setCollectionDetailInfoList(detailInfo);
            }
        }

        for (UserMatchingLibraryInfo info : removeItem) {
            // A whole-shelf delete is sent as a MustDeleteToServer row with no details. The status
            // change stays on this in-memory object and is not saved here.
            if (info.getStatus() == UserMatchingLibraryInfo.Status.MustDeleteShelfToServer) {
                info.setCollectionDetailInfoList(new ArrayList<CollectionDetailInfo>());
                info.setStatus(UserMatchingLibraryInfo.Status.MustDeleteToServer);
            } else {
                List<CollectionDetailInfo> detailInfo = db.getCollectionDetailInfoByStatus(UserMatchingLibraryInfo.Status.MustDeleteToServer, info.getShelfName());
                if (detailInfo != null) {
                    info.setCollectionDetailInfoList(detailInfo);
                }
            }
        }

        for (UserMatchingLibraryInfo info : renameItem) {
            List<CollectionDetailInfo> detailInfo = db.getCollectionDetailInfoByStatus(UserMatchingLibraryInfo.Status.MustRenameToServer, info.getShelfName());
            if (detailInfo != null) {
                info.setCollectionDetailInfoList(detailInfo);
            }
        }

        // The request body lists adds first, then removals, then renames.
        requestItem.addAll(addItem);
        requestItem.addAll(removeItem);
        requestItem.addAll(renameItem);

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCollectionLibraryApi().requestSyncCollectionLibrary(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(),
                AppContext.getInstance().getAppCode(),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(),
                requestItem);

        RequestListener<CollectionLibraryCore> listener = new RequestListener<CollectionLibraryCore>() {
            @Override
            public void onRequestSuccess(CollectionLibraryCore collectionLibraryCore) {
                // On success the same replacement as in loadCollectionsFromServer runs. The
                // failure branch writes nothing to the database, so the pending rows are still
                // there for the next syncMatchingIfNeeded.
                OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                List<UserMatchingLibraryInfo> newMatchingLibraryInfo = new ArrayList<>();
                for (CollectionLibraryInfo info : ((CollectionLibraryListInfos) collectionLibraryCore.getData()).getList()) {
                    newMatchingLibraryInfo.add(new UserMatchingLibraryInfo(info, UserMatchingLibraryInfo.Status.Normal));
                }
                db.updateMatchingLibraryInfosFromServer(newMatchingLibraryInfo);
                deleteMatchingInfos();
                setMultiSelectActive(true);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showToast(getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                deleteMatchingInfos();
                setMultiSelectActive(true);
            }
        };
        getSpiceManager().execute(request, listener);
    }

    /**
     * Returns true only when a sync request was actually sent. That tells loadOfflineData that a
     * reload will follow from the reply. isLoadingMore acts as an in-flight guard: it is set right
     * before execute and cleared by both callbacks.
     */
    protected boolean syncUnsyncedLibrary() {
        if (isLoadingMore) {
            setSelectable(false);
            return false;
        }
        loadingDialog = new AutoDismissDialog(getActivity());
        List<SyncLibraryRequestIncludeAudioInfo> syncItems = new ArrayList<>();

        List<UserLibraryInfo> userLibraryInfos = OrmUserLibraryDatabaseManager.getInstance(getActivity(),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()).getAllUnsyncUserLibraryInfos();
        // The listener works on this snapshot, so rows that become unsynced while the request is
        // in flight are handled by the next call.
        List<UserLibraryInfo> unsyncInfos = new ArrayList<>();
        unsyncInfos.addAll(userLibraryInfos);

        // Nothing to send: selection is turned back on and false makes loadOfflineData fall back
        // to the LibrarySync refresh.
        if (unsyncInfos.size() == 0) {
            setSelectable(true);
            return false;
        }

        for (UserLibraryInfo info : unsyncInfos) {
            // Each unsynced row becomes one request entry built from its issue code, remove flag,
            // timestamp and item type.
            SyncLibraryRequestIncludeAudioInfo syncItem = new SyncLibraryRequestIncludeAudioInfo(
                    info.getIssueCode(), info.isRemove(), info.getTimeStamp(), info.getItemType());
            syncItems.add(syncItem);
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getLibraryApi().requestSyncLibrary(
                AppContext.getInstance().getAppCode(),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(),
                syncItems
        );

        RequestListener<ValueBooleanCore> listener = new RequestListener<ValueBooleanCore>() {
            @Override
            public void onRequestSuccess(ValueBooleanCore remoteObject) {
                isLoadingMore = false;
                loadingDialog.dismissDialog();
                setSelectable(true);
                // Rows are marked synced only when the server answers true. A false answer leaves
                // every row as it was, but the library is still reloaded below.
                if (remoteObject.getData().getValue()) {
                    for (UserLibraryInfo updateInfo : unsyncInfos) {
                        // WriterBook rows are matched ignoring case. Removed ones are deleted from
                        // the database. Kept ones are skipped without clearing their must-update
                        // flag, so they stay in the unsynced list.
                        if (updateInfo.getItemType().equalsIgnoreCase("WriterBook")) {
                            if (updateInfo.isRemove())
                                updateInfo.deleteFromDatabase(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                            continue;
                        }
                        updateInfo.setMustUpdateToServer(false);
                        updateInfo.saveToDatabase(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                    }
                    // After a true answer, the current time string is stored under
                    // "key_userlibrary_was_initsync" in this user's preferences.
                    PreferenceHelper.getUserPreferences(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()).edit().putString("key_userlibrary_was_initsync", DisplayUtils.getCurrentTimeString()).apply();
                }
                // Runs after any success reply. reloadLibrary leaves restore mode and goes through
                // loadOfflineData again.
                reloadLibrary();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                isLoadingMore = false;
                setSelectable(true);
                // On failure every row in the snapshot is re-flagged must-update and saved, so the
                // next call sends it again. There is no reload on this path.
                for (UserLibraryInfo info : unsyncInfos) {
                    info.setMustUpdateToServer(true);
                    info.saveToDatabase(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                }

                loadingDialog.dismissDialog();
                // A toast appears only when the exception and its cause are both present. It shows
                // the cause's toString.
                if (spiceException != null && spiceException.getCause() != null && spiceException.getCause().toString() != null)
                    DialogUtils.showToast(getActivity(), spiceException.getCause().toString(), Toast.LENGTH_LONG);
            }
        };
        // The dialog and flag are set before execute, so a second call while this request runs
        // takes the isLoadingMore branch and returns false.
        loadingDialog.show(false, AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.library_syncing));
        isLoadingMore = true;
        getSpiceManager().execute(request, listener);
        return true;
    }

    /**
     * Pushes shelf changes only when the network is available, custom shelves are enabled and the
     * database holds at least one unsynced matching row. The size() call requires
     * getAllUnsyncMatchingLibraryInfos to return a list.
     */
    protected void syncMatchingIfNeeded() {
        if (StorageHelper.isNetworkAvailable(getActivity(), true)) {
            if (!hasItems()) return;
            OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
            boolean isNeedToPush = db.getAllUnsyncMatchingLibraryInfos().size() > 0;
            if (isNeedToPush) {
                syncMatchingShelves();
            }
        }
    }

    /**
     * Builds the loader on first use from loadTask and loadCallback and reuses it afterwards. Its
     * executor has a single thread, so the task bodies run one at a time, off the main thread.
     */
    private common.concurrent.task.BackgroundTask getLoader() {
        if (secondaryLoader == null) {
            secondaryLoader = new common.concurrent.task.BackgroundTask.Builder<Void>()
                    .setTaskBody(loadTask)
                    .setCallback(loadCallback)
                    .build();
            secondaryLoader.setExecutor(Executors.newSingleThreadExecutor());
        }
        return secondaryLoader;
    }

    @Override
    public void loadOfflineData() {
        // True means a library sync request is in flight and its reply will reload the list, so
        // loading ends here. False covers offline, nothing to sync or a sync already running. It
        // starts the LibrarySync refresh and fetches the shelf list instead.
        if (loadFromDatabaseOrServer()) {
            LibrarySync.markAllLoaded();
            setLoading(false);

        } else {
            setLoading(true);
            startLoading();
            loadCollectionsFromServer();
        }

    }

    @Override
    public void loadData() {

        // Multi-select stays off until loadCallback turns it back on after the background load.
        setLoading(true);
        setMultiSelectActive(false);

        app.util.Logger.debug("ice.sort", "Load database");
        getLoader().execute();
    }

    /**
     * Runs on the loader's thread. It empties the lists, then snapshots every user library row
     * into libraryInfoCache. Under title sort the buffer is LibraryListUtils.collapseGroups of
     * that snapshot, otherwise a plain copy. Shelf names come from the full cache and type
     * grouping from the buffer, so setMergeRule can rebuild the buffer without reading the
     * database again.
     */
    private common.concurrent.task.BackgroundTask.TaskBody<Void> loadTask = new common.concurrent.task.BackgroundTask.TaskBody<Void>() {
        @Override
        public Void run() {
            clearAllLists();
            libraryInfoCache = new ArrayList<>(LibrarySync.getAllUserLibraryInfos(AppConfig.getInstance().getContext(), false));
            if (getSortOptions().get(getSortIndex()).getKey().equals(SortOrder.SORT_TITLE.toString())) {
                libraryInfoBuffer = LibraryListUtils.collapseGroups(new ArrayList<>(libraryInfoCache));
            } else {
                libraryInfoBuffer = new ArrayList<>(libraryInfoCache);
            }
            updateShelfNames(libraryInfoCache);
            groupItemsByType(libraryInfoBuffer);
            return null;
        }
    };

    private common.concurrent.task.BackgroundTask.ResultCallback<Void> loadCallback = new common.concurrent.task.BackgroundTask.ResultCallback<Void>() {
        @Override
        public void onResult(Void result) {
            // Multi-select returns before setItems so the new list is shown with selection
            // available. Offline, everything is marked loaded because no server refresh will
            // complete.
            setMultiSelectActive(true);

            if (!StorageHelper.isNetworkAvailable(AppConfig.getInstance().getContext(), true)) {
                LibrarySync.markAllLoaded();
            }

            setLoading(false);
            isNeedRefresh = false;
            // The empty view is only used in restore mode. An empty list is still passed on, so
            // the adapter is cleared of an earlier account's rows.
            if (allItems.isEmpty() && isRestoreMode()) {
                setItems(allItems);
                showEmptyView();
            } else {
                app.util.Logger.debug("ice.sort", "mResultTaskGetLibraryDb set Dataset");
                setItems(allItems);
            }
        }
    };

    /**
     * Merges this user's groups for the given names into groupInfoMap; entries with the same name
     * are replaced and others kept. Each group's rows become list items in groupItemsMap. Magazine
     * and newspaper issues are then keyed by issue code per group, and groups with at least one
     * such issue go to LibraryContentLoader with the access token.
     */
    @Override
    protected void setGroupNames(List<String> groupNames) {
        OrmUserLibraryDatabaseManager database = OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());

        // The parental-control flag comes from the app preferences, so groups are fetched with the
        // current setting applied.
        groupInfoMap.putAll(database.getGroupUserLibraryInfos(groupNames, AppPreferences.isParentalControlOn(getActivity()), false));
        for (UserLibraryGroupItemInfo groupInfo : groupInfoMap.values()) {
            List<ListItemEvent> itemList = new ArrayList<>();
            for (UserLibraryInfo info : groupInfo.getUserLibraryInfos()) {
                itemList.add(toListItem(info));
            }
            groupItemsMap.put(groupInfo.getGroupName(), itemList);
        }
        //Get Issue code for content loader
        HashMap groupWithIssueMap = new HashMap<>();
        for (UserLibraryGroupItemInfo groupInfo : groupInfoMap.values()) {
            HashMap<String, UserLibraryInfo> issueCodeMap = new HashMap<>();
            for (UserLibraryInfo info : groupInfo.getUserLibraryInfos()) {
                if (info.isNewsPaperType() || info.isMagazineType()) {
                    // A repeated issue code within one group keeps only its last row.
                    issueCodeMap.put(info.getIssueCode(), info);
                }
            }
            if (!issueCodeMap.isEmpty()) {
                groupWithIssueMap.put(groupInfo.getGroupName(), issueCodeMap);
            }
        }
        // isMultiSelect returns true in this class, so the content loader runs unless a subclass
        // overrides it.
        if (isMultiSelect()) {
            LibraryContentLoader libraryContentLoader = new LibraryContentLoader();
            libraryContentLoader.loadIssueContents(AppConfig.getInstance()
                    .getContext(), groupWithIssueMap, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        }
    }

    @Override
    public boolean hasItems() {
        // Reads the enable_custom_shelf boolean resource. Every custom-shelf request, and the COPY
        // and MOVE actions, depend on it.
        return AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_custom_shelf);
    }

    @Override
    public List<String> getTags() {
        List<String> items = new ArrayList<>();
        for (UserMatchingLibraryInfo collection : getMatchingInfos()) {
            if (!items.contains(collection.getShelfName()) && collection.getStatus() != UserMatchingLibraryInfo.Status.MustDeleteShelfToServer) {
                items.add(collection.getShelfName());
            }
        }
        return items;
    }

    @Override
    public View findViewByTag(String tag) {
        if (isNeedRefresh || getActivity() == null) {
            return null;
        }
        if (getActivity().isFinishing()) {
            return null;
        }
        if (getCurrentCollection() == null) return null;

        setLoading(false);
        EmptyLibrary view;
        // Picks the empty view's content type from the current shelf: downloadedShelfName gives
        // MAGAZINE, readingShelfName NEWSPAPER, favoriteShelfName AUDIO, subscribedShelfName
        // DISNEYBOOK and EMPTY_LABEL the course type. Any other shelf gives BOOK. All six
        // listeners behave alike: restore opens restore purchases, update reloads the library, and
        // shop shows the restore hint.
        if (getCurrentCollection().equals(downloadedShelfName)) {
            view = new EmptyLibrary(getActivity(), ContentType.MAGAZINE.getIntValue(), new EmptyLibrary.ActionListener() {
                @Override
                public void onRestoreClick() {
                    SettingManager.getInstance().getListener().openDetail(getResources().getString(ResourceIds.StringIds.restore_purchases), null);
                }

                @Override
                public void onUpdateClick() {
                    reloadLibrary();
                }

                @Override
                public void onShopClick() {
                    showRestoreHint();
                }
            });
            view.setRestoreButtonVisibility(View.VISIBLE);
        } else if (getCurrentCollection().equals(readingShelfName)) {
            view = new EmptyLibrary(getActivity(), ContentType.NEWSPAPER.getIntValue(), new EmptyLibrary.ActionListener() {
                @Override
                public void onRestoreClick() {
                    SettingManager.getInstance().getListener().openDetail(getResources().getString(ResourceIds.StringIds.restore_purchases), null);
                }

                @Override
                public void onUpdateClick() {
                    reloadLibrary();
                }

                @Override
                public void onShopClick() {
                    showRestoreHint();
                }
            });
            view.setRestoreButtonVisibility(View.VISIBLE);
        } else if (getCurrentCollection().equals(favoriteShelfName)) {
            view = new EmptyLibrary(getActivity(), ContentType.AUDIO.getIntValue(), new EmptyLibrary.ActionListener() {
                @Override
                public void onRestoreClick() {
                    SettingManager.getInstance().getListener().openDetail(getResources().getString(ResourceIds.StringIds.restore_purchases), null);
                }

                @Override
                public void onUpdateClick() {
                    reloadLibrary();
                }

                @Override
                public void onShopClick() {
                    showRestoreHint();
                }
            });
            view.setRestoreButtonVisibility(View.VISIBLE);
        } else if (getCurrentCollection().equals(subscribedShelfName)) {
            view = new EmptyLibrary(getActivity(), ContentType.DISNEYBOOK.getIntValue(), new EmptyLibrary.ActionListener() {
                @Override
                public void onRestoreClick() {
                    SettingManager.getInstance().getListener().openDetail(getResources().getString(ResourceIds.StringIds.restore_purchases), null);
                }

                @Override
                public void onUpdateClick() {
                    reloadLibrary();
                }

                @Override
                public void onShopClick() {
                    showRestoreHint();
                }
            });
            view.setRestoreButtonVisibility(View.VISIBLE);
        } else if (getCurrentCollection().equals(LibraryFragment.EMPTY_LABEL)) {
            view = new EmptyLibrary(getActivity(), ContentType.SKILLLANE.getIntValue(), new EmptyLibrary.ActionListener() {
                @Override
                public void onRestoreClick() {
                    SettingManager.getInstance().getListener().openDetail(getResources().getString(ResourceIds.StringIds.restore_purchases), null);
                }

                @Override
                public void onUpdateClick() {
                    reloadLibrary();
                }

                @Override
                public void onShopClick() {
                    showRestoreHint();
                }
            });
            view.setRestoreButtonVisibility(View.VISIBLE);
        } else {
            view = new EmptyLibrary(getActivity(), ContentType.BOOK.getIntValue(), new EmptyLibrary.ActionListener() {
                @Override
                public void onRestoreClick() {
                    SettingManager.getInstance().getListener().openDetail(getResources().getString(ResourceIds.StringIds.restore_purchases), null);
                }

                @Override
                public void onUpdateClick() {
                    reloadLibrary();
                }

                @Override
                public void onShopClick() {
                    showRestoreHint();
                }
            });
            view.setRestoreButtonVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void bindView(View view, int position, ListItem<ListItemEvent> item) {
        itemPosition = position;
        currentItem = item;

        UserLibraryInfo info = (UserLibraryInfo) item.getValue().getData();
        if (info == null || !LibraryUtils.hasValidAccess(info, getActivity())) {
            if (item.getValue().getItemType() == ListItemEvent.ShelfItemType.SKILLLANE) {
                // For an expired course, a corporate account with buffet enabled checks the course
                // detail first. Success opens the course; failure, or any other account, shows the
                // expired dialog.
                if (((UserLibraryInfo) item.getValue().getData()).isExpired()) {
                    if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
                        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled()) {
                            boolean useHttps = ServiceUrls.useHttps;
                            // The scheme follows ServiceUrls.useHttps. The path carries the app's
                            // alternate key and the course's issue code.
                            String url = (useHttps ? "https://" : "http://") + "corporate-courses.example/app/" + AppConfig.getInstance().getAlternateKey() + "/course/" + ((UserLibraryInfo) item.getValue().getData()).getIssueCode();
                            BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneDetail(url);
                            RequestListener<DetailSkillLaneRequestResultServiceV4> listener = new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                                @Override
                                public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 detailSkillLaneRequestResultServiceV4) {
                                    openCourseItem(item);
                                }

                                @Override
                                public void onRequestFailure(SpiceException e) {
                                    showDeleteConfirmDialog(item);
                                }
                            };
                            // Goes through spiceManager7, which is only started between onStart
                            // and onStop.
                            spiceManager7.getSpiceManager().execute(request, listener);
                        } else {
                            showDeleteConfirmDialog(item);
                        }
                    } else {
                        showDeleteConfirmDialog(item);
                    }
                } else {
                    showDeleteConfirmDialog(item);
                }
            }
            return;
        }
        PermissionRequest request = new PermissionRequest(getContext(), getString(ResourceIds.StringIds.storage_permission_rationale), PermissionRequest.STORAGE_PERMISSIONS);
        if (!request.hasPermissions()) {
            request.start();
            return;
        }
        // Audio goes through the download check, and expired courses get the expired dialog. All
        // other items open as issues only when checkScreenConfig(activity, -1) allows it.
        ListItemEvent.ShelfItemType itemType = item.getValue().getItemType();
        if (itemType == ListItemEvent.ShelfItemType.AUDIO) {
            openWithDownloadCheck(item, position);
        } else if (itemType == ListItemEvent.ShelfItemType.SKILLLANE) {
            if (((UserLibraryInfo) item.getValue().getData()).isExpired()) {
                showDeleteConfirmDialog(item);
                return;
            }
            openSkillLaneItem(item);
        } else {
            if (AppConfig.getInstance().checkScreenConfig(getActivity(), -1)) {
                onIssueItemClicked(view, item, position, completeListener);
            }
        }
    }

    @Override
    public List<String> getSelectedTags() {
        List<String> tags = new ArrayList<>();
        for (String shelf : shelfNames) {
            if (!tags.contains(shelf)) {
                tags.add(shelf);
            }
        }

        for (UserMatchingLibraryInfo tag : getMatchingInfos()) {
            if (tag.getShelfName() != null) {
                if (!tags.contains(tag.getShelfName())) {
                    tags.add(tag.getShelfName());
                }
            }
        }
        return tags;
    }

    @Override
    public boolean addChildren(String shelf, List<ListItem<ListItemEvent>> children) {

        if (children.size() == 0) return false;
        if (shelf.equalsIgnoreCase(LibraryFragment.REMOVE_ACTION)) {
            // On a built-in shelf, removal needs confirmation. RemoveItemsConfirm also learns
            // whether any selected item is a-la-carte.
            if (isSpecialShelf(getCurrentCollection())) {
                boolean hasALaCarte = containsALaCarte(children);
                DialogHelper.showTwoButtonDialog(getActivity(), true, getString(ResourceIds.StringIds.remove_items_title), getString(ResourceIds.StringIds.remove_items_message),
                        getString(ResourceIds.StringIds.remove_items_confirm), getString(ResourceIds.StringIds.remove_items_cancel),
                        true, true, new RemoveItemsConfirm(this, children, hasALaCarte), new DialogHelper.OnPositiveListener() {
                            @Override
                            public void onConfirm() {
                            }
                        });
            } else {
                OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                for (ListItem<ListItemEvent> item : children) {
                    if (item.getValue().getData() instanceof UserLibraryInfo) {
                        UserLibraryInfo info = (UserLibraryInfo) item.getValue().getData();

                        // Removes only the item's link to the current custom shelf. The library
                        // row itself is kept.
                        db.removeCustomShelfBook(getCurrentCollection(), info);
                    }
                }
                // After the database changes, pending shelf changes are pushed when possible. The
                // list then resets with multi-select and restore mode off.
                syncMatchingIfNeeded();
                deleteMatchingInfos();
                setMultiSelectActive(false);
                setRestoreMode(false);
                refreshList();
                Toast.makeText(getActivity(), ResourceIds.StringIds.removed_from_shelf, Toast.LENGTH_SHORT).show();
                return true;
            }

        } else if (shelf.equalsIgnoreCase(LibraryFragment.MOVE_ACTION)) {
            // Move is acted on only from a custom shelf; getHiddenTags offers MOVE only there.
            if (!isSpecialShelf(getCurrentCollection())) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                        for (ListItem<ListItemEvent> item : children) {
                            if (item.getValue().getData() instanceof UserLibraryInfo) {
                                UserLibraryInfo info = (UserLibraryInfo) item.getValue().getData();
                                // Moves by issue code from the current shelf to the shelf at the
                                // chosen position in getTags.
                                db.moveCustomShelfBook(getCurrentCollection(), info.getIssueCode(), getTags().get(which));
                            }
                        }
                        syncMatchingIfNeeded();
                        deleteMatchingInfos();
                        setMultiSelectActive(false);
                        setRestoreMode(false);
                        refreshList();
                        Toast.makeText(getActivity(), ResourceIds.StringIds.moved_to_shelf, Toast.LENGTH_SHORT).show();
                    }
                };
                showSingleChoiceDialog(LibraryFragment.MOVE_ACTION, onClickListener);
            }
        } else if (shelf.equalsIgnoreCase(LibraryFragment.COPY_ACTION)) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                    for (ListItem<ListItemEvent> item : children) {
                        if (item.getValue().getData() instanceof UserLibraryInfo) {
                            UserLibraryInfo info = (UserLibraryInfo) item.getValue().getData();
                            // Copy adds the item to the chosen shelf and keeps it where it is.
                            // That is why this path clears the selection instead of calling
                            // refreshList.
                            db.copyCustomShelfBook(info, getTags().get(which));
                        }
                    }
                    syncMatchingIfNeeded();
                    deleteMatchingInfos();
                    setMultiSelectActive(false);
                    setRestoreMode(false);
                    Toast.makeText(getActivity(), ResourceIds.StringIds.copied_to_shelf, Toast.LENGTH_SHORT).show();
                    clearSelection();
                }
            };
            showSingleChoiceDialog(LibraryFragment.COPY_ACTION, onClickListener);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public List<String> getHiddenTags() {
        List<String> items = new ArrayList<>();
        items.add(LibraryFragment.REMOVE_ACTION);
        if (hasItems()) {
            items.add(LibraryFragment.COPY_ACTION);
            if (!isSpecialShelf(getCurrentCollection())) {
                items.add(LibraryFragment.MOVE_ACTION);
            }
        }
        return items;
    }

    @Override
    public boolean matchesQuery(ListItemEvent event, String tag) {
        if (event == null || event.getItemType() == null || tag == null) {
            return false;
        }

        if (tag.equals(LibraryFragment.ALL_LABEL)) {
            return true;
        }
        if (TextUtils.equals(tag, writerShelfName) && event.getItemType() == ListItemEvent.ShelfItemType.WRITER) {
            return true;
        }
        if (TextUtils.equals(tag, ownedShelfName) && event.getItemType() == ListItemEvent.ShelfItemType.BOOK) {
            return true;
        }
        if (TextUtils.equals(tag, downloadedShelfName) && event.getItemType() == ListItemEvent.ShelfItemType.MAGAZINE) {
            return true;
        }
        if (TextUtils.equals(tag, readingShelfName) && event.getItemType() == ListItemEvent.ShelfItemType.NEWSPAPER) {
            return true;
        }
        if (TextUtils.equals(tag, favoriteShelfName) && event.getItemType() == ListItemEvent.ShelfItemType.AUDIO) {
            return true;
        }
        if (TextUtils.equals(tag, subscribedShelfName) && event.getItemType() == ListItemEvent.ShelfItemType.DISNEY) {
            return true;
        }
        if (TextUtils.equals(tag, LibraryFragment.EMPTY_LABEL) && event.getItemType() == ListItemEvent.ShelfItemType.SKILLLANE) {
            return true;
        }

        for (UserMatchingLibraryInfo shelf : getMatchingInfos()) {
            // Shelves with collection type 1 are never used for matching.
            if (1 == shelf.getCollectionType()) {
                continue;
            }
            if (shelf.getShelfName() != null) {
                // The cast requires every item reaching the custom-shelf check to carry a
                // UserLibraryInfo.
                UserLibraryInfo info = (UserLibraryInfo) event.getData();
                if (tag.equals(shelf.getShelfName())) {
                    for (CollectionDetailInfo detail : shelf.getCollectionDetailInfoList()) {
                        if (detail.getIssueCode().equals(info.getIssueCode()) && tag.equals(detail.getCollectionName()) && detail.getStatus() != UserMatchingLibraryInfo.Status.MustDeleteToServer) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setItems(List<ListItemEvent> items) {
        List<ListItemEvent> libItems = new ArrayList<>();
        libItems.clear();

        boolean isSortTitle = getSortOptions().get(getSortIndex()).getKey().equals(SortOrder.SORT_TITLE.toString());

        if (getCurrentCollection().equalsIgnoreCase(ownedShelfName)) {
            libItems.addAll(bookItems);

        } else if (getCurrentCollection().equalsIgnoreCase(downloadedShelfName)) {
            libItems.addAll(magazineItems);

        } else if (getCurrentCollection().equalsIgnoreCase(readingShelfName)) {
            libItems.addAll(newsPaperItems);

        } else if (getCurrentCollection().equalsIgnoreCase(favoriteShelfName)) {
            libItems.addAll(audioItems);

        } else if (getCurrentCollection().equalsIgnoreCase(writerShelfName)) {
            libItems.addAll(writerItems);

        } else if (getCurrentCollection().equalsIgnoreCase(subscribedShelfName)) {
            libItems.addAll(disneyItems);
        } else if (getCurrentCollection().equalsIgnoreCase(LibraryFragment.EMPTY_LABEL)) {
            libItems.addAll(skillLaneItems);
        } else if (!isSpecialShelf(getCurrentCollection())) {
            Map<String, ListItemEvent> tmpItems = new WeakHashMap<>();
            if (isSortTitle) {
                for (ListItemEvent item : allItems) {
                    UserLibraryInfo uli = (UserLibraryInfo) item.getData();
                    if (uli.canHaveGroup() && isInGroup(uli)) {
                        for (UserMatchingLibraryInfo shelf : getMatchingInfos()) {
                            if (getCurrentCollection().equals(shelf.getShelfName()) && shelf.getCollectionType() != 1 && shelf
                                    .getShelfName() != null) {
                                for (CollectionDetailInfo detail : shelf.getCollectionDetailInfoList()) { // add group item that contains issue code in shelf
                                    // The group is looked up by magazine code for magazines and
                                    // newspapers, and by series name otherwise. Every
                                    // issue of that group whose code is listed in this shelf's
                                    // details is added, and a later match for the same group name
                                    // replaces an earlier one.
                                    String groupKey = (item.getItemType() == ListItemEvent.ShelfItemType.MAGAZINE || item.getItemType() == ListItemEvent.ShelfItemType.NEWSPAPER) ? uli.getMagazineCode() : uli.getBookSeriesName();
                                    // groupInfoMap must already hold groupKey, loaded through
                                    // setGroupNames, or this lookup throws NullPointerException.
                                    for (UserLibraryInfo groupItem : groupInfoMap.get(groupKey).getUserLibraryInfos()) {
                                        if (detail.getIssueCode().equals(groupItem.getIssueCode())) {
                                            tmpItems.put(groupItem.getGroupName(), toListItem(groupItem));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        libItems.add(item);
                    }
                }
                // Group rows are appended in the map's iteration order, which is unspecified, not
                // in sort order.
                for (ListItemEvent tmpItem : tmpItems.values()) {
                    libItems.add(tmpItem);
                }
            } else {
                libItems.addAll(allItems);
            }
        } else {
            libItems.addAll(allItems);
        }
        libItems.isEmpty();
        super.setItems(libItems);
    }

    @Override
    public void onAction(LibraryFragment.EditAction action, String oldname, String newname) {
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(getActivity(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

        if (isSpecialShelf(newname)) return;

        if (action.equals(LibraryFragment.EditAction.ADD)) {
            List<UserMatchingLibraryInfo> searchedShelf = db.getMatchingLibraryInfos(newname, UserMatchingLibraryInfo.Status.MustDeleteShelfToServer);
            if (searchedShelf != null) {
                for (UserMatchingLibraryInfo shelf : searchedShelf) {
                    if (shelf.getShelfName().equalsIgnoreCase(newname)) {
                        DialogUtils.showToast(getActivity(), newname + " is already exists.", Toast.LENGTH_LONG);
                    }
                }
            } else {
                db.addShelf(newname);
                syncMatchingIfNeeded();
            }
        } else if (action.equals(LibraryFragment.EditAction.DELETE)) {
            db.deleteShelf(oldname);
            syncMatchingIfNeeded();
        } else if (action.equals(LibraryFragment.EditAction.RENAME)) {
            List<UserMatchingLibraryInfo> searchedShelf = db.getMatchingLibraryInfos(newname, UserMatchingLibraryInfo.Status.MustDeleteShelfToServer);
            if (searchedShelf != null) {
                DialogUtils.showToast(getActivity(), newname + " is already exists.", Toast.LENGTH_LONG);
            } else {
                db.renameShelf(oldname, newname);
                syncMatchingIfNeeded();
            }
        }
        // Runs after every action, including refused duplicates, so the shown shelf is
        // re-validated.
        refreshShelfSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaves restore mode before loadOfflineData, so startLoading's restore-mode guard does not
     * skip the refresh.
     */
    protected void reloadLibrary() {
        setMultiSelectActive(false);
        setRestoreMode(false);
        loadOfflineData();
    }

    @Override
    public void onStart() {
        // spiceManager7 is started and handed to LibrarySync before super.onStart. The activity
        // must be a FragmentTabs, or the cast throws. The screen view is then logged through the
        // context tracker and sent to the app tracker.
        spiceManager7.start(getActivity());
        LibrarySync.setLibraryService(spiceManager7);
        ((FragmentTabs) getActivity()).setDebugEnabled(true);
        super.onStart();

        deleteMatchingInfos();

        getContextTracker().logScreenView("Screen - My Shelf");
        sendScreenTracking(getScreenName());
    }

    @Override
    public void onStop() {
        // Mirrors onStart: the manager stops before super.onStop.
        spiceManager7.stop();
        ((FragmentTabs) getActivity()).setDebugEnabled(false);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public int getDepth(ListItemEvent item) {
        if (item == null) {
            return ResourceIds.DrawableIds.ic_shelf_default;
        }
        if (item.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) item.getData();
            if (item.getItemType() == ListItemEvent.ShelfItemType.AUDIO) {
                if (!info.isReaded() && OfflineAudioHelper.sortChaptersByNumber(ObAudioChapterData.findDownloadedAll(Integer.parseInt
                        (info.getIssueCode()), getActivity())).size() <= 0) {
                    return ResourceIds.DrawableIds.ic_audio_not_downloaded;
                }
                return ResourceIds.DrawableIds.ic_audio_downloaded;
            } else if (item.getItemType() == ListItemEvent.ShelfItemType.SKILLLANE) {
                return ResourceIds.DrawableIds.ic_skilllane;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public String getIconUrl(ListItemEvent item) {
        if (item.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) item.getData();
            if (info != null) {
                if (info.getPurchaseDate() != null && info.getIssueDate() != null) {
                    if (getSortOptions().get(getSortIndex()).getKey().equals(SortOrder.SORT_ADDED.getText())) {
                        return "Purchase date : " + info.getPurchaseDate().toString();
                    } else if (getSortOptions().get(getSortIndex()).getKey().equals(SortOrder.SORT_DATE.getText())) {
                        return "Issue date : " + info.getIssueDate().toString();
                    }
                }
            }
        }

        return "";
    }

    @Override
    public String getTitle(ListItemEvent item) {
        String sortType = getSortOptions().get(getSortIndex()).getKey();
        UserLibraryInfo info = (UserLibraryInfo) item.getData();
        ListItemEvent.ShelfItemType itemType = item.getItemType();
        if (itemType == ListItemEvent.ShelfItemType.BOOK || item.getItemType() == ListItemEvent.ShelfItemType.DISNEY || item.getItemType() == ListItemEvent
                .ShelfItemType.AUDIO || item.getItemType() == ListItemEvent.ShelfItemType.WRITER) {
            if (sortType.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && info.canHaveGroup()) {
                if (getNavigationDepth() > 1) {
                    return info.getName();
                }
                if (groupInfoMap != null && groupInfoMap.get(info.getBookSeriesName()) != null) {
                    int issueCount = 0;
                    if (isSpecialShelf(getCurrentCollection())) {
                        // A built-in shelf shows the group's full issue count. A custom shelf
                        // counts detail rows whose issue code belongs to the group. For example, 1
                        // gives "1 " plus the singular string, and 3 gives "3 " plus the plural
                        // string.
                        issueCount = groupInfoMap.get(info.getBookSeriesName()).getIssuesCount();
                    } else {
                        for (UserMatchingLibraryInfo shelf : getMatchingInfos()) {
                            for (CollectionDetailInfo detail : shelf.getCollectionDetailInfoList()) {
                                for (UserLibraryInfo groupItem : groupInfoMap.get(info.getBookSeriesName()).getUserLibraryInfos()) {
                                    if (groupItem.getIssueCode().equals(detail.getIssueCode())) {
                                        issueCount++;
                                    }
                                }
                            }
                        }
                    }
                    return issueCount + " " + (issueCount == 1 ? AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.issue_count_single) :
                            AppConfig
                                    .getInstance().getContext().getResources().getString(ResourceIds.StringIds.issue_count_plural));
                }
            }
            return info.getAuthor();
        } else if (item.getItemType() == ListItemEvent.ShelfItemType.SKILLLANE) {
            return info.getInstructor();
        } else if (item.getItemType() == ListItemEvent.ShelfItemType.MAGAZINE || item.getItemType() == ListItemEvent.ShelfItemType.NEWSPAPER) {
            if (sortType.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && info.canHaveGroup()) {
                if (getNavigationDepth() > 1) {
                    return info.getName();
                }
                if (groupInfoMap != null && groupInfoMap.get(info.getMagazineCode()) != null) {
                    int issueCount = 0;
                    if (isSpecialShelf(getCurrentCollection())) {
                        issueCount = groupInfoMap.get(info.getMagazineCode()).getIssuesCount();
                    } else {
                        for (UserMatchingLibraryInfo shelf : getMatchingInfos()) {
                            // For magazines and newspapers, only detail rows of the shelf named by
                            // the current collection are counted.
                            if (getCurrentCollection().equals(shelf.getShelfName())) {
                                for (CollectionDetailInfo detail : shelf.getCollectionDetailInfoList()) {
                                    for (UserLibraryInfo groupItem : groupInfoMap.get(info.getMagazineCode()).getUserLibraryInfos()) {
                                        if (detail.getIssueCode().equals(groupItem.getIssueCode())) {
                                            issueCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return issueCount + " " + (issueCount == 1 ? AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.issue_count_single)
                            :
                            AppConfig
                                    .getInstance().getContext().getResources().getString(ResourceIds.StringIds.issue_count_plural));
                }
            }
            return info.getName();
        }
        return "";
    }

    @Override
    public int getSelectedCount() {
        // Returns the last stored sort value for this app code and user through
        // AppPreferences.getLastSort.
        int restoredSortValue = AppPreferences.getLastSort(getActivity(), AppContext.getInstance().getAppCode(), UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken().getUserId());

        return restoredSortValue;
    }

    protected boolean loadFromDatabaseOrServer() {
        // Online, pending shelf changes go first, and the result says whether a library sync
        // request was sent. Offline always returns false, so loadOfflineData starts the
        // LibrarySync refresh instead.
        boolean isOnline = StorageHelper.isNetworkAvailable(getActivity(), true);
        if (isOnline) {
            syncMatchingIfNeeded();
            return syncUnsyncedLibrary();
        } else {
            return false;
        }
    }

    @Override
    public boolean isExpanded(ListItemEvent item) {
        try {
            if (!(item.getData() instanceof UserLibraryInfo)) {
                return false;
            }
            UserLibraryInfo info = (UserLibraryInfo) item.getData();
            boolean merge = getSortOptions().get(getSortIndex()).getKey().equals(SortOrder.SORT_TITLE.toString());
            if (info.isExpired()) {
                return true;
            }
            if (info.canHaveGroup() && merge) {
                return !isInGroup(info);
            } else if (info.isSkilllane()) {
                return false;
            } else if (info.isReaded()) {
                return false;
            } else if (isChecked(item)) {
                return false;
            } else if (LibraryUtils.getInstance2().isDownloaded(info, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            return true;
        }
    }


    @Override
    public void setMergeRule(MergeRule<ListItem<ListItemEvent>> mergeRule) {
        String sortType = mergeRule.getKey();
        AppPreferences.setSortValue(getActivity(), AppContext.getInstance().getAppCode(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), mergeRule
                .getWeight());
        if (sortType.equalsIgnoreCase(SortOrder.SORT_TITLE.toString())) {
            clearListsKeepMeta();
            libraryInfoBuffer = LibraryListUtils.collapseGroups(new ArrayList<>(libraryInfoCache));
            updateShelfNames(libraryInfoCache);
            groupItemsByType(libraryInfoBuffer);
        } else {
            clearListsKeepMeta();
            libraryInfoBuffer = new ArrayList<>(libraryInfoCache);
            updateShelfNames(libraryInfoCache);
            groupItemsByType(libraryInfoBuffer);
        }
    }
}
