/*
 * Holds one library entry in a singleton and deletes its downloaded content on request through
 * AudioStorageActions. deleteDownload skips entries whose code is in LibraryCache. Otherwise
 * removeLibraryItem deletes the usage items and, only if that succeeds, the database row, download
 * flag and issue-cache entry, then forgets the entry.
 */
package melnevex.libv3.audio.library;

import android.content.Context;

import melnevex.lib.ViewerController;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.cache.LibraryIssueCache;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.catalog.LibraryCache;

public class UserLibraryRemover implements AudioStorageActions {

    private static UserLibraryRemover instance;
    private UserLibraryInfo libraryInfo;

    public static UserLibraryRemover getInstance() {
        if (instance == null) {
            instance = new UserLibraryRemover();
        }

        return instance;
    }

    /**
     * Closes any open viewer first. If deleteUsageItems fails, nothing else changes and the entry
     * stays set, so a later deleteDownload tries again.
     */
    private void removeLibraryItem(Context context, UserLibraryInfo info) {
        ViewerController.getInstance().closeViewer();

        if (LibraryStorageManager.deleteUsageItems(info.toUsageStorageItem(context), false)) {
            String shortCode = "";
            // Audio entries key the download flag by audio book id, other entries by issue code.
            if (info.getMagazineIssueType() == ContentType.AUDIO.getIntValue()) {
                shortCode = info.getAudioBookID() + "";
            } else {
                shortCode = info.getIssueCode();
            }

            info.setMustUpdateToServer(false);
            info.deleteFromDatabase(context, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
            SharedPreferenceUtils.setDownloadComplete(context, shortCode, info.getActiveFormat(), false);
            LibraryIssueCache.getInstance(context).deleteUserLibraryIssue(info);

            instance.libraryInfo = null;
        }
    }

    public UserLibraryRemover setLibraryInfo(UserLibraryInfo libraryInfo) {
        this.libraryInfo = libraryInfo;
        return instance;
    }

    @Override
    public boolean isDownloaded(Context context) {
        // Reports true whenever an entry is set, without checking storage.
        return instance.libraryInfo != null;
    }

    @Override
    public boolean isCurrentIssue(String issueCode) {
        // False when no item is set.
        return instance.libraryInfo != null && instance.libraryInfo.getIssueCode().equals(issueCode);
    }

    @Override
    public void deleteDownload(Context context) {
        // With no entry, no code, or a code present in LibraryCache, nothing changes.
        if (instance.libraryInfo == null || instance.libraryInfo.getIssueCode() == null) {
            return;
        }

        if (LibraryCache.getInstance().containsCode(instance.libraryInfo.getIssueCode())) {
            return;
        }

        removeLibraryItem(context, instance.libraryInfo);
    }

}
