package melnevex.lib.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.R;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.progress.DataLoadListener;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.progress.ReaderController;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;
import melnevex.lib.storage.files.BookFileStorage;

/**
 * Keeps the downloaded library within the user's storage limit: measures what the downloads use,
 * asks or clears the oldest unpinned items when the limit is passed, checks the free space before a
 * download, and tracks which items the user pinned. The app's LibraryUtils extends it and is the
 * instance getInstance() returns.
 */
public abstract class LibraryStorageManager {

    private static final String KEY_LIMIT = "key_user_storage_limit";
    private static final String KEY_AUTO_DELETE = "key_user_storage_auto_delete";
    private static final String KEY_ASK_BEFORE_DELETE = "key_user_storage_ask_before_delete";
    private static final String KEY_CACHE_USED = "key_user_storage_cache_space_used";
    private static final String KEY_WIFI_ONLY = "key_download_wifi_only";
    private static final String KEY_REMOVED_PREFIX = "key_removed_issue_";
    private static final int DEFAULT_LIMIT_MB = 2048;
    /** Room a download is expected to need; IssueInfo does not tell its size before it loads. */
    private static final long REQUIRED_BYTES = 50L * 1024 * 1024;

    private static LibraryStorageManager instance;

    /** True once a usage scan has finished and its result is cached. */
    public static boolean isDeleting;
    public static long storageLimitMB = 500;
    public static long storageLimitBytes = storageLimitMB * 1024 * 1024;

    protected static DeleteListener deleteListener;

    /** The size cached before any scan; a cache equal to it counts as "not measured". */
    protected long lastSize = -1L;
    protected final BackgroundTask cancelableTask = new BackgroundTask();
    public AlertDialog alertDialog;

    protected LibraryStorageManager() {
    }

    public static LibraryStorageManager getInstance() {
        return instance;
    }

    protected static void setInstance(LibraryStorageManager manager) {
        instance = manager;
    }

    // ---- what subclasses provide ----

    public abstract boolean canRead(IssueInfo info);

    public abstract boolean isCompleteInfo(IssueInfo issue, ContentFormat2 format);

    public abstract void loadData();

    /** Measures the storage the downloads use and reports it to listener. */
    public abstract void loadUsageItems(DataLoadListener listener);

    /** Lists the downloaded items with their sizes. */
    public abstract void readDownloadedBooks(ReadDownloadedBookListener listener);

    public abstract long getStorageUsage();

    public abstract List<UsageItemTarget> getUsageItemTargets();

    /** Forgets the downloaded files of the item with this code. */
    public abstract void removeFile(String code);

    public abstract void setPinMode(boolean isEnable, boolean isLock);

    // ---- storage use ----

    public void readUsedSize(DataLoadListener listener) {
        loadUsageItems(listener);
    }

    public void readDownloadedItems(ReadDownloadedBookListener listener) {
        readDownloadedBooks(listener);
    }

    public long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public long getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public int getStorageLimitMB(Context context) {
        return userPrefs(context).getInt(KEY_LIMIT, DEFAULT_LIMIT_MB);
    }

    /**
     * The codes of the items with downloads (the issue folders BookFileStorage keeps under
     * books_buffet); the user's library database picks the user's own among them.
     */
    protected List<String> listDownloadedFiles(String userId) {
        List<String> codes = new ArrayList<>();
        File[] files = new File(StorageHelper.getRootDir(), LibraryFileUtils.FOLDER_BOOKS_BUFFET).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    codes.add(f.getName());
                }
            }
        }
        return codes;
    }

    /**
     * With false, marks the measured storage use as stale (after content was added or removed), so
     * the next reading measures again.
     */
    public void setLoading(boolean measured) {
        isDeleting = measured;
    }

    public void clearCache() {
        userPrefs(AppConfig.getInstance().getContext()).edit().remove(KEY_CACHE_USED).apply();
        isDeleting = false;
    }

    /** Whether the issue's active format is fully downloaded (for the signed-in user). */
    public boolean isDownloaded(IssueInfo info, Object userId) {
        return SharedPreferenceUtils.getDownloadComplete(AppConfig.getInstance().getContext(), info.getIssueCode(),
                info.getActiveFormat());
    }

    /** Whether the user has started on the issue: its content is on the device. */
    public boolean isInProgress(IssueInfo info, Object userKey) {
        return isDownloaded(info, userKey);
    }

    // ---- pins ----

    public boolean isPinned(String pinKey) {
        return userPrefs(AppConfig.getInstance().getContext()).getBoolean(pinKey, false);
    }

    public void setPinned(String pinKey, boolean pinned) {
        userPrefs(AppConfig.getInstance().getContext()).edit().putBoolean(pinKey, pinned).apply();
    }

    // ---- deleting ----

    /** Deletes one item's downloaded files; with notify the delete listener hears of it. */
    public boolean deleteUsageItem(UsageItemTarget item, boolean notify) {
        if (item == null) {
            return false;
        }
        String download = item.getDownload();
        if (download != null && !download.isEmpty()) {
            deleteRecursive(new File(download));
        }
        if (item instanceof UsageItemUserLibraryInfo) {
            // a library row's download is its format's folder of the issue, as its size is measured
            ContentFormat2 format = item.getFormat();
            deleteRecursive(format == ContentFormat2.Audio ? BookFileStorage.getAudioDir(item.getCode(), false)
                    : format == ContentFormat2.Epub ? BookFileStorage.getEpubDir(item.getCode(), false)
                    : format == ContentFormat2.PDF ? BookFileStorage.getPdfDir(item.getCode(), false)
                    : BookFileStorage.getIxvavelDir(item.getCode(), false));
        }
        removeFile(item.getCode());
        clearCache();
        if (notify && deleteListener != null) {
            deleteListener.onDelete(item);
        }
        return true;
    }

    public static boolean deleteUsageItems(List<? extends UsageItemTarget> items, boolean notify) {
        LibraryStorageManager manager = getInstance();
        if (manager == null || items == null) {
            return false;
        }
        boolean deleted = false;
        for (UsageItemTarget item : items) {
            deleted |= manager.deleteUsageItem(item, notify);
        }
        if (notify && deleteListener != null) {
            deleteListener.onComplete();
        }
        return deleted;
    }

    /** Clears the downloads of items that left the library. */
    public static void saveUsageItems(List<? extends UsageItemTarget> items, boolean notify) {
        deleteUsageItems(items, notify);
    }

    /** Records that an issue left the library, so a later sync does not bring its files back. */
    public static void removeIssueRecord(String issueCode) {
        Context context = AppConfig.getInstance().getContext();
        userPrefs(context).edit().putBoolean(KEY_REMOVED_PREFIX + issueCode, true).apply();
    }

    /** Deletes the oldest unpinned downloads until the use is under the user's limit. */
    public void deleteUntilUnderLimit() {
        Context context = AppConfig.getInstance().getContext();
        long limitBytes = getStorageLimitMB(context) * 1024L * 1024L;
        List<UsageItemTarget> items = new ArrayList<>(getUsageItemTargets());
        Collections.sort(items);
        long used = getStorageUsage();
        for (UsageItemTarget item : items) {
            if (used <= limitBytes) {
                break;
            }
            if (item.getPinKeyCode() != null && isPinned(item.getPinKeyCode())) {
                continue;
            }
            long size = item.getDataSizeMB() * 1024L * 1024L;
            if (deleteUsageItem(item, true)) {
                used -= size;
            }
        }
        if (deleteListener != null) {
            deleteListener.onComplete();
        }
    }

    // ---- before a download ----

    /**
     * Checks the user's storage limit before issueInfo is opened: under the limit (or with no
     * limit set) it goes on to the free-space check; over it the user is asked, or the oldest items
     * are cleared, as the settings say.
     */
    public void checkBeforeOpen(IssueInfo issueInfo, ConfirmListener listener) {
        Context context = AppConfig.getInstance().getContext();
        SharedPreferences prefs = userPrefs(context);
        boolean limitEnabled = prefs.getBoolean(KEY_AUTO_DELETE, true);
        boolean askBeforeDelete = prefs.getBoolean(KEY_ASK_BEFORE_DELETE, true);
        readUsedSize(new ReadDataCallback(this, getStorageLimitMB(context), limitEnabled, askBeforeDelete,
                requiredBytes(issueInfo), listener, issueInfo));
    }

    /**
     * Goes on (listener.onShow) when the device has room for the download, else tells the user and
     * stops (listener.onHide).
     */
    public void checkStorageAndProceed(IssueInfo issueInfo, PanelListener listener) {
        Context context = AppConfig.getInstance().getContext();
        long required = requiredBytes(issueInfo);
        long available = getAvailableSize(AppConfig.getInstance().getMediaDir().getPath());
        if (available >= required) {
            listener.onShow();
            return;
        }
        showMessage(context.getString(R.string.storage_full_title),
                context.getString(R.string.storage_full_message_prefix) + " "
                        + Formatter.formatFileSize(context, required) + " "
                        + context.getString(R.string.storage_full_message_suffix));
        listener.onHide();
    }

    private static long requiredBytes(IssueInfo issueInfo) {
        return REQUIRED_BYTES;
    }

    /** Tells the user there is no connection; the listener hears onCancel. */
    protected void showAlert(ConfirmListener listener) {
        Context context = AppConfig.getInstance().getContext();
        showMessage(context.getString(R.string.offlineTitle), context.getString(R.string.no_internet_connection));
        listener.onCancel();
    }

    private static void showMessage(String title, String message) {
        Activity activity = AppConfig.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** True when the user allows downloads on Wi-Fi only and the device is not on Wi-Fi. */
    public static boolean isWifiRequiredAndNotConnected() {
        Context context = AppConfig.getInstance().getContext();
        if (!PreferenceHelper.getDefaultPreferences(context).getBoolean(KEY_WIFI_ONLY, false)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    private static SharedPreferences userPrefs(Context context) {
        return PreferenceHelper.getPreferences(context,
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** Hears of downloads deleted to make room. */
    public interface DeleteListener {
        void onDelete(UsageItemTarget item);

        void onComplete();
    }

    /** Decides, after a revision check, whether an issue is downloaded again before it opens. */
    public interface DialogCallback {
        void onNoDownload(ReaderController controller, ReadableIssueInfo info, ReaderCallback callback);

        void onDownload(ReaderController controller, ReadableIssueInfo info, ReaderCallback callback,
                        Context context, DialogCallback dialogCallback);
    }
}
