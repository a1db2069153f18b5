/*
 * Tracks one current audiobook in a process-wide singleton and manages its files, local playback
 * records and library-cache entries. BuffetAudioLauncher sets the current book once playback is
 * prepared and may save a hidden placeholder entry for it. Later calls through AudioStorageActions
 * query or delete that same book. deleteDownload resets chapter positions, removes last-seen rows,
 * empties the audio folder, drops usage items and the issue-cache entry, then clears the current
 * book.
 */
package melnevex.libv3.audio.library;

import android.content.Context;

import java.io.File;
import java.sql.SQLException;

import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.cache.LibraryIssueCache;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioDatabaseManager;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.libv3.catalog.LibraryCache;

import org.apache.commons.io.FileUtils;

public class AudioBookStorage implements AudioStorageActions {

    /**
     * Created on the first getInstance call. Several methods read state through this reference
     * rather than through this.
     */
    private static AudioBookStorage instance;

    /**
     * The book the storage actions apply to. While it is null, both queries return false and
     * deleteDownload does nothing.
     */
    private AudioBook currentIssue;

    /**
     * Returns the audio folder for the id. If the obaudio/<id> folder under the storage root is
     * larger, it is first copied into that folder. Example: the new folder holds 0 bytes and the
     * other holds 4 MB, so the whole tree is copied; with equal sizes nothing is copied. A size or
     * copy failure is printed, and the new folder is returned anyway.
     */
    private File ensureAudioDirectory(int audioBookId) {
        File newFolder = BookFileStorage.ensureAudioDir("" + audioBookId);

        File oldFolder = new File(StorageHelper.getRootDir() + "/obaudio/" + audioBookId);
        try {
            // Copy the old folder over when it holds more data than the new one
            if (LibraryStorageManager.getInstance().getFolderSize(newFolder) < LibraryStorageManager.getInstance().getFolderSize(oldFolder)) {
                FileUtils.copyDirectory(oldFolder, BookFileStorage.ensureAudioDir("" + audioBookId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BookFileStorage.ensureAudioDir("" + audioBookId);
    }

    /**
     * Creates the instance on the first call; there is no locking.
     */
    public static AudioBookStorage getInstance() {
        if (instance == null) {
            instance = new AudioBookStorage();
        }

        return instance;
    }

    @Override
    public boolean isDownloaded(Context context) {
        if (currentIssue == null) {
            return false;
        }

        return SharedPreferenceUtils.isDeleteAudio(context, "" + currentIssue.getAudioId());
    }

    @Override
    public boolean isCurrentIssue(String issueCode) {
        // True only when a book is set and its code equals issueCode exactly (case-sensitive).
        return instance.currentIssue != null && instance.currentIssue.getIssueCode().equals(issueCode);
    }

    @Override
    public void deleteDownload(Context context) {
        // Without a current book or code, or when the code is in LibraryCache, nothing is removed
        // and currentIssue stays set.
        if (instance.currentIssue == null || instance.currentIssue.getIssueCode() == null) {
            return;
        }

        if (LibraryCache.getInstance().containsCode(instance.currentIssue.getIssueCode())) {
            return;
        }

        // Describes the current book as kind 3 for the usage-item and issue-cache removals at the
        // end.
        LibraryIssueInfo info = new LibraryIssueInfo();
        info.setAudioId(instance.currentIssue.getAudioId());

        info.setCode(instance.currentIssue.getIssueCode());
        info.setIsViewFromDetailPage(true);
        info.setIsDisney(instance.currentIssue.isDisney());

        info.setCoverImageURL(instance.currentIssue.getCoverImageUrl());
        info.setMagazineName(instance.currentIssue.getMagazineName());
        info.setKind(3);

        info.setNarrator(instance.currentIssue.getNarrator());

        info.setTitle(instance.currentIssue.getTitle());

        // Sets the last-seen position to 0 on every chapter stored under this user's record for
        // the book. Null entries are skipped.
        for (ObAudioChapterData obAudioChapterData : ObAudioChapterData.findAll(ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), instance.currentIssue.getAudioId(), context, true).getId(), context)) {
            if (obAudioChapterData != null) {
                obAudioChapterData.setLastseen(0L);
                obAudioChapterData.save(context);
            }
        }

        ObAudioDatabaseManager databaseManager = ObAudioDatabaseManager.getInstance(context);
        try {
            // Deletes each last-seen row that matches both the signed-in user and the audio id. A
            // query failure is printed, and the remaining steps still run.
            for (ObAudioLastseen obAudioLastseen :
                    databaseManager.getHelper().getLastseenDao().queryBuilder().where().eq("user_id", UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()).and().eq("audiobook_id", instance.currentIssue.getAudioId()).query()) {
                obAudioLastseen.delete(context);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Only direct children are deleted, and the folder itself is kept. File.delete returns
        // false for a non-empty subfolder, and that result is ignored here.
        File folder = ensureAudioDirectory(instance.currentIssue.getAudioId());
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (int i = 0; i < children.length; i++) {
                File file = new File(folder, children[i]);
                file.delete();
            }
        }

        // Passes true to deleteUsageItems, where TempFileRemover and UserLibraryRemover pass
        // false.
        LibraryStorageManager.deleteUsageItems(info.toUsageStorageItem(context), true);
        // removeFromIssueCache deletes the issue from LibraryIssueCache.
        removeFromIssueCache(context, info);

        // After this, isCurrentIssue returns false and deleteDownload returns early until a new
        // book is set.
        instance.currentIssue = null;
    }

    public void removeFromIssueCache(Context context, LibraryIssueInfo buffetLibrary) {
        LibraryIssueCache cache = LibraryIssueCache.getInstance(context);
        cache.deleteIssue(buffetLibrary);
    }

    public AudioBook getCurrentIssue() {
        return currentIssue;
    }

    /**
     * Stores a true flag under the current book's audio id. Does nothing when no book is set.
     */
    public void markDownloaded(Context context) {
        if (currentIssue == null) {
            return;
        }

        SharedPreferenceUtils.setHashAudio(context, "" + currentIssue.getAudioId(), true);
    }

    /**
     * Saves an issue entry of kind 3 for the book with show-in-library turned off.
     */
    public void addPlaceholder(Context context, AudioBook audioBook) {
        LibraryIssueInfo info = new LibraryIssueInfo();
        info.setIsShowInLibrary(false);

        info.setTitle(audioBook.getTitle());
        info.setCoverImageURL(audioBook.getCoverUrl());
        info.setMagazineName(audioBook.getMagazineName());
        info.setPermissionLevel(audioBook.getPermissionLevel());
        info.setKind(3);
        info.setIsDisney(audioBook.isDisney());
        info.setCode(audioBook.getIssueCode());
        info.setAudioId(audioBook.getAudioId());

        LibraryIssueCache.getInstance(context).saveOrUpdateIssue(info);
    }

    /**
     * Returns the singleton rather than this, so chained calls reach the shared instance. Passing
     * null clears the current book.
     */
    public AudioBookStorage setCurrentIssue(AudioBook currentIssue) {
        this.currentIssue = currentIssue;
        return instance;
    }
}
