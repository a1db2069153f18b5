/*
 * Keeps a persisted list of library entries and deletes their downloaded content later. addTemp
 * appends an entry and writes the whole list as JSON to SharedPreferences, and the constructor
 * reads it back, so the list survives restarts. The two remove methods walk a copy of the list and
 * delete each entry's usage items and local records. An entry is dropped only when its deletion
 * succeeds or there was nothing to delete.
 */
package melnevex.libv3.audio.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.ViewerController;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.cache.LibraryIssueCache;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;

public class TempFileRemover {

    private static final String LOG_TAG = "TempFileRemover";

    /**
     * Created by the first getInstance call. That call's context is kept for every later deletion
     * and preference write; contexts passed later are ignored.
     */
    private static TempFileRemover instance;

    private Context context;

    private SharedPreferences preferences;
    private List<UserLibraryInfo> pendingList = new ArrayList<>();
    /**
     * Key of the JSON array inside the preference file named after the package.
     */
    private final String preferenceKey = "LIST";

    private TempFileRemover(Context context) {
        this.context = context;

        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String list = preferences.getString(preferenceKey, null);
        if (list != null) {
            // A stored value that Gson parses to null leaves the list empty.
            UserLibraryInfo[] pendingList = new Gson().fromJson(list, UserLibraryInfo[].class);
            if (pendingList != null) {
                Collections.addAll(this.pendingList, pendingList);
            }
        }

        Log.i(LOG_TAG, "TempFileRemover: count " + pendingList.size());
        Log.i(LOG_TAG, "TempFileRemover: " + new Gson().toJson(pendingList));
    }

    public static TempFileRemover getInstance(Context context) {
        if (instance == null) {
            instance = new TempFileRemover(context);
        }

        return instance;
    }

    /**
     * Closes any open viewer first. Returns true when the usage list is empty, or when deletion
     * worked and the database row, download flag and cache entry have been cleared. Returns false
     * when deletion failed, which leaves the entry pending.
     */
    private boolean removeIfDownloaded(UserLibraryInfo libraryInfo) {
        ViewerController.getInstance().closeViewer();

        List<UsageItemUserLibraryInfo> list = libraryInfo.toUsageStorageItem(context);
        if (list.size() > 0) {
            if (LibraryStorageManager.deleteUsageItems(list, false)) {
                // Audio entries key the download flag by audio book id, other entries by issue
                // code.
                String shortCode = "";
                if (libraryInfo.getMagazineIssueType() == ContentType.AUDIO.getIntValue()) {
                    shortCode = libraryInfo.getAudioBookID() + "";
                } else {
                    shortCode = libraryInfo.getIssueCode();
                }

                libraryInfo.setMustUpdateToServer(false);
                libraryInfo.deleteFromDatabase(context, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
                SharedPreferenceUtils.setDownloadComplete(context, shortCode, libraryInfo.getActiveFormat(), false);
                LibraryIssueCache.getInstance(context).deleteUserLibraryIssue(libraryInfo);

                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    private void saveList() {
        preferences.edit().putString(preferenceKey, new Gson().toJson(pendingList.toArray())).apply();
        Log.i(LOG_TAG, "updateTemp: " + new Gson().toJson(pendingList));
    }

    public boolean removeNonAudioTemps(boolean shouldWait) {
        // Iterates over a copy because entries are removed from pendingList inside the loop.
        // Removing from the list being iterated would throw ConcurrentModificationException.
        List<UserLibraryInfo> safeList = new ArrayList<UserLibraryInfo>();
        safeList.addAll(pendingList);

        try {
            for (UserLibraryInfo libraryInfo : safeList) {
                // Audio entries stay in the list untouched.
                if (libraryInfo.isAudioType()) continue;

                boolean didRemove = removeIfDownloaded(libraryInfo);
                if (!didRemove) {
                    continue;
                } else {
                    pendingList.remove(libraryInfo);
                }
            }

            // The shortened list is written back only when shouldWait is true. Otherwise the
            // removals stay in memory until the next saveList, for example from addTemp.
            if (shouldWait) {
                saveList();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same as removeNonAudioTemps, except audio entries are processed too.
     */
    public boolean removeAllTemps(boolean shouldWait) {
        List<UserLibraryInfo> safeList = new ArrayList<UserLibraryInfo>();
        safeList.addAll(pendingList);

        try {
            for (UserLibraryInfo libraryInfo : safeList) {
                boolean didRemove = removeIfDownloaded(libraryInfo);
                if (!didRemove) {
                    continue;
                } else {
                    pendingList.remove(libraryInfo);
                }
            }

            if (shouldWait) {
                saveList();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void addTemp(UserLibraryInfo libraryInfo) {
        // Saves at once. Adding the same entry twice stores it twice.
        pendingList.add(libraryInfo);
        saveList();
    }

}
