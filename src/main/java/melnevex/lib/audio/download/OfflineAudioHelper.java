/*
 * Opens audio books in the player and keeps each book's stored chapter records in step with the
 * server's lists. fetchAudioList and fetchBuffetAudioList start a two-request chain whose
 * listeners end in syncChapters, which compares stored chapter numbers and revisions with the new
 * file list, rebuilds stale records on a background thread when they differ, then runs
 * updateLocalChapters and reports an AudioBook through OfflineAudioListener. The open methods
 * build an AudioBook from stored chapters when at least one is downloaded, register it with
 * setInstance and start PlaybackActivity; otherwise openAudioBook queues a cached request through
 * JsonErrorSpiceRequest.
 */
package melnevex.lib.audio.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioLibraryApi;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;

public class OfflineAudioHelper {
    /**
     * The error codes reuse HTTP status numbers. The listeners in this package send 408 when the
     * file-list request fails and 409 when the chapters request fails.
     */
    public static final int REQUEST_TIMEOUT_ERROR = 408;
    public static final int CONFLICT_ERROR = 409;
    public static final int GONE_ERROR = 410;
    private static final int MAX_RETRY_COUNT = 100;
    static AudioLibraryApi requestFactory = new AudioLibraryApi();

    /**
     * Chooses the first address argument for buffet requests: the device id when the flag is true,
     * otherwise the data file name, both read from AppConfig at call time.
     */
    static String getStreamUrl(boolean paramBoolean) {
        String str1 = AppConfig.getInstance().getDataFileName();
        String str2 = str1;
        if (paramBoolean)
            str2 = AppConfig.getInstance().getDeviceId();
        return str2;
    }

    /**
     * Registers the book with setInstance and may start PlaybackActivity, but only for a
     * registered session; an unregistered session returns before the book is registered.
     */
    static void openPlaybackIfReady(Context context, int paramInt, final AudioBook sAudio, Dialog dd) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered())
            return;
        sAudio.setInstance();
        boolean bIsLoading = false;

        // the player is not opened once the loading dialog has been dismissed
        try {
            // A null dd leaves bIsLoading false, so the player opens. Any exception thrown by the
            // showing check is swallowed with the same result.
            if (dd != null && !dd.isShowing())
                bIsLoading = true;
        } catch (Exception exe) {

        }

        if (!bIsLoading)
            context.startActivity(new Intent(context, PlaybackActivity.class));
    }

    /**
     * Second address argument for buffet requests: the environment label when the flag is true,
     * otherwise the optional value from AppConfig.
     */
    static String getStreamUrlFallback(boolean isDeviceId) {
        String str1 = AppConfig.getInstance().getOptionalValue();
        String str2 = str1;
        if (isDeviceId)
            str2 = AppConfig.getInstance().getEnvironmentLabel();
        return str2;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; an absent or
     * still-connecting network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * The dialog is shown first, so it must not be null. One downloaded chapter is enough to open
     * the book offline, and then every stored chapter, downloaded or not, goes into the AudioBook.
     * With none downloaded, the online request is queued instead.
     */
    public static void openAudioBook(final Context context, String followNo, String apiKey, UserLibraryInfo info, JsonErrorSpiceRequest jsonErrorSpiceRequest, Dialog dialog) {
        int AudioBookId;
        dialog.show();
        AudioBookId = info.getAudioBookID();
        final ObAudioUserData sAudioData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), AudioBookId, context);
        final LibraryAudioInfo sAudioInfo = sAudioData.getAudioRetrieveLibraryInfo();
        final List<ObAudioChapterData> chapterDatas = sAudioData.getChapters(context);
        boolean bOpenOffline = false;
        Iterator<ObAudioChapterData> iterator = chapterDatas.iterator();

        while (iterator.hasNext()) {
            ObAudioChapterData observeableObject = iterator.next();
            if (observeableObject.isDownloaded()) {
                bOpenOffline = true;
                break;
            }
        }

        if (bOpenOffline == false) {
            enqueueAudioInfoRequest(context, AudioBookId, apiKey, followNo, info, sAudioData, jsonErrorSpiceRequest, dialog);
        } else {
            final List<AudioChapter> chapterSet = new ArrayList<>();
            for (ObAudioChapterData sData : chapterDatas) {
                chapterSet.add(sData.toObAudioChapter());
            }

            AudioBook sAudioBook = new AudioBook(sAudioInfo);
            sAudioBook.setChapters(chapterSet);
            sAudioBook.setInstance();
            context.startActivity(new Intent(context, PlaybackActivity.class));
        }
        // This runs in both branches, right after the player is started or the request is queued,
        // without waiting for the request's answer.
        LibraryStorageManager.getInstance().removeFile(String.valueOf(AudioBookId));

    }

    /**
     * Asks the user before opening, and does nothing when no chapter is downloaded.
     */
    public static void openOfflineBook(int audioBookId, Context context) {
        openOfflineBookPrompted(audioBookId, context, true);

    }

    /**
     * Passes an empty Runnable as the fallback, so with no downloaded chapter nothing happens.
     */
    public static void openOfflineBookPrompted(int audioBookId, Context context, boolean askUser) {
        openOfflineBookWithFallback(audioBookId, context, askUser, new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * askUser chooses between asking the user and opening straight away; fallback runs
     * only when no chapter is downloaded and must not be null.
     */
    public static void openOfflineBookWithFallback(int audioBookId, Context context, boolean askUser, Runnable fallback) {
        boolean bExist = false;

        // chapterDatas is captured here and reused by the Yes button, so the book is built from
        // the records as they were at this lookup, not at click time.
        final ObAudioUserData sAudioData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), audioBookId, context);
        final LibraryAudioInfo sAudioInfo = sAudioData.getAudioRetrieveLibraryInfo();
        final List<ObAudioChapterData> chapterDatas = sAudioData.getChapters(context);
        Iterator<ObAudioChapterData> iterator = chapterDatas.iterator();

        while (iterator.hasNext()) {
            ObAudioChapterData observeableObject = iterator.next();
            if (observeableObject.isDownloaded()) {
                bExist = true;
                break;
            }
        }

        if (bExist) {

            if (askUser) {
                TaggedLog.debug("Audio.Offline", "DIALOG OFFLINE");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Yes builds and registers the book from all stored chapters and opens the player;
                // No only closes the dialog and logs the choice.
                builder.setMessage("Have a problem with internet accessibility, do you want to open in offline mode?")
                        .setTitle("Attention")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                final List<AudioChapter> chapterSet = new ArrayList<>();
                                for (ObAudioChapterData sData : chapterDatas) {
                                    chapterSet.add(sData.toObAudioChapter());
                                }

                                AudioBook sAudioBook = new AudioBook(sAudioInfo);

                                sAudioBook.setChapters(chapterSet);
                                sAudioBook.setInstance();

                                dialog.dismiss();

                                Intent intent = new Intent(context, PlaybackActivity.class);
                                context.startActivity(intent);
                                TaggedLog.debug("Audio.Offline", "OPEN OFFLINE");
                            }
                        })
                        .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                TaggedLog.debug("Audio.Offline", "CANCEL OFFLINE");
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                final List<AudioChapter> chapterSet = new ArrayList<>();
                for (ObAudioChapterData sData : chapterDatas) {
                    chapterSet.add(sData.toObAudioChapter());
                }

                AudioBook sAudioBook = new AudioBook(sAudioInfo);

                sAudioBook.setChapters(chapterSet);
                sAudioBook.setInstance();
                context.startActivity(new Intent(context, PlaybackActivity.class));
                TaggedLog.debug("Audio.Offline", "OPEN OFFLINE");
            }
        } else {
            // Runs on the calling thread; a null fallback throws a NullPointerException here.
            fallback.run();
        }
    }

    /**
     * Quicksort by chapter number. It returns a new list for two or more entries and the same list
     * object for zero or one. Example: chapters [3, 1, 2] give pivot index ceil(3 / 2.0) = 2
     * (chapter 2), lower [1], higher [3] and result [1, 2, 3].
     */
    public static List<ObAudioChapterData> sortChaptersByNumber(List<ObAudioChapterData> data) {
        if (data.size() > 1) {
            // ceil(n / 2) stays below n for every n of 2 or more (n = 2 gives index 1), so the
            // pivot index is always valid.
            int nPiviotIndex = (int) Math.ceil(data.size() / 2.0);
            final ObAudioChapterData piviotData = data.get(nPiviotIndex);

            List<ObAudioChapterData> sLowerSet = new ArrayList<>();
            List<ObAudioChapterData> sHigherSet = new ArrayList<>();

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getChapter() <= piviotData.getChapter()) {
                    // Only the pivot's own position is skipped, so other entries with the same
                    // chapter number still go to the lower set and duplicates are kept.
                    if (i != nPiviotIndex) {
                        sLowerSet.add(data.get(i));
                    }
                } else {
                    sHigherSet.add(data.get(i));
                }
            }

            List<ObAudioChapterData> sLowerArray = sortChaptersByNumber(sLowerSet);
            List<ObAudioChapterData> sHighSet = sortChaptersByNumber(sHigherSet);

            return mergeChapterLists(sLowerArray, piviotData, sHighSet);
        } else {
            return data;
        }
    }

    /**
     * Concatenates left, pivot and right into a fresh list and leaves the inputs unchanged.
     */
    private static List<ObAudioChapterData> mergeChapterLists(List<ObAudioChapterData> leftArray, ObAudioChapterData pivot, List<ObAudioChapterData> rightArray) {
        List<ObAudioChapterData> finalSet = new ArrayList<>();

        for (int i = 0; i < leftArray.size(); i++) {
            finalSet.add(leftArray.get(i));
        }
        finalSet.add(pivot);

        for (int i = 0; i < rightArray.size(); i++) {
            finalSet.add(rightArray.get(i));
        }

        return finalSet;
    }

    private static void createDirectories(File parent) {
        if (!parent.getParentFile().exists()) {
            createDirectories(parent.getParentFile());
        }

        try {
            parent.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only plain files directly inside the directory, ignoring each delete result;
     * subdirectories and their contents stay. A null, missing or non-directory argument does
     * nothing.
     */
    public static void deleteFilesInDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (!file.isDirectory())
                    file.delete();
            }
            return;
        }
    }

    /**
     * Builds the download request from followNo and ApiKey, then loads it through the cache only
     * for a registered session whose freshly read user id still matches. Otherwise nothing is
     * queued. The chapter step continues in LibraryChapterFetchCallback.
     */
    private static void enqueueAudioInfoRequest(final Context context, final int audioBookId, final String ApiKey, final String followNo, final UserLibraryInfo info, final ObAudioUserData sAudioData, final JsonErrorSpiceRequest jsonErrorSpiceRequest, final Dialog dialog) {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getAudioDownloadRequest(followNo, ApiKey, UserSessionManager.getInstance().getUserSession().getAccount().getToken(), info.getAudioBookID(), 2);
        final int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            if (userId == UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()) {
                // Keys are per user and book. For example, user 7 and book 42 give req_7_42 for
                // this request and reqq_7_42, which is handed to the callback.
                final String cacheKey = "req_" + userId + "_" + audioBookId;
                final String reqCacheKey = "reqq_" + userId + "_" + audioBookId;

                jsonErrorSpiceRequest.loadWithCache(request, cacheKey, 300000L, new LibraryChapterFetchCallback(audioBookId, context, userId, info, followNo, ApiKey, jsonErrorSpiceRequest, reqCacheKey, sAudioData, dialog));
            }
        }
    }

    private static void enqueueDownloadRequest(final String followNo, final String ApiKey, final Context context, final int audioBookId, final AudioBookInfo2 bookInfo, final ObAudioUserData sAudioData, final JsonErrorSpiceRequest jsonErrorSpiceRequest, final Dialog dialog) {

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = requestFactory.getAudioDownloadRequest(followNo, ApiKey, UserSessionManager.getInstance().getUserSession().getAccount().getToken(), audioBookId, 2);
        final int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            if (userId == UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()) {
                final String cacheKey = "req_" + userId + "_" + audioBookId;
                final String reqCacheKey = "reqq_" + userId + "_" + audioBookId;

                jsonErrorSpiceRequest.loadWithCache(request, cacheKey, 300000L, new ChapterFetchCallback(audioBookId, context, userId, followNo, ApiKey, jsonErrorSpiceRequest, reqCacheKey, bookInfo, sAudioData, dialog));
            }
        }
    }

    /**
     * The class lock covers only the comparison and the equal-revision path. The background
     * thread's work runs after syncChapters has returned and the lock is released.
     */
    public static synchronized void syncChapters(final Context context, final UserLibraryInfo info, final List<AudioFileInfo> newFileInfos,
                                                 final FeaturedListLoader response, final List<AudioFileInfo> fileInfos, final OfflineAudioListener listener) {
        // The record is looked up again by current user and book. Its chapters list is the one the
        // background thread later changes.
        final ObAudioUserData userData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), info.getAudioBookID(), context);
        final List<ObAudioChapterData> chapters = userData.getChapters(context);

        boolean revisionEquals = true;

        // With no stored chapters the lists count as equal, so the else branch creates records
        // from scratch through updateLocalChapters. Example: stored chapter 2 at revision 1
        // against server chapter 2 at revision 3 sets revisionEquals to false.
        if (chapters.size() != 0) {
            // A different count marks the lists unequal without comparing any revision.
            if (newFileInfos.size() != chapters.size()) {
                revisionEquals = false;
            } else {
                for (int i = 0; i < newFileInfos.size(); i++) {
                    boolean foundMatch = false;
                    for (ObAudioChapterData cData : chapters) {
                        if (cData.getChapter() == newFileInfos.get(i).getNumber()) {
                            if (cData.getRevision() != newFileInfos.get(i).getContentRevision())
                                revisionEquals = false; // revision was not equals
                            foundMatch = true;
                        }

                        // The inner loop stops at the first stored chapter with the same number,
                        // or at the first revision mismatch.
                        if (foundMatch || !revisionEquals)
                            break;
                    }
                    if (!foundMatch) {
                        revisionEquals = false;//chapter was not found
                        break;
                    }
                }
            }
        }

        if (!revisionEquals) {
            //delete the old chapters, because there is a new revision
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    if (userData != null && info != null) {
                        for (ObAudioChapterData cData : chapters) {
                            for (AudioFileInfo audioInfo : newFileInfos) {
                                // Only chapters present on both sides with a changed revision lose
                                // their usage item and move to the new revision. Chapters missing
                                // from the server are handled further down.
                                if (cData.getChapter() == audioInfo.getNumber() && cData.getRevision() != audioInfo.getContentRevision()) {
                                    UsageItemAudioChapterInfoAdapter adapter = new UsageItemAudioChapterInfoAdapter(cData);
                                    LibraryStorageManager.getInstance().deleteUsageItem(adapter, false);
                                    cData.updateToNewRevision(context);
                                }
                            }
                        }

                        // The revision is saved after the changed chapters are reset and before
                        // new chapters are added.
                        OfflineAudioHelper.saveRevisionToDatabase(info, context);

                        // Background priority applies only from here on, after the deletions above
                        // have already run.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        final List<AudioChapterInfo> chapterInfos = response.getData().getList();
                        for (int i = 0; i < chapterInfos.size(); i++) {
                            AudioChapterInfo tmpInfo = chapterInfos.get(i);
                            boolean foundMatch = false;
                            for (ObAudioChapterData cData : chapters) {
                                if (cData.getChapter() == tmpInfo.getNumber())
                                    foundMatch = true;
                                if (foundMatch)
                                    break;
                            }
                            // A server chapter with no stored record is built from the file and
                            // chapter entries at the same index i and inserted at position i. So
                            // fileInfos and chapterInfos must be aligned by index, and i must not
                            // exceed the chapters list size.
                            if (!foundMatch) {//add new chapter to list
                                final ObAudioChapterData data = new ObAudioChapterData(userData, fileInfos.get(i), chapterInfos.get(i));
                                chapters.add(i, data);
                                chapters.get(i).save(context);
                            }

                        }
                        // Extra stored chapters are removed where their number differs from the
                        // server's at the same index or lies past the end of the server list. i--
                        // rechecks the entry that shifts into the freed slot. Example: server [1,
                        // 2] and stored [1, 2, 3] delete chapter 3.
                        if (chapters.size() > chapterInfos.size()) { //if we couldn't find a chapter data in edition, should delete it locally
                            for (int i = 0; i < chapters.size(); i++) {
                                if (i >= chapterInfos.size() || (chapterInfos.get(i).getNumber() != chapters.get(i).getChapter())) {
                                    UsageItemAudioChapterInfoAdapter adapter = new UsageItemAudioChapterInfoAdapter(chapters.get(i));
                                    LibraryStorageManager.getInstance().deleteUsageItem(adapter, false);
                                    chapters.get(i).delete(context);
                                    chapters.remove(i);
                                    i--;
                                }
                            }
                        }

                        OfflineAudioHelper.updateLocalChapters(context, info, response, chapters, fileInfos);

                        // The AudioBook is built from the server lists, not the stored records.
                        // onSuccess is posted to the main looper because this code runs on the
                        // worker thread.
                        final AudioBook chapterSet = new AudioBook(info.toAudioRetrieveLibraryInfo(), newFileInfos, response.getData().getList());
                        final OfflineAudioListener outListener = listener;
                        if (outListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    outListener.onSuccess(chapterSet);
                                }
                            });
                        }

                    }
                }
            })).start();
        } else {
            // With equal revisions everything stays on the calling thread: records are updated and
            // onSuccess is called directly, before syncChapters returns.
            OfflineAudioHelper.updateLocalChapters(context, info, response, chapters, fileInfos);

            final AudioBook chapterSet = new AudioBook(info.toAudioRetrieveLibraryInfo(), newFileInfos, response.getData().getList());
            if (listener != null) {
                listener.onSuccess(chapterSet);
            }
        }
    }

    /**
     * Only a UserLibraryInfo is changed: its current content revision is copied into the old
     * revision field and saved under the session's user id text. Any other IssueInfo is ignored.
     */
    public static synchronized void saveRevisionToDatabase(IssueInfo issueInfo, Context context) {
        if (issueInfo instanceof UserLibraryInfo) {
            UserLibraryInfo userLibraryInfo = (UserLibraryInfo) issueInfo;
            userLibraryInfo.setOldContentRevision(userLibraryInfo.getContentRevision());
            userLibraryInfo.saveToDatabase(context, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
        }
    }

    /**
     * Receives the outcome of the fetch chains: onSuccess with the built AudioBook, or onError
     * with one of the codes above.
     */
    public interface OfflineAudioListener {
        void onSuccess(AudioBook book);

        void onError(int errorCode);
    }

    /**
     * A missing SpiceManager, or a callback that already reports the book as playable, ends the
     * call without notifying the listener. The SpiceManager is started on demand. The factory
     * created here goes to BuffetAudioListRequestListener so the chapters request uses the same
     * instance.
     */
    public static synchronized void fetchBuffetAudioList(final Context context, final UserLibraryInfo info, final AudioBookCallback callback, final OfflineAudioListener listener) {

        final com.octo.android.robospice.SpiceManager spiceManager = AppConfig.getInstance().getNetworkConfig().getSpiceManager();
        if (spiceManager == null)
            return;

        if (!spiceManager.isStarted())
            spiceManager.start(context);

        if (callback != null && callback.canPlay())
            return;
        AudioLibraryApi requestFactory = new AudioLibraryApi();
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = requestFactory.getAudioDownloadRequest(getStreamUrl(info.isBeBuffet()), getStreamUrlFallback(info.isBeBuffet()),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken(), info.getAudioBookID(), 2);

        spiceManager.execute(request, new BuffetAudioListRequestListener(listener, callback, requestFactory, info, spiceManager, context));

    }


    /**
     * Same order of checks as fetchBuffetAudioList, but requests go through the session's audio
     * API with followNo and ApiKey. The chain continues in AudioListRequestListener and then
     * AudioUserDataRequestListener.
     */
    public static synchronized void fetchAudioList(final Context context, final String ApiKey, final String followNo, final UserLibraryInfo info, final AudioBookCallback callback, final OfflineAudioListener listener) {

        final com.octo.android.robospice.SpiceManager spiceManager = AppConfig.getInstance().getNetworkConfig().getSpiceManager();
        if (spiceManager == null)
            return;

        if (!spiceManager.isStarted())
            spiceManager.start(context);

        if (callback != null && callback.canPlay())
            return;

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().getAudioDownloadRequest(followNo, ApiKey, UserSessionManager.getInstance().getUserSession().getAccount().getToken(), info.getAudioBookID(), 2);
        spiceManager.execute(request, new AudioListRequestListener(listener, callback, info, followNo, ApiKey, spiceManager, context));
    }


    /**
     * Updates stored chapters in place when any exist; otherwise it creates one record per file
     * entry. chapterInfos is read at the same index as fileInfos, so both server lists must be
     * aligned.
     */
    public static void updateLocalChapters(Context context, UserLibraryInfo info, FeaturedListLoader response, List<ObAudioChapterData> chapters, List<AudioFileInfo> fileInfos) {
        final List<AudioChapterInfo> chapterInfos = response.getData().getList();
        if (chapters.size() > 0) { //need to update the chapter list
            // Only the first min(chapters, fileInfos) stored chapters are visited; for example, 5
            // stored chapters and 3 files update at most the first 3. An empty fileInfos gives 0
            // and skips the loop, so the modulo below never divides by zero.
            int endSize = (chapters.size() < fileInfos.size()) ? chapters.size() : fileInfos.size();
            // j carries over between chapters, so each search starts at the previous match.
            // Example: files [1, 2, 3] and chapters [2, 3] reach j = 1 after one step, then j = 2
            // after one more.
            for (int i = 0, j = 0; i < endSize; i++) {
                // Searches circularly through fileInfos for the matching chapter number; a local
                // chapter number absent from fileInfos is skipped after one full pass.
                int tries = 0;
                while (chapters.get(i).getChapter() != fileInfos.get(j).getNumber() && tries < fileInfos.size()) {//fix position of chapter
                    j++;
                    j = j % fileInfos.size();
                    tries++;
                }
                if (tries >= fileInfos.size())
                    continue;
                chapters.get(i).update(fileInfos.get(j), chapterInfos.get(j), context);
                chapters.get(i).save(context);
            }
        } else {
            // The new records are saved, but only into a local list, so the caller's chapters list
            // stays empty.
            final ObAudioUserData userData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), info.getAudioBookID(), context);
            List<ObAudioChapterData> chapters2 = new ArrayList<>();
            for (int i = 0; i < fileInfos.size(); i++) {
                chapters2.add(new ObAudioChapterData(userData, fileInfos.get(i), chapterInfos.get(i)));
                chapters2.get(i).save(context);
            }
        }
    }
}
