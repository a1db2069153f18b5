/*
 * Drives a user's library shelf: it turns library records into typed rows, sorts and groups them,
 * and opens or downloads the item a user taps. groupItemsByType fills one list per content type
 * plus an all list, and onCreate fills the static shelf names and the shelfNames list from
 * resources before they are used. A tap runs through a chain of steps that may each stop it: an
 * access gate, a mature-content dialog, a server permission check, and finally the reader or the
 * audio request. Every step and callback shares the inherited selectedItem and selectedIndex and
 * the isOpeningCancelled flag. Row spinners are switched on and off on the UI thread. The four
 * sort rules are kept in one static list shared by every instance.
 */
package melnevex.libv3.ui.base.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AppResources;
import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.ViewerController;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioBookCallback;
import melnevex.lib.audio.download.AudioBookController;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.list.FormatItemAdapter;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.account.permission.PermissionRest;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterList;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioLibraryApi;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.library.LibraryFragment;
import melnevex.lib.ui.library.MergeRule;
import melnevex.lib.ui.library.SortOrder;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.lib.ui.progress.ProgressListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.progress.ReaderController;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.content.audio.AudioRequestParams;
import melnevex.libv3.download.EpubLoader;
import melnevex.libv3.download.PdfViewerController;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.LibraryUtils;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LibraryShelfFragment extends LibraryFragment<ListItemEvent> {
    /**
     * Shelf display names shared by every instance. They stay empty until onCreate reads them from
     * string resources, and each later onCreate writes them again. resetAndReload and
     * updateShelfNames add and remove writerShelfName by value. isSpecialShelf compares against
     * allShelfName, and onShelfNameSelected maps localized names onto these values.
     */
    protected static String allShelfName = "";
    protected static String ownedShelfName = "";
    protected static String downloadedShelfName = "";
    protected static String readingShelfName = "";
    protected static String subscribedShelfName = "";
    protected static String favoriteShelfName = "";
    protected static String writerShelfName = "";

    /**
     * Upper bound for a content percent. The progress runnable drops any content value above it
     * and leaves the row's last percent on screen.
     */
    private final static int maxPercent = 100;

    /**
     * Filled once by the static block below, in the order added, recent-read and the two others,
     * and returned as it is by getSortOptions. canExpand looks up the active rule with
     * getSortIndex into this list, so the index of each rule depends on the order of the add
     * calls.
     */
    private final static List<MergeRule<ListItem<ListItemEvent>>> sortOptions = new ArrayList<>();
    protected ListItem currentItem;
    protected int itemPosition;
    AudioBook currentDownload;
    /**
     * Holds the audio URL request from openAudioBook, so that clearSelection2 can cancel it
     * through the spice manager and then set it back to null.
     */
    SpiceRequest activeRequest;
    UserLibraryInfo selectedInfo;
    /**
     * The most recent progress update posted to uiHandler. onProgress removes the earlier one
     * before it posts a new one, so a burst of progress calls leaves at most one update waiting on
     * the queue.
     */
    private Runnable pendingProgressTask;
    protected AutoDismissDialog loadingDialog;
    protected common.concurrent.task.BackgroundTask secondaryLoader;
    protected boolean isLoadingMore = false;
    /**
     * Set back to true by resetAndReload after the lists have been cleared.
     */
    protected boolean isNeedRefresh = true;
    /**
     * resetAndReload cancels this loader and secondaryLoader, so a load already running does not
     * refill the lists it has just cleared.
     */
    protected common.concurrent.task.BackgroundTask mainLoader = new common.concurrent.task.BackgroundTask<>();
    String logTag = "MyShelfNewFragment";
    /**
     * Shelf tabs for this instance. onCreate adds ALL_LABEL first, then each shelf whose resource
     * flag is on. updateShelfNames appends or removes the writer shelf later, and isSpecialShelf
     * tests a name against this list.
     */
    protected List<String> shelfNames = new ArrayList<>();
    /**
     * Concatenation of the per-type lists, built by groupItemsByType in the order book, magazine,
     * newspaper, writer, audio, Disney, SkillLane. refreshList and resetAndReload pass it to
     * setItems.
     */
    protected List<ListItemEvent> allItems = new ArrayList<>();
    protected List<ListItemEvent> bookItems = new ArrayList<>();
    protected List<ListItemEvent> magazineItems = new ArrayList<>();
    protected List<ListItemEvent> newsPaperItems = new ArrayList<>();
    protected List<ListItemEvent> audioItems = new ArrayList<>();
    protected List<ListItemEvent> writerItems = new ArrayList<>();
    protected List<ListItemEvent> disneyItems = new ArrayList<>();
    protected List<ListItemEvent> skillLaneItems = new ArrayList<>();
    /**
     * clearAllLists empties both this list and libraryInfoBuffer. clearListsKeepMeta empties only
     * the buffer, so this list and the two group maps outlive a partial reset.
     */
    protected List<UserLibraryInfo> libraryInfoCache = new ArrayList<>();
    protected List<UserLibraryInfo> libraryInfoBuffer = new ArrayList<>();
    /**
     * Keyed by book series name, or by magazine code when an item has no series name. isInGroup
     * treats a missing key as meaning the item is not part of a group.
     */
    protected ArrayMap<String, UserLibraryGroupItemInfo> groupInfoMap = new ArrayMap<>();
    /**
     * Child rows of each group. getChildren looks them up by series name for book, audio and
     * Disney rows, and by magazine code for magazine and newspaper rows.
     */
    protected ArrayMap<String, List<ListItemEvent>> groupItemsMap = new ArrayMap<>();
    /**
     * Runs on the UI thread through hideProgress. It sets isOpeningCancelled to true only when it
     * actually turned a visible spinner off. If a row is selected but no spinner is showing, the
     * flag becomes false. A status icon of -1 clears the row's icon.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (selectedItem != null) {
                if (selectedItem.isProgressShown()) {
                    selectedItem.setProgressShown(false);
                    selectedItem.setStatusIcon(-1);
                    notifyItemAt(selectedIndex);
                    isOpeningCancelled = true;
                } else isOpeningCancelled = false;
            }
        }
    };
    /**
     * Callbacks for the audio loader built in setNodeAt. A failure or a finished download ends in
     * hideProgress. A finish also clears the shared loading flag, records Audio as the active
     * format for that issue, and asks the settings listener to refresh everything. canPlay returns
     * false.
     */
    AudioBookCallback downloadListener = new AudioBookCallback() {
        @Override
        public void onFailed(int error) {
            app.util.Logger.debug(logTag, "on error ");
            hideProgress();
        }

        @Override
        public void onLoading(AudioBook book) {
            notifyAdapterChanged();
            app.util.Logger.debug(logTag, "on start download audio book");
        }

        @Override
        public void onFinished(AudioBook book) {
            app.util.Logger.debug(logTag, "on downloaded audio book");
            // The loading flag is cleared before the active format is saved and the refresh runs,
            // so the refreshed views no longer see a load in progress.
            LibraryUtils.getInstance2().setLoading(false);
            LibraryUtils.getInstance2().saveIssueActiveFormat(book.getIssueCode(), ContentFormat2.Audio, true);
            SettingManager.getInstance().getListener().refreshAll();
            hideProgress();
        }

        @Override
        public void onPrepared(AudioBook book) {
        }

        @Override
        public boolean canPlay() {
            return false;
        }
    };
    /**
     * Passed to the Epub and PDF loaders that setNodeAt builds. When content completes it marks
     * the completion flags for the issue and redraws the list on the UI thread. onCancel only
     * clears the spinner.
     */
    protected ReaderCallback completeListener = new ReaderCallback() {
        @Override
        public void onStart() {
            app.util.Logger.debug(logTag, "onCompleteCover :");
        }

        @Override
        public void onFinished(boolean finished) {
            app.util.Logger.debug(logTag, "CompleteContentListener : onViewStopOnExit");
        }

        @Override
        public void onComplete(IssueInfo item, ContentFormat2 format) {
            app.util.Logger.debug(logTag, "compleContent :");
            // The issue is cast straight to UserLibraryInfo, so this callback only suits loaders
            // that were built from library records. Any other IssueInfo would throw a
            // ClassCastException here.
            UserLibraryInfo info = (UserLibraryInfo)item;
            info.setComplete(true);
            // The format comes from the loader. NONE marks every format the issue offers, and any
            // other value marks just that one, as openAllFormats does.
            openAllFormats(info, true, format);
            // When this fragment has no activity or its activity is closing, the redraw goes
            // through the app's current activity, so the adapter is still told about the change on
            // a UI thread.
            if (getActivity() == null || getActivity().isFinishing()) {
                AppConfig.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdapterChanged();
                    }

                });
            }
            else getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyAdapterChanged();
                }
            });

        }

        @Override
        public void onCancel() {
            app.util.Logger.debug(logTag, "CompleteContentListener : onCancel then stop current progress item");
            hideProgress();
        }
    };
    private List<UserMatchingLibraryInfo> matchingInfos = null;
    private Handler uiHandler = new Handler();
    boolean isOpeningCancelled = false;
    protected AudioLibraryApi audioState = new AudioLibraryApi();
    Handler mainHandler = new Handler();
    /**
     * Receives download progress for the row being opened. Each call replaces any pending update
     * with a fresh runnable. The runnable does not use the percent it is handed. It reads cover
     * and content progress from the issue open in the current viewer and shows whichever stage is
     * still running on the selected row.
     */
    protected ProgressListener coverProgressListener = new ProgressListener() {
        @Override
        public void onProgress(final int percent) {
            // Removing the older runnable before posting means that if many progress calls arrive
            // within one frame, only the last one runs.
            if (pendingProgressTask != null) { uiHandler.removeCallbacks(pendingProgressTask);
            }
            pendingProgressTask = new Runnable() {
                @Override
                public void run() {
                    // With no viewer open there is nothing to measure, so the row is only redrawn.
                    if (ViewerController.getInstance() == null
                            || ViewerController.getInstance().getCurrentViewer() == null) {
                        app.util.Logger.debug(logTag, "Ummm... when its doing here");
                        findSelectedItem();
                        notifyItemAt(selectedIndex);
                        return;
                    }
                    IssueInfo item = ViewerController.getInstance().getCurrentViewer()
                            .getIssueInfo();
                    findSelectedItem();
                    if (item != null) {
                        // A null selection means no row is waiting for this download, so nothing
                        // is drawn.
                        if (selectedItem == null) {
                            return;
                        }
                        findSelectedItem();
                        // The cover comes first. While the cover is not yet downloaded the spinner
                        // shows the cover percent. Once the cover is done it shows the content
                        // percent, and once both are done control falls through to the block that
                        // hides the spinner. Example: cover done and content at 45 gives 45
                        // percent; content reported as 150 returns without any change.
                        if (!item.isDownloadedCover()) {
                            // Cover download not complete
                            if (selectedItem != null) {
                                if (!selectedItem.isProgressShown()) {
                                    app.util.Logger.debug(logTag, "run: show progress if cover "
                                            + "download not finish ");
                                    selectedItem.setProgressShown(true);
                                    // The loader icon is set only the first time the spinner turns
                                    // on, while the percent is updated on every pass.
                                    selectedItem.setStatusIcon(ResourceIds.DrawableIds.loader);
                                }
                                selectedItem.setProgressPercent(item.getCurrentCoverPercent());
                                notifyItemAt(selectedIndex);
                                return;
                            }
                        } else {
                            if (!item.isDownloadedContent()) {
                                if (selectedItem != null) {
                                    // Content download not complete
                                    int value = item.getCurrentContentPercent();
                                    // Values above maxPercent are ignored, so the spinner keeps
                                    // whatever percent it showed last.
                                    if (value > maxPercent) {
                                        return;
                                    }
                                    app.util.Logger.debug(logTag, "run: show progress 2 if content " +
                                            "download not finish " + selectedItem.isProgressShown());
                                    if (!selectedItem.isProgressShown()) {
                                        selectedItem.setProgressShown(true);
                                        selectedItem.setStatusIcon(ResourceIds.DrawableIds.loader);
                                    }

                                    selectedItem.setProgressPercent(value);
                                    notifyItemAt(selectedIndex);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when both downloads are done, or when the viewer has no issue. A
                    // spinner still on screen is turned off and its icon cleared.
                    if (selectedItem != null) {
                        if (selectedItem.isProgressShown()) {
                            app.util.Logger.debug(logTag, "run: hide progress if mOpeningApter not " +
                                    "null and progress still showing");
                            selectedItem.setProgressShown(false);
                            selectedItem.setStatusIcon(-1);
                            notifyItemAt(selectedIndex);
                        }
                    }

                }
            };
            // uiHandler was built with no Looper argument, so it runs on the Looper of the thread
            // that created the fragment.
            uiHandler.post(pendingProgressTask);
        }

        @Override
        public void onComplete() {
        }
    };


    static {
        // Sort rule for purchase date. merge returns whichever of the two rows has the later
        // purchase time and returns null when the times are equal. If parsing throws, including a
        // null result whose getTime fails, the catch returns n1. Example: times of 2000 ms and
        // 1000 ms give n1, and 1000 ms against 2000 ms gives n2.
        sortOptions.add(new MergeRule<ListItem<ListItemEvent>>(){

            @Override
            public String getKey() {
                return SortOrder.SORT_ADDED.toString();
            }

            @Override
            public ListItem<ListItemEvent> merge(ListItem<ListItemEvent> n1, ListItem<ListItemEvent> n2) {
                try {
                    Date d1 = DateUtils2.parseDate(((UserLibraryInfo) n1.getEvent().getData()).getPurchaseDate());
                    Date d2 = DateUtils2.parseDate(((UserLibraryInfo) n2.getEvent().getData()).getPurchaseDate());
                    // A tie is reported as null rather than as either row, so the caller decides
                    // how to order rows with equal times.
                    if (d1.getTime() == d2.getTime())
                        return null;
                    else return (d1.getTime() > d2.getTime()) ? n1 : n2;
                }
                catch (final Exception e) {
                    return n1;
                }
            }

            @Override
            public int getWeight() {
                // The weights 0 to 3 follow the order in which the rules are added to the list.
                return 0;
            }
        });
        // Sort rule for issue date. It works like the purchase-date rule: the later issue time
        // wins, equal times give null, and a parse failure gives n1.
        sortOptions.add(new MergeRule<ListItem<ListItemEvent>>() {

            @Override
            public String getKey() {
                return SortOrder.SORT_DATE.toString();
            }

            @Override
            public ListItem<ListItemEvent> merge(ListItem<ListItemEvent> n1, ListItem<ListItemEvent> n2) {
                try {
                    Date d1 = DateUtils2.parseDate(((UserLibraryInfo) n1.getEvent().getData()).getIssueDate());
                    Date d2 = DateUtils2.parseDate(((UserLibraryInfo) n2.getEvent().getData()).getIssueDate());
                    if (d1.getTime() == d2.getTime())
                        return null;
                    else return (d1.getTime() > d2.getTime()) ? n1 : n2;
                }
                catch (final Exception e) {
                    return n1;
                }
            }

            @Override
            public int getWeight() {
                return 1;
            }
        });
        // Sort rule for title. titleOf uses the series name for groupable book-like rows and the
        // item name otherwise. Magazine and newspaper rows use the magazine name, and any other
        // shelf type uses an empty string.
        sortOptions.add(new MergeRule<ListItem<ListItemEvent>>() {
            private String titleOf(ListItemEvent n) {
                if (n.getShelfType() == ListItemEvent.ShelfItemType.BOOK
                        || n.getShelfType() == ListItemEvent.ShelfItemType.SKILLLANE
                        || n.getShelfType() == ListItemEvent.ShelfItemType.DISNEY
                        || n.getShelfType() == ListItemEvent.ShelfItemType.WRITER
                        || n.getShelfType() == ListItemEvent.ShelfItemType.AUDIO) {
                    // For SkillLane rows this follows canHaveGroup, whereas getLabel always shows
                    // a SkillLane item's name. So the sort key and the visible label can differ
                    // for a SkillLane item that can be grouped.
                    if ( ((UserLibraryInfo)n.getData()).canHaveGroup())
                        return ((UserLibraryInfo)n.getData()).getBookSeriesName();
                    else return ((UserLibraryInfo)n.getData()).getName();
                }
                else if (n.getShelfType() == ListItemEvent.ShelfItemType.MAGAZINE ||
                        n.getShelfType() == ListItemEvent.ShelfItemType.NEWSPAPER) {
                    return ((UserLibraryInfo)n.getData()).getMagazineName();
                }
                else return "";
            }
            @Override
            public String getKey() {
                return SortOrder.SORT_TITLE.toString();
            }

            @Override
            public ListItem<ListItemEvent> merge(ListItem<ListItemEvent> n1, ListItem<ListItemEvent> n2) {
                // Titles are compared without regard to case, so "abc" and "ABC" tie and return
                // null. Otherwise the smaller title wins: for "apple" against "Banana",
                // compareToIgnoreCase is negative, so n1 is returned.
                if (titleOf(n1.getEvent()).equalsIgnoreCase(titleOf(n2.getEvent())))
                    return null;
                else {
                    return (titleOf(n1.getEvent()).compareToIgnoreCase(titleOf(n2.getEvent())) > 0) ? n2 : n1;
                }
            }

            @Override
            public int getWeight() {
                return 2;
            }
        });

        // Sort rule for the most recent read. The later read time wins, equal times give null, and
        // a parse failure gives n1. canExpand shows rows flat under this rule, as it does under
        // both date rules.
        sortOptions.add(new MergeRule<ListItem<ListItemEvent>>(){

            @Override
            public String getKey() {
                return SortOrder.SORT_RECENT.toString();
            }

            @Override
            public ListItem<ListItemEvent> merge(ListItem<ListItemEvent> n1, ListItem<ListItemEvent> n2) {
                try {
                    Date d1 = DateUtils2.parseDate(((UserLibraryInfo) n1.getEvent().getData()).getRecentReadDate());
                    Date d2 = DateUtils2.parseDate(((UserLibraryInfo) n2.getEvent().getData()).getRecentReadDate());
                    if (d1.getTime() == d2.getTime())
                        return null;
                    else return (d1.getTime() > d2.getTime()) ? n1 : n2;
                }
                catch (final Exception e) {
                    return n1;
                }
            }

            @Override
            public int getWeight() {
                return 3;
            }
        });
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public LibraryShelfFragment(){
    }

    public LibraryShelfFragment(Activity activity) {
        super(activity);
    }


    /**
     * Only sample books count as leaves. Any other book, and every other shelf type, returns
     * false.
     */
    @Override
    public boolean isLeaf(ListItemEvent item){
        return item.getShelfType() == ListItemEvent.ShelfItemType.BOOK && ((UserLibraryInfo) item.getData()).isSample();
    }

    @Override
    public List<MergeRule<ListItem<ListItemEvent>>> getSortOptions() {
        return sortOptions;
    }

    /**
     * Returns the shelf to an empty, single-view state before new data arrives. The viewer closes
     * first, then the lists empty, and the multi-select and matching-info cache reset. Both
     * loaders are cancelled before the empty list is shown. Clearing matchingInfos makes the next
     * getMatchingInfos read the database again.
     */
    public void resetAndReload() {
        ViewerController.getInstance().closeViewer();
        clearAllLists();
        isNeedRefresh = true;
        setMultiSelectActive(false);
        matchingInfos = null;

        if (mainLoader != null) mainLoader.cancel();
        if (secondaryLoader != null) secondaryLoader.cancel();
        setViewMode(LibraryFragment.ViewMode.SINGLE);

        // allItems was emptied by clearAllLists just above, so this shows an empty shelf until a
        // load fills the lists again.
        setItems(allItems);
        // The writer shelf is added only while writer items exist. After a reset it is removed and
        // the collection moves to the first selected tag, which assumes getSelectedTags is not
        // empty.
        if (shelfNames.contains(writerShelfName)) {
            shelfNames.remove(writerShelfName);
            setCurrentCollection(getSelectedTags().get(0));
        }

    }

    /**
     * Opening path for audio rows. With a network, checkBeforeOpen chooses between onShow, which
     * continues to the mature-content check, and onHide or onCancel, which clear a visible spinner
     * and mark the opening as cancelled. Without a network the check is skipped and control goes
     * straight to the mature-content step.
     */
    protected void openWithDownloadCheck(final ListItem<ListItemEvent> n, final int position) {
        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        boolean isNetworkAvailable = StorageHelper.isNetworkAvailable(AppConfig.getInstance()
                .getContext(), true);

        if (isNetworkAvailable) {
            LibraryUtils.getInstance2().checkBeforeOpen(info, new ConfirmListener() {
                @Override
                public void onHide() {
                    if (selectedItem != null && selectedItem.isProgressShown()) {
                        selectedItem.setProgressShown(false);
                        notifyItemAt(selectedIndex);
                        isOpeningCancelled = true;
                    }
                }

                @Override
                public void onShow() {
                    confirmMatureContent(n, position);
                }

                @Override
                public void onCancel() {
                    if (selectedItem != null && selectedItem.isProgressShown()) {
                        selectedItem.setProgressShown(false);
                        notifyItemAt(selectedIndex);
                        isOpeningCancelled = true;
                    }
                }
            });
        } else {
            confirmMatureContent(n, position);
        }
    }

    /**
     * Content that is not mature opens at once. Mature content shows the age dialog only while the
     * content warning is on. In the first listener, ticking the box turns future warnings off and
     * the item then opens. The confirm listener turns parental control on and publishes
     * AGE_CONFIRMED, which update handles by reloading, and it does not open the item.
     */
    private void confirmMatureContent(final ListItem<ListItemEvent> n, final int position) {
        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        if (!info.isMatureContent()) {
            openItemNow(n, position);
            return;
        }

        if (AppPreferences.shouldShowContentWarning(getActivity())) {
            Resources r = getResources();
            DialogHelper.getInstance().showCheckboxDialog(getActivity(), true,
                    r.getString(ResourceIds.StringIds.check_warning_title),
                    r.getString(ResourceIds.StringIds.check_age_warning),
                    r.getString(ResourceIds.StringIds.first_shelf),
                    r.getString(ResourceIds.StringIds.second_shelf),
                    new DialogHelper.OnCheckedListener() {
                        @Override
                        public void onChecked(boolean checked) {
                            if (checked) {
                                setMatureAllowed(getActivity());
                            }
                            openItemNow(n, position);
                        }
                    }, new DialogHelper.OnCheckedConfirmListener() {
                        @Override
                        public void onCheckedConfirm(boolean checked) {
                            if (checked) {
                                setMatureAllowed(getActivity());
                            }
                            AppPreferences.setParentalControl(getActivity(), true);
                            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent
                                    .AGE_CONFIRMED, null));
                        }
                    });
        } else {
            openItemNow(n, position);
        }
    }

    /**
     * The audio permission is checked with the server only when the profile is valid and the
     * item's permission level is above 0. Otherwise the book opens directly. Every outcome of the
     * request ends in shouldStop. A denial shows a dialog and does not open anything.
     */
    private void requestPermissionThenOpen(final ListItem<ListItemEvent> n, final int position) {
        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        if (UserSessionManager.getInstance().getUserSession().getAccount().getProfile() != null
                && UserSessionManager.getInstance().getUserSession().getAccount().getProfile()
                .isValid() && info.getPermissionLevel() > 0) {
            final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(
                    JacksonSpringAndroidSpiceService.class);

            request.start(getActivity());
            request.execute(UserSessionManager.getInstance().getUserClient().getPermissionApi().checkAudioPermission(info.getIssueCode()), new RequestListener<PermissionRest>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // An HTTP client error carries a server message, which is read from
                    // error.message in the JSON body. A body that is not JSON, or has no such
                    // keys, gives an empty message. Every other failure shows the generic
                    // connection error instead.
                    if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {
                        String result = ((org.springframework.web.client.HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();

                        String retVal;

                        try {
                            JSONObject resultJson = new JSONObject(result);
                            retVal = resultJson.getJSONObject("error").getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            retVal = "";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(retVal)
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources()
                                                .getString(ResourceIds.StringIds.ok_string),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }

                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        request.shouldStop();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString
                                    (ResourceIds.StringIds.error_connection_string))
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getResources()
                                            .getString(ResourceIds.StringIds.ok_string),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }

                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    request.shouldStop();
                }

                @Override
                public void onRequestSuccess(PermissionRest permissionRest) {
                    SharedPreferenceUtils.setCanAccessCorpContentAudio(getActivity(), permissionRest.getData().isAllowed());
                    SharedPreferenceUtils.setSecondBeforeExpiredAudio(getActivity(), permissionRest.getData().getSecondsBeforeExpired());
                    // The expiry is stored as an absolute time: now plus the seconds granted.
                    // Example: 3600 seconds granted at a clock of 1,000,000 ms stores 4,600,000
                    // ms.
                    long accessStampAudio = DateUtils.addSeconds(new Date(System.currentTimeMillis()), permissionRest.getData().getSecondsBeforeExpired()).getTime();
                    SharedPreferenceUtils.setAccessTimeStampAudio(getActivity(), accessStampAudio);
                    if (permissionRest.getData().isAllowed()) {
                        openAudioBook(n, position);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getResources().getString(AppResources.StringIds.audio_not_allowed_message))
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources().getString(AppResources.StringIds.audio_not_allowed_button),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    request.shouldStop();
                }
            });
        } else {
            openAudioBook(n, position);
        }
    }

    /**
     * Format and quality both depend on whether the book is à la carte. The request is kept in
     * activeRequest before it runs, so a later clearSelection2 can cancel it. AudioDownloadTask
     * receives the fragment, the row, its position and the record.
     */
    private void openAudioBook(final ListItem<ListItemEvent> n, final int position) {
        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        String format = AudioRequestParams.getFormat(!info.isALaCarte());
        String quality = AudioRequestParams.getQuality(!info.isALaCarte());
        activeRequest = UserSessionManager.getInstance().getUserClient().getAudioApi().getAudioUrlRequest(info.getAudioBookID(), UserSessionManager.getInstance().getUserSession().getAccount().getToken(), quality, format);
        // The cast requires the audio API to return a SpringAndroidSpiceRequest, because the spice
        // manager is given that type.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = (com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest) activeRequest;
        getSpiceManager().execute(request, new AudioDownloadTask(this, n, position, info));
    }


    /**
     * Allowing mature content means turning the content warning off, so shouldShowContentWarning
     * stops showing the age dialog.
     */
    protected static void setMatureAllowed(Context fromContext) {
        AppPreferences.setContentWarning(fromContext, false);
    }

    /**
     * Builds the callbacks the reader uses to drive this row's spinner, then opens the issue after
     * a revision check. The spinner is skipped for Ixvavel content.
     */
    private void prepareAndOpenItem(final View v, final UserLibraryInfo info,
                                    final ListItem<ListItemEvent> n, final int position,
                                    final ReaderCallback l) {
        final UserLibraryInfo xd = (UserLibraryInfo) n.getEvent().getData();

        // setFormat pins this row as the selection and attaches coverProgressListener to the
        // record, so later progress updates reach this row. isShowingMenu reports true until the
        // user cancels. showMenu, hideMenu and previousPage all hide the spinner, and isLoading
        // always returns true.
        ReaderController openListener = new ReaderController() {
            @Override
            public void setFormat(ContentFormat2 format) {
                selectedItem = n;
                selectedIndex = position;
                // Stores the row's position on the record next to the progress listener, both
                // taken from the tap that started this opening.
                info.setCurrentLibraryItemPos(position);
                info.setProgressDownloadCoverListener(coverProgressListener);
                // Content is not complete
                if( (!info.isIxvavelFormat()) &&
                        (!selectedItem.isProgressShown())){
                    selectedItem.setProgressShown(true);
                    selectedItem.setStatusIcon(ResourceIds.DrawableIds.loader);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemAt(selectedIndex);
                        }
                    });
                }

                // Because the spinner is already on at this point, nextPage only redraws the row.
                nextPage();
            }

            @Override
            public boolean isShowingMenu() {
                return !isOpeningCancelled;
            }

            @Override
            public void showMenu() {
                hideProgress();
            }

            @Override
            public void hideMenu() {
                hideProgress();
            }

            @Override
            public void nextPage() {
                if (selectedItem != null) {

                    if (!selectedItem.isProgressShown()) {
                        // The spinner is turned on only if the content is not yet downloaded in
                        // its active format and that format is not Ixvavel.
                        if (!isChecked((ListItemEvent) selectedItem.getEvent()) &&
                                (((UserLibraryInfo) ((ListItemEvent) selectedItem.getEvent()).getData())
                                        .getActiveFormat() != ContentFormat2.IXVAVEL)) {
                            selectedItem.setProgressShown(true);
                            selectedItem.setStatusIcon(ResourceIds.DrawableIds.loader);
                        }
                    }
                    notifyItemAt(selectedIndex);
                }
            }

            @Override
            public void previousPage() {
                hideProgress();
            }

            @Override
            public boolean isLoading() {
                return true;
            }
        };

        // In the callers shown, both xd and info are the data of n, so the revision check and the
        // reader work on the same record.
        LibraryUtils.getInstance2().viewMagazineWithRevisionChecking(getActivity()
                , openListener
                , xd
                , l);
    }

    /**
     * Does nothing while the fragment is detached or its activity is closing. Otherwise it runs
     * the shared hideProgressTask on the UI thread.
     */
    private void hideProgress() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        getActivity().runOnUiThread(hideProgressTask);

    }

    /**
     * Brings stored chapter records in line with the chapters found for an audio book.
     * chapterInfos is indexed with the same position as foundChapters, so the two lists must line
     * up. When chapters are stored, only the first min(stored, found) stored chapters are visited.
     * When none are stored, one new record is built and saved for each found chapter.
     */
    final void syncAudioChapters(ListItem<ListItemEvent> n, FeaturedListLoader l,
                                 List<ObAudioChapterData> chapters, List<AudioFileInfo> foundChapters) {
        List<AudioChapterInfo> chapterInfos = ((AudioChapterList) l.getData()).getList();
        if(chapters.size()>0) {
            // Example: 5 stored and 3 found gives 3, so stored chapters 4 and 5 are left as they
            // are. With no chapters found this is 0, the loop never runs, and the modulo below
            // never divides by zero.
            int numChapterMatch = chapters.size() < foundChapters.size() ? chapters.size()
                    : foundChapters.size();
            for (int i = 0, j = 0; i < numChapterMatch; i++) {
                // j is not reset between chapters. The search resumes at the last match and wraps
                // at the end. For example, with found numbers [2,3,1], stored chapter 1 is matched
                // at j=2, then stored chapter 2 wraps to j=0.
                // A stored chapter with no found match is skipped and left as it is.
                int steps = 0;
                while (steps < foundChapters.size()
                        && chapters.get(i).getChapter() != foundChapters.get(j).getNumber()) {
                    j++;
                    j %= foundChapters.size();
                    steps++;
                }
                if (steps == foundChapters.size()) {
                    continue;
                }
                // update and save run only for a stored chapter whose number matched, so a chapter
                // skipped by the continue above keeps its stored data.
                chapters.get(i).update(foundChapters.get(j), chapterInfos.get(j), getActivity());
                chapters.get(i).save(getActivity());
            }
        }else{
            // The user record is looked up by the current customer id and the book's audio id, and
            // each new chapter record is attached to it.
            ObAudioUserData audioUserData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getCustomerId(), ((UserLibraryInfo) n.getEvent().getData()).getAudioBookID(), getActivity());
            List<ObAudioChapterData> audioChapterDataList = new ArrayList<>();
            for(int i = 0; i < foundChapters.size();i++){
                audioChapterDataList.add( new ObAudioChapterData(audioUserData,foundChapters.get(i),chapterInfos.get(i)));
                audioChapterDataList.get(i).save(getActivity());
            }
        }
    }
    /**
     * Compares stored chapter revisions with the found chapters. If they are up to date, l.onShow
     * continues. Otherwise a sync dialog is shown, and its confirm button moves outdated chapters
     * to the new revision and then calls l.onHide. The dialog passes no listener for the other
     * button.
     */
    final void checkAudioChapterRevisions(ListItem<ListItemEvent> n,
                                          final List<AudioFileInfo> foundChapters, FeaturedListLoader featuredListLoader, List<AudioFileInfo> chapterData, final PanelListener l) {
        final ObAudioUserData audioUserData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getCustomerId(), ((UserLibraryInfo) n.getEvent().getData()).getAudioBookID(), getActivity());

        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        List<ObAudioChapterData> chapters = audioUserData.getChapters(getActivity());
        // Up to date when nothing is stored yet, or every chapter is stored with the same revision
        boolean isUpToDate = true;
        if(chapters.size()!=0) {
            // A different chapter count alone marks the book outdated, without comparing any
            // revisions.
            if (foundChapters.size() == chapters.size()) {

                for (int i = 0; i < foundChapters.size(); i++) {
                    AudioFileInfo audioInfo = foundChapters.get(i);
                    boolean foundChapter = false;
                    // The search for each found chapter stops at the first stored chapter with the
                    // same number, or as soon as a revision differs. Example: found chapter 1 at
                    // revision 2 against stored chapter 1 at revision 1 sets isUpToDate to false.
                    for (ObAudioChapterData cpt : chapters) {
                        if (cpt.getChapter() == audioInfo.getNumber()) {
                            if (cpt.getRevision() != audioInfo.getContentRevision()) {
                                isUpToDate = false;
                            }
                            foundChapter = true;
                        }
                        if (foundChapter || !isUpToDate) {
                            break;
                        }
                    }
                    // A found chapter number with no stored match also marks the book outdated and
                    // ends the outer loop.
                    if (!foundChapter) {
                        isUpToDate = false;
                        break;
                    }
                }

            } else {
                isUpToDate = false;
            }
        }
        if (isUpToDate) {
            l.onShow();
        } else {
            DialogHelper.showTwoButtonDialog(getActivity(), false, AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.updated_content_string),
                    AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.content_updating)
                    , AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.sync_content)
                    , ""
                    , true, false, new DialogHelper.OnConfirmListener() {
                @Override
                public void onConfirmClick() {
                    // Remove outdated chapter files and move them to the new revision
                    List<ObAudioChapterData> audioChapterData = audioUserData.getChapters(getActivity());
                    // Only chapters whose number matches a found chapter and whose revision
                    // differs are changed. Each loses its usage record before it moves to the new
                    // revision.
                    for(ObAudioChapterData existingChapter : audioChapterData){
                        for(AudioFileInfo chapterInfo : foundChapters){
                            if(existingChapter.getChapter() == chapterInfo.getNumber() && existingChapter.getRevision() != chapterInfo.getContentRevision()){
                                LibraryUtils.getInstance2().deleteUsageItem(new UsageItemAudioChapterInfoAdapter(existingChapter),false);
                                existingChapter.updateToNewRevision(getActivity());
                            }
                        }
                    }
                    // The library record's revision is saved after the chapter loop, so it changes
                    // only once the stale chapter files have been dealt with.
                    LibraryUtils.getInstance2().updateRevisionAndSave(info, getActivity());
                    l.onHide();
                }
            }, null);
        }
    }
    /**
     * Opens a SkillLane course. With a network, checkBeforeOpen's onShow requests the course,
     * shows a progress dialog and asks openSkillLaneOrWarn to open it. The dialog closes when the
     * result arrives, whether the result is true or false. onHide and onCancel do nothing, and
     * with no network a network-error dialog is shown instead.
     */
    private void downloadSkillLaneCourse(final ListItem<ListItemEvent> n) {
        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();

        boolean isNetworkAvailable = StorageHelper.isNetworkAvailable(AppConfig.getInstance()
                .getContext(), true);
        if (isNetworkAvailable){
            LibraryUtils.getInstance2().checkBeforeOpen(info, new ConfirmListener() {
                @Override
                public void onShow() {
                    UserSessionManager.getInstance().getUserClient().getLibraryApi().requestSkillLaneCourse(StorageHelper.folderName,
                            info.getIssueCode(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getCustomerId());
                    // The arguments mean no title, a determinate bar (false) and a dialog the user
                    // can cancel (true).
                    final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(ResourceIds.StringIds.txt_connect_skill_lane), false, true);
                    LibraryUtils.getInstance2().openSkillLaneOrWarn(info.getIssueCode(), info.getTitle(), getActivity(), getSpiceManager(), new common.concurrent.task.BackgroundTask.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
        else
            DialogHelper.showTwoButtonDialog(getActivity(), false, getActivity().getResources().getString(AppResources.StringIds.network_error_title), getActivity().getResources().getString(AppResources.StringIds.network_error_message), getActivity().getResources().getString(AppResources.StringIds.network_error_button), null, true, true, null, null);

    }

    /**
     * Turns the selected row's spinner off, with the redraw on the UI thread, and resets
     * isOpeningCancelled to false in every case, even when no row is selected.
     */
    private void cancelProgress() {
        if (selectedItem != null) {
            if (selectedItem != null && selectedItem.isProgressShown()) {
                selectedItem.setProgressShown(false);
                selectedItem.setStatusIcon(-1);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemAt(selectedIndex);
                    }
                });
            }
        }
        isOpeningCancelled = false;
    }

    /**
     * The same permission flow as openSkillLaneItem, applied to buffet items with a valid profile.
     * It stores the corporate access flag, the seconds left and the expiry time, and on approval
     * it continues to downloadCourseItem. Items that are not buffet, or a profile that is missing
     * or not valid, go straight to the download.
     */
    public void openCourseItem(final ListItem<ListItemEvent> n) {
        UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        if (UserSessionManager.getInstance().getUserSession().getAccount().getProfile() != null
                && UserSessionManager.getInstance().getUserSession().getAccount().getProfile()
                .isValid() && info.isBeBuffet()) {
            final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(
                    JacksonSpringAndroidSpiceService.class);

            request.start(getActivity());
            request.execute(UserSessionManager.getInstance().getUserClient().getPermissionApi().checkSkillLanePermission(info.getIssueCode()), new RequestListener<PermissionRest>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {
                        String result = ((org.springframework.web.client.HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();

                        String retVal;

                        try {
                            JSONObject resultJson = new JSONObject(result);
                            retVal = resultJson.getJSONObject("error").getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            retVal = "";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(retVal)
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources()
                                                .getString(ResourceIds.StringIds.ok_string),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }

                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        request.shouldStop();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString
                                    (ResourceIds.StringIds.error_connection_string))
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getResources()
                                            .getString(ResourceIds.StringIds.ok_string),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }

                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    request.shouldStop();
                }

                @Override
                public void onRequestSuccess(PermissionRest permissionRest) {
                    SharedPreferenceUtils.setCanAccessCorpContent(getActivity(), permissionRest
                            .getData().isAllowed());
                    SharedPreferenceUtils.setSecondBeforeExpired(getActivity(), permissionRest
                            .getData().getSecondsBeforeExpired());
                    // The same absolute expiry as for audio, written to the keys that are not for
                    // audio. Example: 60 seconds granted at 5,000 ms stores 65,000 ms.
                    long accessStamp = DateUtils.addSeconds(new Date(System.currentTimeMillis()), permissionRest.getData().getSecondsBeforeExpired()).getTime();
                    SharedPreferenceUtils.setAccessTimeStamp(getActivity(), accessStamp);
                    if (permissionRest.getData().isAllowed()) {
                        downloadCourseItem(n);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getResources().getString
                                (ResourceIds.StringIds.error_restricted))
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources()
                                                .getString(ResourceIds.StringIds.ok_string),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }

                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    request.shouldStop();
                }
            });
        } else {
            downloadCourseItem(n);
        }
    }

    /**
     * Differs from openCourseItem only in its last step: an allowed or unchecked item goes to
     * downloadSkillLaneCourse, which opens through openSkillLaneOrWarn.
     */
    protected void openSkillLaneItem(final ListItem<ListItemEvent> n) {
        UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        if (UserSessionManager.getInstance().getUserSession().getAccount().getProfile() != null
                && UserSessionManager.getInstance().getUserSession().getAccount().getProfile()
                .isValid() && info.isBeBuffet()) {
            final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(
                    JacksonSpringAndroidSpiceService.class);

            request.start(getActivity());
            request.execute(UserSessionManager.getInstance().getUserClient().getPermissionApi().checkSkillLanePermission(info.getIssueCode()), new RequestListener<PermissionRest>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {
                        String result = ((org.springframework.web.client.HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();

                        String retVal;

                        try {
                            JSONObject resultJson = new JSONObject(result);
                            retVal = resultJson.getJSONObject("error").getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            retVal = "";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(retVal)
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources()
                                                .getString(ResourceIds.StringIds.ok_string),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }

                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        request.shouldStop();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString
                                    (ResourceIds.StringIds.error_connection_string))
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getResources()
                                            .getString(ResourceIds.StringIds.ok_string),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }

                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    request.shouldStop();
                }

                @Override
                public void onRequestSuccess(PermissionRest permissionRest) {
                    SharedPreferenceUtils.setCanAccessCorpContent(getActivity(), permissionRest
                            .getData().isAllowed());
                    SharedPreferenceUtils.setSecondBeforeExpired(getActivity(), permissionRest
                            .getData().getSecondsBeforeExpired());
                    long accessStamp = DateUtils.addSeconds(new Date(System.currentTimeMillis()), permissionRest.getData().getSecondsBeforeExpired()).getTime();
                    SharedPreferenceUtils.setAccessTimeStamp(getActivity(), accessStamp);
                    if (permissionRest.getData().isAllowed()) {
                        downloadSkillLaneCourse(n);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getResources().getString
                                (ResourceIds.StringIds.error_restricted))
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources()
                                                .getString(ResourceIds.StringIds.ok_string),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }

                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    request.shouldStop();
                }
            });
        } else {
            downloadSkillLaneCourse(n);
        }
    }

    /**
     * Handles a tap on an issue row. A tap on the row already loading cancels the opening. A tap
     * on another row first hides any spinner. The item then passes the buffet access gate, then
     * the mature-content dialog if one is needed, and finally checkBuffetAndOpen.
     */
    protected void onIssueItemClicked(final View v, final ListItem<ListItemEvent> n, final int position,
                                      final ReaderCallback l) {
        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        // The second tap on the row that is loading acts as a cancel. It clears the spinner and
        // icon, drops this issue's queued download if that download is the active one, clears the
        // selection and marks the opening as cancelled.
        if (selectedItem != null && selectedItem == n) {
            if (selectedItem.isProgressShown()) {
                selectedItem.setProgressShown(false);
                selectedItem.setStatusIcon(-1);
                notifyItemAt(selectedIndex);
                // Stop the download of the item that is currently being opened
                if (DownloadQueueManager.getInstance().getActive() != null
                        && DownloadQueueManager.getInstance().getActive().getViewer().getIssueInfo()
                        .getIssueCode().equals(info.getIssueCode())) {
                    BaseLoader loader;
                    ContentFormat2 format;
                    // The loader is built only to describe this issue for removeQueue. Epub issues
                    // use Epub and every other issue uses PDF, with no completion callback passed.
                    if (info.isEpubFormat()) {
                        loader = new EpubLoader(AppConfig.getInstance().getCurrentActivity(), info, null);
                        format = ContentFormat2.Epub;
                    } else {
                        loader = new PdfViewerController(AppConfig.getInstance().getCurrentActivity(), info, getSpiceManager(), null, false);
                        format = ContentFormat2.PDF;
                    }
                    DownloadQueueManager.getInstance().removeQueue(new IssueQueueItem(info.getIssueCode(), info.getContentType(), loader, format));
                }
                clearSelection2();
                isOpeningCancelled = true;
                return;
            } else isOpeningCancelled = false;
        } else {
            hideProgress();
            isOpeningCancelled = false;
        }
        // Buffet items that fail the local access check return here without showing any message.
        if (info.isBeBuffet() && !LibraryUtils.isAccessAllowed(getActivity(), info.getPermissionLevel(), info.isDisney())) {
            return;
        }
        if (!info.isMatureContent()) {
            checkBuffetAndOpen(v, info, n, position, l);
            return;
        }

        if (AppPreferences.shouldShowContentWarning(getActivity())) {
            Resources r = getResources();
            DialogHelper.getInstance().showCheckboxDialog(getActivity(), true,
                    r.getString(ResourceIds.StringIds.check_warning_title),
                    r.getString(ResourceIds.StringIds.check_age_warning),
                    r.getString(ResourceIds.StringIds.first_shelf),
                    r.getString(ResourceIds.StringIds.second_shelf),
                    new DialogHelper.OnCheckedListener() {
                        @Override
                        public void onChecked(boolean checked) {
                            if (checked) {
                                setMatureAllowed(getActivity());
                            }
                            checkBuffetAndOpen(v, info, n, position, l);
                        }
                    }, new DialogHelper.OnCheckedConfirmListener() {
                        @Override
                        public void onCheckedConfirm(boolean checked) {
                            if (checked) {
                                setMatureAllowed(getActivity());
                            }
                            AppPreferences.setParentalControl(getActivity(), true);
                            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent
                                    .AGE_CONFIRMED, null));
                        }
                    });
        } else {
            checkBuffetAndOpen(v, info, n, position, l);
        }
    }

    /**
     * Only runs while the fragment is added to a live activity, since it reads resources. The
     * empty collection uses its own column count, and every other collection uses the normal shelf
     * grid count.
     */
    public void updateColumnCount() {
        if (getActivity() == null || getActivity().isFinishing() || (!isAdded())) {
            return;
        }
        if (getCurrentCollection().equalsIgnoreCase(EMPTY_LABEL)) {
            setGridSpan(getResources().getInteger(ResourceIds.IntegerIds.my_shelf_empty_grid_columns));
        } else {
            setGridSpan(getResources().getInteger(ResourceIds.IntegerIds.my_shelf_grid_columns));
        }
    }

    /**
     * Saves one completion flag per issue code and format. isChecked later reads the flag for the
     * active format.
     */
    protected void openIssueFormat(String issueCode, ContentFormat2 format, boolean complete) {
        SharedPreferenceUtils.setDownloadComplete(getActivity(),issueCode,format,complete);
    }

    @Override
    public boolean isRefreshAllowed() {
        // A refresh is allowed only after LibrarySync reports that everything has loaded.
        return LibrarySync.isAllLoaded();
    }

    /**
     * NONE means every format the issue offers (PDF, Epub, Ixvavel) gets the same completion
     * flag. Any other value marks just that format.
     */
    protected void openAllFormats(UserLibraryInfo info, boolean complete, ContentFormat2 format) {
        if (ContentFormat2.NONE.equals(format)) {
            // Example: an issue that offers PDF and Epub, with NONE passed, gets two flags, one
            // for each format. Ixvavel is left alone because the issue does not offer it.
            List<ContentFormat2> list = new ArrayList<>();
            if (info.isPDFFormat()) {
                list.add(ContentFormat2.PDF);
            }
            if (info.isEpubFormat()) {
                list.add(ContentFormat2.Epub);
            }
            if (info.isIxvavelFormat()) {
                list.add(ContentFormat2.IXVAVEL);
            }
            for (ContentFormat2 each : list) {
                openIssueFormat(info.getIssueCode(), each, complete);
            }
        }else{
            openIssueFormat(info.getIssueCode(), format, complete);
        }
    }

    /**
     * Starts opening an audio row. A second tap on the row already loading cancels it. Otherwise
     * any other row's spinner is turned off, this row is selected with the caution icon, and the
     * permission check runs.
     */
    protected void openItemNow(final ListItem<ListItemEvent> n, final int position) {
        if (selectedItem != null && selectedItem == n) {
            if (selectedItem.isProgressShown()) {
                selectedItem.setProgressShown(false);
                notifyItemAt(selectedIndex);
                clearSelection2();
                isOpeningCancelled = true;


                return;
            } else isOpeningCancelled = false;
        } else if (selectedItem != null && selectedItem.isProgressShown()) {
            selectedItem.setProgressShown(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemAt(selectedIndex);
                }
            });
        }
        // clearSelection2 also cancels any pending audio request and closes the viewer, so a
        // request from an earlier row cannot complete after this one starts.
        clearSelection2();
        selectedItem = n;
        selectedIndex = position;
        n.setProgressShown(true);
        // This path sets the caution icon, while the reader path uses the loader icon.
        selectedItem.setStatusIcon(ResourceIds.DrawableIds.caution);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemAt(position);
            }
        });
        requestPermissionThenOpen(n,position);
    }


    /**
     * Checks the permission for buffet items before the reader opens. The check runs only when the
     * profile is valid and the permission level is above 0. Kind 0 uses the book endpoint, and
     * every other kind uses the magazine endpoint. Approval leads to prepareAndOpenItem, denial
     * shows a restricted dialog, and items outside the check open directly.
     */
    protected void checkBuffetAndOpen(final View v, final UserLibraryInfo info,
                                      final ListItem<ListItemEvent> n, final int position,
                                      final ReaderCallback l) {
        final UserLibraryInfo xd = (UserLibraryInfo) n.getEvent().getData();
        if (UserSessionManager.getInstance().getUserSession().getAccount().getProfile() != null
                && UserSessionManager.getInstance().getUserSession().getAccount().getProfile()
                .isValid() && xd.isBeBuffet() && xd.getPermissionLevel() > 0) {
            final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(
                    JacksonSpringAndroidSpiceService.class);

            request.start(getActivity());
            // The endpoint depends on the kind: 0 checks the book permission, and 1 or any other
            // value checks the magazine permission.
            request.execute(xd.getKind() == 0 ? UserSessionManager.getInstance().getUserClient().getPermissionApi().checkBookPermission(xd.getIssueCode()) : (xd.getKind() == 1) ? UserSessionManager.getInstance().getUserClient().getPermissionApi().checkMagazinePermission(xd.getIssueCode()) : UserSessionManager.getInstance().getUserClient().getPermissionApi().checkMagazinePermission(xd.getIssueCode()), new RequestListener<PermissionRest>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {
                        String result = ((org.springframework.web.client.HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();

                        String retVal;

                        try {
                            JSONObject resultJson = new JSONObject(result);
                            retVal = resultJson.getJSONObject("error").getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            retVal = "";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(retVal)
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources()
                                                .getString(ResourceIds.StringIds.ok_string),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }

                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        request.shouldStop();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString
                                    (ResourceIds.StringIds.error_connection_string))
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getResources()
                                            .getString(ResourceIds.StringIds.ok_string),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }

                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    request.shouldStop();
                }

                @Override
                public void onRequestSuccess(PermissionRest permissionRest) {
                    SharedPreferenceUtils.setCanAccessCorpContent(getActivity(), permissionRest
                            .getData().isAllowed());
                    SharedPreferenceUtils.setSecondBeforeExpired(getActivity(), permissionRest
                            .getData().getSecondsBeforeExpired());
                    long accessStamp = DateUtils.addSeconds(new Date(System.currentTimeMillis()), permissionRest.getData().getSecondsBeforeExpired()).getTime();
                    SharedPreferenceUtils.setAccessTimeStamp(getActivity(), accessStamp);
                    if (permissionRest.getData().isAllowed()) {
                        prepareAndOpenItem(v, info, n, position, l);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getResources().getString
                                (ResourceIds.StringIds.error_restricted))
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getResources()
                                                .getString(ResourceIds.StringIds.ok_string),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }

                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    request.shouldStop();
                }
            });
        } else {
            prepareAndOpenItem(v, info, n, position, l);
        }
    }

    /**
     * Reloads matchingInfos from this user's database, then deletes from the database every record
     * whose shelf name isSpecialShelf accepts: the all shelf or any tab in shelfNames.
     */
    protected void deleteMatchingInfos() {
        matchingInfos = new ArrayList<>();
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance
                (getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken()
                        .getUserIdText());
        matchingInfos.addAll(manager.getUserLibraryMatchingInfos());
        for (UserMatchingLibraryInfo info : matchingInfos) {
            if (isSpecialShelf(info.getShelfName())) {
                info.deleteFromDatabase(getActivity(), UserSessionManager.getInstance()
                        .getUserSession().getAccount().getToken().getUserIdText());
            }
        }
    }

    @Override
    public void refreshList() {
        setItems(allItems);
    }

    /**
     * Starts a download when the user picks a row, but only with valid access. Audio goes straight
     * to the queue, while other content first shows a format chooser and builds a loader for the
     * chosen format. Without a network the user gets a network-error dialog and nothing is queued.
     */
    @Override
    public void setNodeAt(final int position, final ListItem<ListItemEvent> x) {
        final UserLibraryInfo info = (UserLibraryInfo) x.getEvent().getData();
        if (LibraryUtils.hasValidAccess(info, getActivity())) {
            selectedItem = x;
            selectedIndex = position;
            if (info.isAudioType()) {
                AudioBookController loader = new AudioBookController(getActivity(), info, downloadListener);
                ContentFormat2 contentFormat = ContentFormat2.Audio;
                if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                    // Audio skips the format chooser and is always queued as the Audio format,
                    // without waiting for it to start.
                    DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(loader.getIssueInfo().getIssueCode(), info.getContentType(), loader, contentFormat), false);
                } else {
                    DialogHelper.showTwoButtonDialog(getActivity(), false, getActivity().getResources().getString(AppResources.StringIds.network_error_title), getActivity().getResources().getString(AppResources.StringIds.network_error_message), getActivity().getResources().getString(AppResources.StringIds.network_error_button), null, true, true, null, null);
                }
                return;
            }
            LibraryUtils.getInstance2().selectFormatForMagazine(getActivity(), info, new LibraryUtils.FormatSelectionListener() {
                @Override
                public void onFormatSelected(ContentFormat2 format) {
                    BaseLoader loader = null;
                    // Audio uses the audio listener. Epub and every other format get
                    // completeListener, so onComplete can mark the completed format.
                    if (format.equals(ContentFormat2.Audio)) {
                        loader = new AudioBookController(getActivity(), info, downloadListener);
                    } else if (format.equals(ContentFormat2.Epub)) {
                        loader = new EpubLoader(AppConfig.getInstance().getCurrentActivity(), info, completeListener);
                    } else {
                        loader = new PdfViewerController(AppConfig.getInstance().getCurrentActivity(), info, getSpiceManager(), completeListener, true);
                    }
                    if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                        DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(loader.getIssueInfo().getIssueCode(), info.getContentType(), loader, format), false);
                    } else {
                        DialogHelper.showTwoButtonDialog(getActivity(), false, getActivity().getResources().getString(AppResources.StringIds.network_error_title), getActivity().getResources().getString(AppResources.StringIds.network_error_message), getActivity().getResources().getString(AppResources.StringIds.network_error_button), null, true, true, null, null);
                    }
                    // The position and progress listener are attached even when the network check
                    // failed and nothing was queued.
                    info.setCurrentLibraryItemPos(position);
                    info.setProgressDownloadCoverListener(coverProgressListener);
                }
            }, FormatItemAdapter.MODE_ISSUE);
        }
    }

    /**
     * Fully resets the current selection: percent, secondary progress and icon. It redraws the old
     * row, whose index is left unchanged, cancels any audio request and closes the viewer.
     * isOpeningCancelled is cleared here, so callers that mean to flag a cancel set it again after
     * this call.
     */
    protected void clearSelection2() {
        if (selectedItem != null) {
            selectedItem.setProgressShown(false);
            selectedItem.setProgressPercent(0);
            selectedItem.setSecondaryProgress(0);
            selectedItem.setStatusIcon(-1);
            selectedItem = null;
            notifyItemAt(selectedIndex);
        }
        if (activeRequest != null) {
            getSpiceManager().cancel(activeRequest);
            activeRequest = null;
        }
        isOpeningCancelled = false;
        ViewerController.getInstance().closeViewer();
    }

    /**
     * Maps a localized shelf title onto its internal tag. The "all" title maps to ALL_LABEL, and
     * any title not listed gives an empty tag, which is ignored. The collection changes only when
     * the tag is new, so picking the current shelf again does not reload it.
     */
    public void onShelfNameSelected(String name) {
        String tag;
        if (name.equalsIgnoreCase(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.all_string))) {
            tag = ALL_LABEL;
        } else if (name.equalsIgnoreCase(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.my_shelf_title))) {
            tag = ownedShelfName;
        } else if (name.equalsIgnoreCase(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.downloaded_string))) {
            tag = downloadedShelfName;
        } else if (name.equalsIgnoreCase(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.reading_string))) {
            tag = readingShelfName;
        }else if (name.equalsIgnoreCase(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.favorite_string))) {
            tag = favoriteShelfName;
        }else if (name.equalsIgnoreCase(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.subscribed_string_))) {
            tag = subscribedShelfName;
        } else {
            tag = "";
        }
        if (!getCurrentCollection().equals(tag) && !tag.isEmpty()) {
            setCollection(tag);
        }
    }

    /**
     * Same flow as downloadSkillLaneCourse, except that the course opens through
     * openCourseFromDatabase. The progress dialog closes once that call reports its result.
     */
    public void downloadCourseItem(final ListItem<ListItemEvent> n) {
        final UserLibraryInfo info = (UserLibraryInfo) n.getEvent().getData();
        boolean isNetworkAvailable = StorageHelper.isNetworkAvailable(AppConfig.getInstance()
                .getContext(), true);

        if (isNetworkAvailable) {
            LibraryUtils.getInstance2().checkBeforeOpen(info, new ConfirmListener() {
                @Override
                public void onShow() {
                    UserSessionManager.getInstance().getUserClient().getLibraryApi()
                            .requestSkillLaneCourse(StorageHelper.folderName, info
                                            .getIssueCode(), UserSessionManager.getInstance()
                                    .getUserSession().getAccount().getToken().getCustomerId
                                            ());
                    final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                            getString(ResourceIds.StringIds.txt_connect_skill_lane),
                            false,
                            true);
                    LibraryUtils.getInstance2().openCourseFromDatabase(info.getIssueCode(),
                            info.getTitle(),
                            getActivity(), getSpiceManager(),
                            new common.concurrent.task.BackgroundTask.ResultCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean success) {
                                    dialog.dismiss();
                                }
                            });
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
        else
            DialogHelper.showTwoButtonDialog(getActivity(), false, getActivity().getResources()
                            .getString(AppResources.StringIds.network_error_title),
                    getActivity().getResources().getString(AppResources.StringIds.network_error_message),
                    getActivity().getResources().getString(AppResources.StringIds.network_error_button),
                    null,
                    true,
                    true,
                    null,
                    null);
    }

    @Override
    public void setItems(List<ListItemEvent> items) {
        // The column count is recalculated after every new item set, because switching to or from
        // the empty collection changes the grid span.
        super.setItems(items);
        updateColumnCount();
        flashRecyclerView();

    }

    /**
     * Rebuilds the group names and shows or hides the writer shelf. A null or empty list returns
     * at once, leaving every shelf as it was. A name is added once, in the order first seen. The
     * writer shelf appears when any writer item exists and goes away when none remain.
     */
    protected void updateShelfNames(List<UserLibraryInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        ArrayList<UserLibraryInfo> book_infos = new ArrayList<>();
        book_infos.addAll(infos);
        List<String> groupNames = new ArrayList<>();
        boolean shouldAddWriterShelf = false;
        for (UserLibraryInfo info : book_infos) {
            if (info.isWriterBookType()) {
                shouldAddWriterShelf = true;
            }
            // Groupable items qualify when they are neither book, audio nor writer, or when they
            // have a series name. Example: a groupable book with a series qualifies, and a
            // groupable book with no series does not.
            if (info.canHaveGroup() && ((!info.isBookType() && !info.isAudioType() && !info.isWriterBookType()) || info.haveBookSeriesName())) {
                if (!groupNames.contains(info.getGroupName())) {
                    groupNames.add(info.getGroupName());
                }
            }
        }
        setGroupNames(groupNames);
        if (!shelfNames.contains(writerShelfName) && shouldAddWriterShelf) {
            shelfNames.add(writerShelfName);
        } else if (shelfNames.contains(writerShelfName) && !shouldAddWriterShelf) {
            // If the writer shelf is being shown, the collection moves to the first selected tag
            // before the shelf is removed, so the shelf on screen is never one that no longer
            // exists.
            if (getCurrentCollection().equals(writerShelfName)) {
                setCurrentCollection(getSelectedTags().get(0));
            }
            shelfNames.remove(writerShelfName);
        }
    }

    /**
     * Appends to the type lists and to allItems without clearing them, so the caller must clear
     * them first with clearAllLists or clearListsKeepMeta, or rows would repeat. The first type
     * check that matches decides the list. A record that matches no type is left out.
     */
    protected void groupItemsByType(List<UserLibraryInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        for (UserLibraryInfo info : infos) {
            if (info.isBookType()) {
                bookItems.add(toListItem(info));
            } else if (info.isMagazineType()) {
                magazineItems.add(toListItem(info));
            } else if (info.isNewsPaperType()) {
                newsPaperItems.add(toListItem(info));
            } else if (info.isWriterBookType()) {
                writerItems.add(toListItem(info));
            } else if (info.isAudioType()) {
                audioItems.add(toListItem(info));
            } else if (info.isDisney()) {
                disneyItems.add(toListItem(info));
            } else if(info.isSkilllane()){
                skillLaneItems.add(toListItem(info));
            }
        }
        // allItems is built after the loop, one type list at a time, so rows of the same type stay
        // together instead of in input order.
        allItems.addAll(bookItems);
        allItems.addAll(magazineItems);
        allItems.addAll(newsPaperItems);
        allItems.addAll(writerItems);
        allItems.addAll(audioItems);
        allItems.addAll(disneyItems);
        allItems.addAll(skillLaneItems);
    }
    /**
     * Empties every row list, both group maps and both library lists. Only resetAndReload calls it
     * in the code shown.
     */
    public void clearAllLists() {
        allItems.clear();
        bookItems.clear();
        disneyItems.clear();
        skillLaneItems.clear();
        magazineItems.clear();
        newsPaperItems.clear();
        writerItems.clear();
        audioItems.clear();
        groupInfoMap.clear();
        groupItemsMap.clear();
        libraryInfoCache.clear();
        libraryInfoBuffer.clear();
    }

    /**
     * A lighter reset that keeps the group maps and libraryInfoCache, so grouping still works
     * while the rows are rebuilt.
     */
    public void clearListsKeepMeta() {
        allItems.clear();
        bookItems.clear();
        disneyItems.clear();
        skillLaneItems.clear();
        magazineItems.clear();
        newsPaperItems.clear();
        writerItems.clear();
        audioItems.clear();
        libraryInfoBuffer.clear();
    }

    /**
     * The first matching type decides the shelf type, and NONE is the fallback. Audio is checked
     * before writer here, whereas groupItemsByType checks writer first.
     */
    protected ListItemEvent<UserLibraryInfo> toListItem(UserLibraryInfo info) {
        if (info.isBookType()) {
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.BOOK);
        } else if (info.isMagazineType()) {
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.MAGAZINE);
        } else if (info.isNewsPaperType()) {
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.NEWSPAPER);
        } else if (info.isAudioType()) {
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.AUDIO);
        } else if (info.isWriterBookType()) {
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.WRITER);
        } else if (info.isDisney()) {
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.DISNEY);
        } else if (info.isSkilllane()){
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.SKILLLANE);
        } else {
            return new ListItemEvent<>(info, ListItemEvent.ShelfItemType.NONE);
        }
    }

    /**
     * Returns the message of the first shelf enabled in resources, checked in the order owned,
     * downloaded, reading, favorite, subscribed. With none enabled it returns an empty string.
     */
    protected String getEmptyShelfMessage() {
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_owned_shelf)) {
            return AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.empty_book_message);
        } else if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_downloaded_shelf)) {
            return AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.empty_download_message);
        } else if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_reading_shelf)) {
            return AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.empty_reading_message);
        } else if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_favorite_shelf)) {
            return AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.empty_favorite_message);
        } else if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_subscribed_shelf)) {
            return AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.empty_subscribed_message);
        }
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rows are redrawn and the span is recalculated, because the column counts come from
        // resources that may change with the new configuration.
        notifyAdapterChanged();
        updateColumnCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited static labels are filled here as well, before any shelf names are added,
        // so ALL_LABEL and EMPTY_LABEL hold their resource text by the time they are added.
        Resources r = AppConfig.getInstance().getContext().getResources();
        ALL_LABEL = r.getString(ResourceIds.StringIds.my_shelf_all);
        ownedShelfName = r.getString(ResourceIds.StringIds.my_shelf_title);
        downloadedShelfName = r.getString(ResourceIds.StringIds.downloaded_string);
        subscribedShelfName = r.getString(ResourceIds.StringIds.subscribed_string_);
        readingShelfName = r.getString(ResourceIds.StringIds.reading_string);
        favoriteShelfName = r.getString(ResourceIds.StringIds.favorite_string);
        writerShelfName = r.getString(ResourceIds.StringIds.writer_string);
        EMPTY_LABEL = r.getString(ResourceIds.StringIds.my_shelf_empty);
        allShelfName = r.getString(ResourceIds.StringIds.all_shelf_string);
        REMOVE_ACTION = r.getString(ResourceIds.StringIds.my_shelf_remove);
        // The remove action and the remove label share one string resource.
        REMOVE_LABEL = r.getString(ResourceIds.StringIds.my_shelf_remove);
        MOVE_ACTION = r.getString(ResourceIds.StringIds.txt_move);
        COPY_ACTION = r.getString(ResourceIds.StringIds.txt_copy);
        shelfNames.add(ALL_LABEL);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_owned_shelf)) {
            shelfNames.add(ownedShelfName);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_downloaded_shelf)) {
            shelfNames.add(downloadedShelfName);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_reading_shelf)) {
            shelfNames.add(readingShelfName);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_favorite_shelf)) {
            shelfNames.add(favoriteShelfName);
        }
        // The subscribed shelf also needs the account to have at least one permission feature.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_subscribed_shelf)
                && UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getFeatures().isEmpty() == false) {
            shelfNames.add(subscribedShelfName);
        }
        // When its flag is on, the empty label is added last, so it follows every content shelf.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.is_show_grid_empty)) {
            shelfNames.add(EMPTY_LABEL);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reassigns the selection from findSelectedItem, so a row that was loading before the
        // fragment paused is picked up again.
        if (selectedItem != null) {
            selectedItem = findSelectedItem();
        }

    }


    /**
     * Loads the user's permissions every time the fragment starts. On success they are stored on
     * the account and the settings listener's loading flag is cleared. A failure changes nothing.
     * super.onStart runs after the request has been sent.
     */
    @Override
    public void onStart() {
        final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(
                JacksonSpringAndroidSpiceService.class);
        request.start(getActivity());
        UserInfoLoader loader = UserInfoLoader.create();
        loader.configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), request).setListener(
                new ResultCallback<PermissionRequest>() {
                    @Override
                    public void onRequestSuccess(PermissionRequest result) {
                        UserSessionManager.getInstance().getUserSession().getAccount()
                                .setUserPermission(result.getData());
                        SettingManager.getInstance().getListener().setLoading(false);
                    }

                    @Override
                    public void onRequestFailure(ErrorData error) {

                    }
                }).load(getContext());

        super.onStart();
    }

    @Override
    public String getSubtitle(ListItemEvent n) {
        // Shows "Exp. in" followed by the expiry text when the record has one. Rows with no expiry
        // text, or data that is not a library record, have no subtitle.
        if (n.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) n.getData();
            if (!TextUtils.isEmpty(info.getDisplayStringToExpired(getActivity()))) {
                return "Exp. in " + info.getDisplayStringToExpired(getActivity());
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Key getItemStyle(ListItemEvent n) {
        // The Glide signature is built from the old content revision added to the current one, so
        // a cached cover is replaced when that sum changes. Example: revisions 3 and 4 give the
        // key "7".
        if (n.getData() instanceof IssueInfo) {
            UserLibraryInfo info = (UserLibraryInfo) n.getData();
            return new StringSignature(String.valueOf(info.getOldContentRevision() + info.getContentRevision()));
        }
        else return null;
    }

    @Override
    public void removeNode(ListItem<ListItemEvent> n) {
        // Removes the stored record for the issue code. Rows whose data is not an IssueInfo are
        // left alone.
        if (n.getEvent().getData() instanceof IssueInfo) {
            LibraryStorageManager.removeIssueRecord(((IssueInfo) n.getEvent().getData()).getIssueCode());
        }
    }

    /**
     * Returns a new list, so callers can change it without touching groupItemsMap. Writer and
     * SkillLane rows, rows whose data is not a library record, and group keys with no entry all
     * give an empty list.
     */
    @Override
    public List<ListItemEvent> getChildren(ListItemEvent n) {
        List<ListItemEvent> listItemEvents = new ArrayList<>();
        if (n.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) n.getData();
            if (n.getShelfType() == ListItemEvent.ShelfItemType.BOOK || n.getShelfType() == ListItemEvent.ShelfItemType.AUDIO
                    || n.getShelfType() == ListItemEvent.ShelfItemType.DISNEY) {
                List<ListItemEvent> events = groupItemsMap.get(info.getBookSeriesName());

                if (!org.springframework.util.CollectionUtils.isEmpty(events)) {
                    listItemEvents.addAll(events);
                }
            } else if (n.getShelfType() == ListItemEvent.ShelfItemType.MAGAZINE || n.getShelfType() == ListItemEvent.ShelfItemType.NEWSPAPER) {
                List<ListItemEvent> events = groupItemsMap.get(info.getMagazineCode());
                if (!org.springframework.util.CollectionUtils.isEmpty(events)) {
                    listItemEvents.addAll(events);
                }
            }
        }
        return listItemEvents;
    }

    @Override
    public String getDescription(ListItemEvent n) {
        if (n.getData() instanceof UserLibraryInfo) {
            // The description returned for a library record is its cover URL, and any other data
            // gives an empty string.
            return ((UserLibraryInfo) n.getData()).getCoverUrl();
        } else return "";
    }

    /**
     * Groupable book, Disney, writer and audio rows show the series name, and other rows of those
     * types show their name. SkillLane rows always show their name. Magazine and newspaper rows
     * show the magazine name, and every other type gets an empty string.
     */
    @Override
    public String getLabel(ListItemEvent n) {
        if (n.getShelfType() == ListItemEvent.ShelfItemType.BOOK || n.getShelfType() == ListItemEvent.ShelfItemType.DISNEY
                || n.getShelfType() == ListItemEvent.ShelfItemType.WRITER || n.getShelfType() == ListItemEvent.ShelfItemType.AUDIO) {
            if ( ((UserLibraryInfo)n.getData()).canHaveGroup())
                return ((UserLibraryInfo)n.getData()).getBookSeriesName();
            else return ((UserLibraryInfo)n.getData()).getName();
        }
        else if (n.getShelfType() == ListItemEvent.ShelfItemType.SKILLLANE) {
            return ((UserLibraryInfo) n.getData()).getName();
        }
        else if (n.getShelfType() == ListItemEvent.ShelfItemType.MAGAZINE ||
                n.getShelfType() == ListItemEvent.ShelfItemType.NEWSPAPER) {
            return ((UserLibraryInfo)n.getData()).getMagazineName();
        }
        else return "";
    }

    /**
     * Loaded from the database once and kept until resetAndReload sets it back to null, or
     * deleteMatchingInfos loads it again.
     */
    protected List<UserMatchingLibraryInfo> getMatchingInfos() {
        if (matchingInfos != null) {
            return matchingInfos;
        }
        matchingInfos = new ArrayList<>();
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance
                (getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken()
                        .getUserIdText());
        matchingInfos.addAll(manager.getUserLibraryMatchingInfos());
        return matchingInfos;
    }

    @Override
    public void update(Observable o, Object data) {
        super.update(o, data);
        if (data instanceof AnalyticEvent) {
            AnalyticEvent e = (AnalyticEvent) data;
            // An age confirmation reloads the shelf with true and then shows a toast that depends
            // on the parental control setting.
            if (e.getType() == AnalyticEvent.AGE_CONFIRMED) {
                reloadData(true);
                if (AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext())) {
                    Toast.makeText(getActivity(), "Under 17", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Age 17+", Toast.LENGTH_SHORT).show();
                }
            }
            else if (e.getType() == 11) {
                hideProgress();
            }
            // another account: the shelf is loaded again as the pull-to-refresh loads it; a guest's
            // is the guest's stored one
            else if (e.getType() == AnalyticEvent.LOGIN) {
                reloadData(false);
            } else if (e.getType() == AnalyticEvent.LOGOUT) {
                // A logout runs loadData instead of reloadData.
                loadData();
            }
        }
    }

    @Override
    public boolean isChecked(ListItemEvent o) {
        if (o.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) o.getData();
            // A record without an issue code cannot have a completion flag, so it counts as not
            // complete.
            if (info.getIssueCode() == null) return false;
            return SharedPreferenceUtils.getDownloadComplete(getActivity(), info.getIssueCode(), info.getActiveFormat());
        } else
            return false;
    }

    /**
     * True for the all-shelf name or for any current tab name. The loop runs over a snapshot copy
     * of shelfNames, and the equality test inside repeats the match that got it there, so a match
     * always returns true.
     */
    protected boolean isSpecialShelf(String shelfName) {
        if (TextUtils.equals(shelfName, allShelfName)) {
            return true;
        }
        List<String> copy = new ArrayList<>(shelfNames);
        for (String each : copy) {
            if (shelfName.equals(each)) {
                return TextUtils.equals(shelfName, each);
            }
        }

        return false;
    }

    protected boolean isInGroup(UserLibraryInfo info) {
        boolean isInGroup = false;
        if (info.canHaveGroup()) {
            // The group key is the series name when the item has one and the magazine code
            // otherwise. This matches how groupInfoMap is keyed.
            String groupName = info.haveBookSeriesName() ? info.getBookSeriesName() : info
                    .getMagazineCode();
            isInGroup = (groupInfoMap.get(groupName)) != null;
        }
        return isInGroup;
    }

    @Override
    public boolean canExpand(ListItemEvent e) {
        String currentRuleName = getSortOptions().get(getSortIndex()).getKey();
        // Under the purchase, issue-date and recent-read sorts every row is shown flat. Only the
        // title sort lets a grouped row expand.
        if (currentRuleName.equalsIgnoreCase(SortOrder.SORT_DATE.toString()) ||
                currentRuleName.equalsIgnoreCase(SortOrder.SORT_ADDED.toString()) ||
                currentRuleName.equalsIgnoreCase(SortOrder.SORT_RECENT.toString())){
            return false;
        }
        if (e.getData() instanceof UserLibraryInfo) {
            return isInGroup((UserLibraryInfo) e.getData());
        }
        return false;
    }

    /**
     * Special shelves always match. Otherwise the loop compares each record's shelf name with
     * getCurrentCollection(), not with the name passed in.
     */
    protected boolean isShelfMatched(String name) {
        if (isSpecialShelf(name)) {
            return true;
        }
        List<UserMatchingLibraryInfo> matchingLibraryInfos = getMatchingInfos();
        for (UserMatchingLibraryInfo each : matchingLibraryInfos) {
            if (getCurrentCollection().equals(each.getShelfName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRecyclerRestore(RecyclerView view, RecyclerView.OnScrollListener listener) {
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    /**
     * Receives the group names from updateShelfNames after each rebuild, each name once, in the
     * order first seen.
     */
    protected abstract void setGroupNames(List<String> names);
}
