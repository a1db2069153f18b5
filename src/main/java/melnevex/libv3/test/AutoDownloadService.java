/*
 * Android service that checks the signed-in user's library for new issues, downloads them and
 * reports both steps through notifications. Each start command runs at most one action, chosen by
 * the first true boolean IntentExtra, and only when the network is up, the session is registered
 * and the check interval is positive. The check action refreshes the library and posts a notice
 * whose tap restarts this service with OPERATE_AUTO_DOWNLOAD. That action wires shared singletons
 * via createServiceInstance, starts downloads and launches a thread that polls the active download
 * into a progress notification. Notification builders and the main handler are static and outlive
 * service instances.
 */
package melnevex.libv3.test;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.ViewerController;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.storage.AppPrefs;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.MagazineSyncBase;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.LibraryContentLoader;
import melnevex.libv3.utilities.LibraryUtils;

import app.config.AppFeatureFlags;

import app.support.TaggedLog;

public class AutoDownloadService extends Service {
    /**
     * Caches one builder per NotificationType name, filled lazily by getNotificationBuilder;
     * because it is static, later starts and polling threads reuse the same builder objects.
     */
    private static final Map<String, NotificationCompat.Builder> notificationBuilders = new HashMap<>();
    /**
     * A Handler built with no arguments binds to the looper of the thread that initializes this
     * class; createServiceInstance hands it to ViewerController and getHandler exposes it.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Same values as the ids in NotificationType; every notice from sendNotification is posted
     * under 10000.
     */
    public static final int noticeNotificationId = 10000;
    public static final int progressNotificationId = 10001;
    /**
     * Started on demand and guarded by isStarted, so starting twice is avoided; onDestroy stops it
     * only if it is running.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private String logTag = "AutoDownloadService";
    /**
     * No-op TabCallbacks given to SettingManager when it has no listener, so it has one even with
     * no screen open; every callback does nothing, getTabState returns null and the two string
     * getters return empty strings.
     */
    private TabCallbacks viewerListener = new TabCallbacks() {
        @Override
        public MagazineActions getTabState() {
            return null;
        }

        @Override
        public void setLoading(boolean isLoading) {
        }

        @Override
        public void setRefreshing(boolean isRefreshing) {
        }

        @Override
        public void refreshAll() {
        }

        @Override
        public void reloadData() {
        }

        @Override
        public void setTitle(String title) {
        }

        @Override
        public void setSwipeEnabled(boolean enabled, boolean isRefreshing) {
        }

        @Override
        public void setPlaybackState(boolean visible, boolean isPlaying) {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onTabsLoaded() {
        }

        @Override
        public void onDataRestored() {
        }

        @Override
        public void onSearchClicked() {
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public void onItemUpdated(int position, Object data) {
        }

        @Override
        public void onAudioItemChanged(int position, String contentName, String coverImage, AudioBookInfo2 audioInfo) {
        }

        @Override
        public void showEmptyState() {
        }

        @Override
        public void showMessage(String msg) {
        }

        @Override
        public void showAlert(String title, String message) {
        }

        @Override
        public void showLoginPrompt() {
        }

        @Override
        public void selectTab(int index) {
        }

        @Override
        public String getSourceName() {
            return "";
        }

        @Override
        public String getCurrentUserId() {
            return "";
        }

        @Override
        public void openDetail(String contentId, String contentType) {
        }

        @Override
        public void openWebPage(String contentName, String url) {
        }

        @Override
        public void openContentType(ContentType type) {
        }

    };


    @Override
    public void onCreate() {
        TaggedLog.debug(logTag, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        TaggedLog.debug(logTag, "onDestroy");
        super.onDestroy();
        // Releases the spice manager only if it was started.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        TaggedLog.debug(logTag, "onStart");
        super.onStart(intent, startId);
        if (!spiceManager.isStarted())
            spiceManager.start(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        TaggedLog.debug(logTag, "onStartCommand");
        // Without network, without a registered session, or with a check interval of 0 or less,
        // nothing runs; START_NOT_STICKY tells the system not to recreate the service for this
        // start if it is killed.
        if (!AppUtils.isNetworkAvailable(this) || !UserSessionManager.getInstance().getUserSession().isRegistered()
                || AppPrefs.getIssueCheckIntervalMs(this) <= 0) {
            return Service.START_NOT_STICKY;
        }

        // A sticky service that the system restarts receives a null intent, which skips every
        // action and still returns START_STICKY.
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle extra = intent.getExtras();
                // Bundle.getBoolean yields false for an absent key, and the else-if chain runs
                // only the first extra set to true: an intent carrying both
                // CREATE_SERVICE_INSTANCE and DO_AUTODOWNLOAD_CHECKER only wires the singletons.
                if (extra.getBoolean(IntentExtra.CREATE_SERVICE_INSTANCE.getKey())) {
                    createServiceInstance();
                } else if (extra.getBoolean(IntentExtra.OPERATE_AUTO_DOWNLOAD.getKey())) {
                    Map<String, Map<String, ReadableIssueInfo>> autoDownloadList =
                            LibrarySync.getGroupedLibrary(this);
                    // An empty grouped library means no download starts and no progress
                    // notification is shown.
                    if (autoDownloadList.size() > 0) {
                        // Runs before downloadNewIssues so ViewerController, ObServiceContext,
                        // LibraryUtils and SettingManager are set up by the time downloading
                        // begins.
                        createServiceInstance();
                        LibraryContentLoader libraryLoader = new LibraryContentLoader();
                        // The user key comes from the session chain, which the registered-session
                        // check above has already passed.
                        libraryLoader.downloadNewIssues(this, autoDownloadList,
                                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey());
                        // Called right after the downloads are queued; if no download is active
                        // yet, showDownloadProgress takes its else branch and no polling thread
                        // starts.
                        showDownloadProgress();
                    }

                } else if (extra.getBoolean(IntentExtra.DO_AUTODOWNLOAD_CHECKER.getKey())) {
                    doAutoDownloadCheck();
                } else if (extra.getBoolean(IntentExtra.DOWNLOADER_PROGRESS_UPDATE.getKey())) {
                    showDownloadProgress();
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, which delivers
        // the null intent handled above.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createServiceInstance() {
        TaggedLog.debug(logTag, "createServiceInstance");
        // assign mainHandler to ViewerController
        if (ViewerController.getInstance() == null ||
                ViewerController.getInstance().getHandler() == null ||
                ViewerController.getInstance().getHandler() != mainHandler) {
            // Points ViewerController at AppConfig's current activity and the static mainHandler
            // whenever its handler is missing or is any other handler; when it already holds
            // mainHandler this is skipped, so repeated calls do not re-initialize it.
            ViewerController.getInstance().init(AppConfig.getInstance().getCurrentActivity(), mainHandler);
        }

        if (ObServiceContext.getInstance() == null ||
                ObServiceContext.getInstance().getContext() == null ||
                ObServiceContext.getInstance().getContext() == AutoDownloadService.this) {
            // Runs when the shared context is unset or is already this service; a context
            // belonging to another object is left in place.
            ObServiceContext.getInstance().createInstance(AutoDownloadService.this);
        }

        if (LibraryUtils.getInstance2() == null || AppConfig.getInstance().getContext() == null) {
            // Initializes LibraryUtils when getInstance2 is null or AppConfig has no context,
            // registering a listener whose onDelete clears the removed item's preference entries
            // and download flag.
            LibraryUtils.initialize(new LibraryStorageManager.DeleteListener() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onDelete(UsageItemTarget item) {
                    // The preference file and the library database are both chosen by the current
                    // session's user id, so a delete touches only that user's records.
                    SharedPreferences prefs = PreferenceHelper.getPreferences(AutoDownloadService.this,
                            UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
                    // Removes the item's pin-key entry and its code entry in two separate edits;
                    // each apply writes asynchronously.
                    prefs.edit().remove(item.getPinKeyCode()).apply();
                    prefs.edit().remove(item.getCode()).apply();
                    // The flag is cleared only for items still present in the user's library
                    // database, and only when it is currently set, so an unchanged flag is not
                    // rewritten; afterwards the item reads as not downloaded in its format.
                    if (OrmUserLibraryDatabaseManager.getInstance(AutoDownloadService.this,
                            String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).
                            getUserLibraryInfo(item.getCode()) != null) {
                        if (SharedPreferenceUtils.getDownloadComplete(AutoDownloadService.this,
                                item.getCode(), item.getFormat())) {
                            SharedPreferenceUtils.setDownloadComplete(AutoDownloadService.this,
                                    item.getCode(), item.getFormat(), false);
                        }
                    }
                }
            });
        }

        // viewerListener
        if (SettingManager.getInstance() == null || SettingManager.getInstance().getListener() == null)
            SettingManager.getInstance().setListener(viewerListener);
    }

    private void doAutoDownloadCheck() {
        TaggedLog.debug(logTag, "doAutoDownloadCheck");
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        // Posts a notice that the check began under the same notification id as the result notice,
        // which later replaces it.
        sendNotification("request Started", NotificationType.AUTO_DOWNLOAD_NOTICE);
        // The callback ignores the Boolean it receives, so new issues are listed from the grouped
        // library whether or not the refresh reported success.
        LibrarySync.refreshLibrary(AutoDownloadService.this, new BackgroundTask.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                MagazineSyncBase libraryLoader = new LibraryContentLoader();
                // Only the size of this raw List is used: a count of 3 yields "there is 3 issues
                // to update", and tapping that notice starts the OPERATE_AUTO_DOWNLOAD action.
                List autoDownloadList = libraryLoader.listNewIssues(AutoDownloadService.this,
                        LibrarySync.getGroupedLibrary(AutoDownloadService.this),
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey());
                if (autoDownloadList.size() > 0) {
                    String msg = "there is " + autoDownloadList.size() + " issues to update";
                    sendNotification(msg, NotificationType.AUTO_DOWNLOAD_NOTICE);
                } else {
                    TaggedLog.debug(logTag, "doAutoDownloadCheck, autoDownloadList.size()==0");
                }
            }
        });
    }

    private void showDownloadProgress() {
        // Polling starts only when every link from the queue to the active issue info is non-null.
        if (DownloadQueueManager.getInstance() != null &&
                DownloadQueueManager.getInstance().getActive() != null &&
                DownloadQueueManager.getInstance().getActive().getViewer() != null &&
                DownloadQueueManager.getInstance().getActive().getViewer().getIssueInfo() != null) {
            final IssueInfo issue = DownloadQueueManager.getInstance().getActive().getViewer().getIssueInfo();
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The progress builder is the static cached one, so every call and every polling
            // thread updates the same builder; the initial text is the bare percentage, e.g.
            // "40%".
            final NotificationCompat.Builder progressBuilder =
                    getNotificationBuilder(NotificationType.DOWNLOADER_PROGRESS_UPDATE);
            progressBuilder.setOngoing(true)
                    .setContentTitle("File Download : " + issue.getDisplayTitleReader())
                    .setContentText(issue.getCurrentContentPercent() + "%");
            // The thread loops until there is no active download or the active issue reaches 100
            // percent, rebuilding the notification on each pass and sleeping updateIntervalMs
            // between passes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (DownloadQueueManager.getInstance().getActive() != null &&
                            DownloadQueueManager.getInstance().getActive().getViewer().getIssueInfo()
                                    .getCurrentContentPercent() < 100) {
                        TaggedLog.debug(logTag, "downloadProgressUpdater : " +
                                DownloadQueueManager.getInstance().getActive().getViewer().getIssueInfo()
                                        .getCurrentContentPercent());

                        // Checks again after logging, leaving the loop if the active download
                        // cleared in between.
                        if (DownloadQueueManager.getInstance().getActive() == null) {
                            break;
                        }

                        // Re-applies the singleton wiring on every pass, so anything replaced
                        // during the download is restored before the next update.
                        createServiceInstance();

                        // The content text joins the percentage and the viewer state with no
                        // separator: 40 and a state printing as RUNNING give "40%RUNNING".
                        progressBuilder.setProgress(100, DownloadQueueManager.getInstance().getActive().getViewer()
                                .getIssueInfo().getCurrentContentPercent(), false)
                                .setContentTitle("File Download : " + DownloadQueueManager.getInstance().getActive().getViewer()
                                        .getIssueInfo().getDisplayTitleReader())
                                .setContentText(DownloadQueueManager.getInstance().getActive().getViewer()
                                        .getIssueInfo().getCurrentContentPercent() + "%" +
                                        DownloadQueueManager.getInstance().getActive().getViewer()
                                                .getState().toString());

                        // Posting under the same id 1 on every pass replaces the previous progress
                        // notification instead of adding a new one.
                        notificationManager.notify(1, progressBuilder.build());

                        try {
                            // An interrupt is only logged; the loop continues and exits only
                            // through its own conditions.
                            Thread.sleep(AppFeatureFlags.CachePolicy.updateIntervalMs);
                        } catch (InterruptedException e) {
                            TaggedLog.debug(logTag, "sleep failure");
                        }
                    }

                    // Reached both at 100 percent and when the active download disappears, so the
                    // final text reads "Download complete" in either case; setProgress(0, 0,
                    // false) removes the bar and setOngoing(false) lets the user dismiss it.
                    progressBuilder.setContentText("Download complete").setOngoing(false)
                            .setProgress(0, 0, false)
                            .setSmallIcon(ResourceIds.DrawableIds.ic_download_done);
                    notificationManager.notify(1, progressBuilder.build());
                }
            }).start();
        } else {
            // Covers a missing queue, active entry or viewer, and only changes the cached progress
            // builder; when just the issue info is missing, neither branch acts.
            if (DownloadQueueManager.getInstance() == null ||
                    DownloadQueueManager.getInstance().getActive() == null ||
                    DownloadQueueManager.getInstance().getActive().getViewer() == null) {
                getNotificationBuilder(NotificationType.DOWNLOADER_PROGRESS_UPDATE)
                        .setContentText("getActiveViewer == null")
                        .setOngoing(false).setProgress(0, 0, false)
                        .setSmallIcon(ResourceIds.DrawableIds.ic_download_done);
            }
        }
    }

    /**
     * Exposes the static handler that createServiceInstance gives to ViewerController.
     */
    public static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Pairs each notification kind with an id and a name; the name is the key of the static
     * builder cache, and the setters change the shared constant for the whole process, so a
     * renamed constant misses its previously cached builder.
     */
    public enum NotificationType {
        AUTO_DOWNLOAD_NOTICE(10000, "AutoDownloadNotice"),
        DOWNLOADER_PROGRESS_UPDATE(10001, "DownloaderProgressUpdate");

        private String name;
        private int id;

        NotificationType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    private NotificationCompat.Builder getNotificationBuilder(NotificationType notificationType) {
        // A key mapped to null counts as missing, so a fresh builder is created and stored over
        // it.
        if (notificationBuilders.containsKey(notificationType.getName()) &&
                notificationBuilders.get(notificationType.getName()) != null) {
            return notificationBuilders.get(notificationType.getName());
        } else {
            if (notificationType == NotificationType.AUTO_DOWNLOAD_NOTICE) {
                // The notice builder plays the default sound and cancels itself when tapped; the
                // progress builder below sets only its icon, since showDownloadProgress supplies
                // its text and progress.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(ResourceIds.DrawableIds.ic_auto_download_notice)
                        .setContentTitle("Melnevex New Issues Update")
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                notificationBuilders.put(notificationType.getName(), builder);
                return builder;
            } else if (notificationType == NotificationType.DOWNLOADER_PROGRESS_UPDATE) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(ResourceIds.DrawableIds.ic_download_progress);
                notificationBuilders.put(notificationType.getName(), builder);
                return builder;
            } else {
                return new NotificationCompat.Builder(this);
            }
        }
    }

    private void sendNotification(String message, NotificationType type) {
        TaggedLog.debug(logTag, "sendNotification");
        NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        PendingIntent mContentIntent;
        // The tap intent restarts this service with OPERATE_AUTO_DOWNLOAD set, so tapping a notice
        // starts downloading the new issues.
        Intent notificationIntent = new Intent(this, AutoDownloadService.class);
        notificationIntent.putExtra(IntentExtra.OPERATE_AUTO_DOWNLOAD.getKey(), true);

        if (type == NotificationType.AUTO_DOWNLOAD_NOTICE) {
            // AUTO_DOWNLOAD_NOTICE gets a fresh builder on each call instead of the cached one, so
            // no style or text from an earlier notice carries over.
            mContentIntent = PendingIntent.getService(this, 0, notificationIntent, 2 | PendingIntent.FLAG_IMMUTABLE);
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(ResourceIds.DrawableIds.ic_new_issues_update)
                    .setContentTitle("Melnevex New Issues Update")
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        } else {
            builder = getNotificationBuilder(NotificationType.AUTO_DOWNLOAD_NOTICE);
            mContentIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        // BigTextStyle lets a message longer than one line expand in the notification shade.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(message);

        builder.setStyle(bigStyle)
                .setContentText(message)
                .setContentIntent(mContentIntent)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // Every notice is posted under the AUTO_DOWNLOAD_NOTICE id, 10000, whatever the type
        // argument, so each new notice replaces the one before it.
        notifyMgr.notify(NotificationType.AUTO_DOWNLOAD_NOTICE.getId(), builder.build());
    }

    /**
     * Keys of the boolean extras that onStartCommand checks and sendNotification sets; senders and
     * this service must use the same key strings, and setKey changes a key for the whole process.
     */
    public enum IntentExtra {
        OPERATE_AUTO_DOWNLOAD("OperateAutoDownload"),
        DOWNLOADER_PROGRESS_UPDATE("DownloaderProgressUpdate"),
        CREATE_SERVICE_INSTANCE("CreateServiceInstance"),
        DO_AUTODOWNLOAD_CHECKER("DoAutodownloadChecker");
        private String key;

        IntentExtra(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
