/*
 * Runs library data migrations that must happen once, each guarded by a boolean flag in the
 * private "ONE_TIME_OPERATION" preferences file. The format-column and folder migrations run their
 * work through a BackgroundTask and set their flag only in the result callback. Exceptions inside
 * the task body are caught and printed, so the flag is set whether or not each step succeeded. The
 * download queue migration runs on the calling thread. The folder restructure writes active
 * formats to the database first, then moves reader meta files, rewrites pin and download-complete
 * keys, and copies content into per-format folders for each content folder.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.concurrent.task.BackgroundTask.TaskBody;
import common.concurrent.task.BackgroundTask.Builder;
import common.concurrent.task.BackgroundTask.ResultCallback;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.apache.commons.io.FileUtils;

public class OneTimeMigrations {

    /**
     * Name of the private SharedPreferences file that holds every done-flag of this class.
     */
    private static final String PREFS_NAME = "ONE_TIME_OPERATION";

    /**
     * Used as is, so one flag covers all users: once any user runs this migration, it is skipped
     * for every other user.
     */
    private static final String MANUAL_FORMAT_DONE_KEY = "ONE_TIME_MANUAL_SET_SUPPORT_FORMAT_TO_LIBRARY_DATABASE";
    /**
     * Used only as a prefix; the stored key appends " | " and the user id, making the flag per
     * user.
     */
    private static final String META_RESTRUCTURE_DONE_KEY = "ONE_TIME_MULTIFORMAT_SUPPORT_META_FOLDER_RESTRUCTING";
    private static final String DOWNLOAD_QUEUE_DONE_KEY = "ONE_TIME_MIGRATE_DOWNLOAD_QUEUE_CACHE";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Runs once: sets the defaultFormat column of every library item in the database
     * (epub or pdf by isEpubFormat, Mp4 for audio items). The callback is always invoked.
     */
    public static void migrateFormatToDatabase(final Context context, final String userId, final ResultCallback<Void> pCallback) {
        // When the flag is already set, the callback is invoked at once on the caller's thread
        // with null, and no task is started.
        SharedPreferences myPrefs = getPrefs(context);
        boolean oneTimeDone = myPrefs.getBoolean(MANUAL_FORMAT_DONE_KEY, false);
        if (oneTimeDone) {
            pCallback.onResult(null);
            return;
        }
        new Builder<Void>()
            .setTaskBody(new TaskBody<Void>() {
                @Override
                public Void run() {
                    // The DAO is looked up inside the task body for the userId argument, so the
                    // database work happens in the task rather than before it is scheduled.
                    Dao<UserLibraryInfo, String> userLibraryInfoDao = OrmUserLibraryDatabaseManager.getInstance(context, userId).getHelper().getUserLibraryInfoDao();
                    try {
                        // First of three updates: non-audio rows flagged as epub get "epub". Audio
                        // rows are excluded, so an Audio row with isEpubFormat true is left alone
                        // here and receives "Mp4" from the third update.
                        UpdateBuilder<UserLibraryInfo, String> updateBuilder = userLibraryInfoDao.updateBuilder();
                        updateBuilder
                                .where()
                                .eq("isEpubFormat", true)
                                .and()
                                .not()
                                .eq("itemType", "Audio");
                        updateBuilder.updateColumnValue("defaultFormat", "epub");
                        updateBuilder.update();

                        // A fresh builder is needed for each update so the previous where clause
                        // and column value do not carry over.
                        updateBuilder = userLibraryInfoDao.updateBuilder();
                        updateBuilder
                                .where()
                                .eq("isEpubFormat", false)
                                .and()
                                .not()
                                .eq("itemType", "Audio");
                        updateBuilder.updateColumnValue("defaultFormat", "pdf");
                        updateBuilder.update();


                        // Audio rows are matched by itemType alone, whatever their isEpubFormat
                        // value.
                        updateBuilder = userLibraryInfoDao.updateBuilder();
                        updateBuilder
                                .where()
                                .eq("itemType", "Audio");

                        updateBuilder.updateColumnValue("defaultFormat", "Mp4");
                        updateBuilder.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            })
            .setCallback(new ResultCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    // The caller is notified before the flag is stored. apply() writes
                    // asynchronously, so the flag may not be on disk yet when the callback
                    // returns.
                    pCallback.onResult(result);
                    getPrefs(context)
                        .edit()
                        .putBoolean(MANUAL_FORMAT_DONE_KEY, true).apply();
                }
            })
            .build()
            .execute();
    }

    /**
     * Runs once per user key: reads the queued download entries of the current session's library
     * database and saves them as the download queue cache.
     */
    public static void migrateDownloadQueueCache(final Context myContext, final String userId) {
        // For example, userId "42" gives the key "ONE_TIME_MIGRATE_DOWNLOAD_QUEUE_CACHE | 42".
        String oneTimeKey = DOWNLOAD_QUEUE_DONE_KEY.concat(" | ").concat(userId);
        SharedPreferences myPrefs = getPrefs(myContext);
        boolean oneTimeDone = myPrefs.getBoolean(oneTimeKey, false);
        if (oneTimeDone) return;

        // The database opened belongs to the current session's user id, not the userId argument,
        // which only keys the flag. This requires a session with a non-null account and token,
        // because the getter chain has no null checks.
        OrmUserLibraryDatabaseManager libraryDatabase = OrmUserLibraryDatabaseManager.getInstance(myContext, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        // Each queued library entry is copied field by field into a cache entry. Its stored format
        // string is mapped to a ContentFormat2 value by parseFormat.
        List<UserLibraryInfo> downloadQueue = libraryDatabase.getCacheDownloadQueue();
        List<DownloadQueueCacheInfo> list = new ArrayList<>();
        for (UserLibraryInfo info : downloadQueue) {
            DownloadQueueCacheInfo cacheInfo = new DownloadQueueCacheInfo();
            cacheInfo.setDownloadQueueTimeStamp(info.getDownloadQueueTimeStamp());
            cacheInfo.setIssueCode(info.getIssueCode());
            cacheInfo.setDownloadQueueStatus(info.getDownloadQueueStatus());
            cacheInfo.setFormat(parseFormat(info.getDefaultFormat()));
            cacheInfo.setDownloadQueueProgress(info.getDownloadQueueProgress());
            cacheInfo.setContentType(info.getContentType());
            list.add(cacheInfo);
        }
        // The flag is written only after the save call returns, so an exception while saving
        // leaves the migration to run again.
        SharedPreferenceUtils.saveDownloadQueueCache(myContext, list);
        myPrefs
                .edit()
                .putBoolean(oneTimeKey, true)
                .apply();
    }

    /**
     * Runs once per user: sets each library item's active format from its format flags, then walks the
     * old per-type folders (epub, audio_books, magazine, books). For every content folder the shared reader
     * meta files (grecent.txt, gbookmarks.json) are moved to the IXVAVEL format folder, the pin and download
     * flags are moved to per-format keys, and non-epub content is copied to its format folder when that one is smaller.
     * If the migration was already done the callback is not invoked.
     */
    public static void restructureMetaFolders(final Context myContext, final String userId, final ResultCallback<Void> callback) {
        final String TYPE_AUDIO = "audio_books";
        final String TYPE_MAGAZINE = "magazine";
        String oneTimeKey = META_RESTRUCTURE_DONE_KEY.concat(" | ").concat(userId);
        SharedPreferences myPrefs = getPrefs(myContext);
        boolean oneTimeDone = myPrefs.getBoolean(oneTimeKey, false);
        if (oneTimeDone)
            return;

        // The old folders sit under the app directory per user, for example
        // <appDir>/<userId>/epub.
        final File epubDir = new File(StorageHelper.getAppDir(), userId + "/epub");
        final File magazineDir = new File(StorageHelper.getAppDir(), userId + "/" + TYPE_MAGAZINE);
        final File audioDir = new File(StorageHelper.getAppDir(), userId + "/" + TYPE_AUDIO);
        final File bookDir = new File(StorageHelper.getAppDir(), userId + "/books");

        new Builder<Void>()
                .setTaskBody(new TaskBody<Void>() {
                    @Override
                    public Void run() {
                        // Active formats are written to the database before any folder is walked.
                        // Magazine and books both map to PDF, so a content code present in both
                        // folders lands in the same PDF folder. The books copy then happens only
                        // if its source is larger than what the magazine copy already placed
                        // there.
                        updateActiveFormats(myContext, userId);
                        migrateDirectory(myContext, epubDir, ContentFormat2.Epub, userId);
                        migrateDirectory(myContext, audioDir, ContentFormat2.Audio, userId);
                        migrateDirectory(myContext, magazineDir, ContentFormat2.PDF, userId);
                        migrateDirectory(myContext, bookDir, ContentFormat2.PDF, userId);

                        return null;
                    }
                })
                .setCallback(new ResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        // A null callback is tolerated here, and the flag is still stored.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        getPrefs(myContext)
                                .edit()
                                .putBoolean(oneTimeKey, true).apply();
                    }
                })
                .build()
                .execute();
    }

    /**
     * Treats every entry of an old type folder as one content folder named by its content code.
     * Returns without work when the folder is missing or cannot be listed.
     */
    private static void migrateDirectory(Context context, File targetDir, ContentFormat2 format, String userId) {
        if (!targetDir.exists() || targetDir.listFiles() == null) {
            return;
        }
        final List<File> files = Arrays.asList(targetDir.listFiles());
        for (File file : files) {
            String contentCode = file.getName();
            // The per-format destination is obtained, or created, for every entry, even when no
            // copy follows.
            File destinationDir = LibraryFileUtils.getOrCreateFormatDir(format, contentCode, userId);
            // When a reader meta file moved, the pin and download flags go to IXVAVEL instead of
            // this folder's format.
            boolean setIxvavelTypeFlag = moveMetadataFiles(file, LibraryFileUtils.getFormatDir(ContentFormat2.IXVAVEL, contentCode, userId, false));

            // Only one format receives the pin and download flags: IXVAVEL when a meta file moved,
            // otherwise this folder's format.
            if (setIxvavelTypeFlag) {
                migratePinnedState(contentCode, ContentFormat2.IXVAVEL);
                migratePreference(context, contentCode, ContentFormat2.IXVAVEL);
            } else {
                migratePinnedState(contentCode, format);
                migratePreference(context, contentCode, format);
            }

            // Epub folders only have their meta files and flags migrated; their content is never
            // copied.
            if (format != ContentFormat2.Epub) {

                // The copy is decided by total size. For example, a freshly created empty
                // destination (0 bytes) with a 5 MB source is copied, but a destination that
                // already holds 5 MB is skipped, and so are equal sizes. FileUtils.copyDirectory
                // merges into the existing destination, overwrites same-named files and leaves the
                // source in place.
                long totalSizeDest = LibraryStorageManager.getInstance().getFolderSize(destinationDir);
                long totalSizeSrc = LibraryStorageManager.getInstance().getFolderSize(file);
                if (totalSizeDest < totalSizeSrc) {
                    try {
                        FileUtils.copyDirectory(file, destinationDir);
                    } catch (IOException e) {
                        // A failed copy is only printed, and the loop continues with the next
                        // content folder.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Moves a pin from the old key, which is the prefix plus the code with no separator, to a
     * per-format key. For example, code "ABC" moves "key_user_storage_prefix_pinABC" to
     * "key_user_storage_prefix_pin_ABC_" followed by the format's toString(). Unpinned items are
     * left untouched, and the new pin is set before the old one is cleared.
     */
    private static void migratePinnedState(String contentCode, ContentFormat2 pFormat) {
        String pinVideoKey = "key_user_storage_prefix_pin" + contentCode;
        String newPinVideKey = "key_user_storage_prefix_pin_" + contentCode + "_" + pFormat.toString();
        if (LibraryUtils.getInstance2().isPinned(pinVideoKey)) {
            LibraryUtils.getInstance2().setPinned(newPinVideKey, true);
            LibraryUtils.getInstance2().setPinned(pinVideoKey, false);
        }
    }

    /**
     * Converts the old download flag, stored in the settings preferences under the bare content
     * code, into a per-format download-complete entry.
     */
    private static void migratePreference(Context context, String contentCode, ContentFormat2 format) {
        if (context == null) {
            context = AppConfig.getInstance().getContext();
        }
        // Empty codes and Epub return before the settings entry is touched, so their old entry
        // stays.
        if (TextUtils.isEmpty(contentCode) || format == ContentFormat2.Epub) {
            return;
        }
        SharedPreferences prefs = AppPreferences.getSettingsPrefs(context);
        try {
            // A true flag marks the download complete for this format. The old entry is removed
            // either way, so the conversion happens at most once per code.
            boolean flag = AppPreferences.getTypeFlag(context, contentCode, format);
            if (flag) {
                SharedPreferenceUtils.setDownloadComplete(context, contentCode, format, true);
            }
            prefs.edit().remove(contentCode).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (prefs.contains(contentCode)) {
                prefs.edit().remove(contentCode).apply();
            }
        }
    }

    /**
     * Returns true when at least one of the two meta files, grecent.txt or gbookmarks.json, was
     * copied to the destination and then deleted from the content folder. Returns false for a null
     * destination or for a missing, unlistable or empty content folder.
     */
    private static boolean moveMetadataFiles(File targetDir, File destinationDir) {
        boolean hasCopyMeta = false;
        if (destinationDir != null) {
            if (targetDir != null && targetDir.listFiles() != null && targetDir.listFiles().length != 0) {
                final List<File> files = Arrays.asList(targetDir.listFiles());
                for (File file : files) {
                    if (TextUtils.equals(file.getName(), "grecent.txt")) {
                        // The destination is created only when a meta file is found, so no empty
                        // IXVAVEL folders are made.
                        if (!destinationDir.exists()) {
                            destinationDir.mkdirs();
                        }
                        try {
                            // The file is copied first and deleted second. If the copy throws, the
                            // original is kept and this file does not count toward the result.
                            LibraryFileUtils.copyFile(file, new File(destinationDir, file.getName()));
                            LibraryFileUtils.deleteTree(file);
                            hasCopyMeta = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The bookmarks file gets the same copy-then-delete handling as the recent
                    // file.
                    if (TextUtils.equals(file.getName(), "gbookmarks.json")) {
                        if (!destinationDir.exists()) {
                            destinationDir.mkdirs();
                        }
                        try {
                            LibraryFileUtils.copyFile(file, new File(destinationDir, file.getName()));
                            LibraryFileUtils.deleteTree(file);
                            hasCopyMeta = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return hasCopyMeta;
    }

    /**
     * Matching is exact and case-sensitive: "Mp4" gives Audio, but "mp4", "PDF" or null give PDF.
     */
    private static ContentFormat2 parseFormat(String someString) {
        if (TextUtils.equals(someString, "pdf")) {
            return ContentFormat2.PDF;
        }

        if (TextUtils.equals(someString, "epub")) {
            return ContentFormat2.Epub;
        }

        if (TextUtils.equals(someString, "ixvavel")) {
            return ContentFormat2.IXVAVEL;
        }

        if (TextUtils.equals(someString, "Mp4")) {
            return ContentFormat2.Audio;
        }

        // any other value falls back to PDF
        return ContentFormat2.PDF;
    }

    /**
     * Derives each item's active format from its flags in a fixed priority order, PDF, then epub,
     * then IXVAVEL, then audio. An item flagged as both pdf and epub therefore becomes PDF, and an
     * item with no matching flag also becomes PDF. Each item is saved to the database
     * individually.
     */
    private static void updateActiveFormats(Context context, String userId) {
        OrmUserLibraryDatabaseManager libraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, userId);
        List<UserLibraryInfo> cacheDownloadQueue = new ArrayList<>(libraryDatabaseManager.getAllUserLibraryInfos());
        for (UserLibraryInfo info : cacheDownloadQueue) {
            if (info.isPDFFormat()) {
                info.setActiveFormat(ContentFormat2.PDF);
            } else if (info.isEpubFormat()) {
                info.setActiveFormat(ContentFormat2.Epub);
            } else if (info.isIxvavelFormat()) {
                info.setActiveFormat(ContentFormat2.IXVAVEL);
            } else if (info.isAudioType()) {
                info.setActiveFormat(ContentFormat2.Audio);
            } else {
                info.setActiveFormat(ContentFormat2.PDF);
            }
            info.saveToDatabase(context, userId);
        }
    }
}
