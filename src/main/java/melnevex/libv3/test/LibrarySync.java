/*
 * Syncs the signed-in user's library from the server into the local database. refreshLibrary
 * fetches the owned library, and loadLibraryCache marks each entry as à la carte and caches it by
 * code in a static map. It then fires three buffet requests (magazine, book, audio) that merge
 * subscription items into the same list. Each one, on success or failure, marks its content type
 * loaded, and once all three are marked, persistLibrary writes the merged list on the shared
 * taskChain. All state is static and shared between calls, and setLibraryService must be called
 * before a refresh for any buffet request to run.
 */
package melnevex.libv3.test;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.concurrent.task.BackgroundTask;
import common.concurrent.task.BackgroundTask.ResultCallback;
import common.concurrent.task.BackgroundTask.TaskBody;

import app.support.TaggedLog;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.storage.AppPrefs;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ListGetMagazineLibrary;
import melnevex.lib.ookbeeme.service.libraryapi.model.ListLibraryIssue;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.setting.SettingManager;


public class LibrarySync {
    /**
     * Per-type completion flags. They are cleared in loadLibraryCache's background step and set by
     * markContentTypeLoaded as each buffet request ends.
     */
    private static boolean magazineLoaded; // magazine, book, audio
    private static boolean bookLoaded;
    private static boolean audioLoaded;
    /**
     * One task reused for every persist. It is cancelled before persistLibrary reconfigures it and
     * again when a new library response arrives.
     */
    private static BackgroundTask taskChain = new BackgroundTask();
    private static String logTag = "";
    /**
     * Filled by loadLibraryCache with the owned items keyed by their code. loadIssueList looks
     * entries up by issue code, or by audio id as a string for audio.
     */
    private static Map<String, GetMagazineLibraryInfo> libraryInfoCache = new HashMap();
    /**
     * Cleared together with the other two flags on each successful library response.
     */
    private static boolean refreshMagazine = false;
    private static boolean refreshBook = false;
    private static boolean refreshAudio = false;
    /**
     * Service used for all three buffet requests. While it is null, loadIssueList sends nothing,
     * so the load flags never all become true and nothing is persisted.
     */
    private static ServiceObserveManager libraryService;

    /**
     * Runs on taskChain in the background. It turns every merged server item into a
     * UserLibraryInfo and hands the list and a code map to the database in one update, then
     * reports true to the callback.
     */
    private static void persistLibrary(final GetMagazineLibraryCore core, final Context context, final ResultCallback<Boolean> callback) {

        taskChain.cancel();
        taskChain.setTaskBody(new TaskBody() {
            @Override
            public Object doInBackground() {
                List<UserLibraryInfo> persistList = new ArrayList();
                // Holds every server code, including audio items skipped below. It is passed both
                // to the database update and to clearReadItems.
                androidx.collection.ArrayMap<String, GetMagazineLibraryInfo> codeMap = new androidx.collection.ArrayMap<>();

                for (GetMagazineLibraryInfo item : ((ListGetMagazineLibrary)core.getData()).getList()) {
                    codeMap.put(item.getCode(), item);
                    UserLibraryInfo audioUserData = new UserLibraryInfo(item);
                    // Audio entries take their recent read date from the locally stored audio
                    // record, which is looked up by the profile user id rather than the token user
                    // id used for the database.
                    if (audioUserData.getItemType().equalsIgnoreCase("Audio")) {
                        ObAudioUserData savedData = ObAudioUserData.findOrCreate(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), audioUserData.toAudioRetrieveLibraryInfo(), context);
                        // Audio items without local user data are skipped
                        if (savedData == null) {
                            continue;
                        }
                        audioUserData.setRecentReadDate(savedData.getRecentReadDate());
                        savedData.save(context);
                    } else if(audioUserData.getItemType().equalsIgnoreCase("WriterBook")) {
                        // The existing WriterBook row is deleted first; the entry is then added to
                        // persistList and written again by the bulk update.
                        audioUserData.deleteFromDatabase(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                    }

                    persistList.add(audioUserData);
                }

                // Must run before clearReadItems, which stamps read dates on rows this update has
                // just written.
                OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).updateUserLibraryInfosFromServer(persistList, codeMap);
                LibrarySync.clearReadItems(codeMap.keySet(), context);
                return null;
            }
        });
        // The callback always gets true, whatever the task returned, and a null callback is
        // allowed.
        taskChain.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                if(callback != null) {
                    callback.onResult(true);
                }

            }
        });
        taskChain.execute();
    }

    /**
     * Sets the flag for the given type and returns true whenever all three flags are set, not only
     * on the call that completes them. For example, magazine then audio return false, false, and
     * book then returns true. An unknown type sets nothing but still reports the current state.
     */
    private static boolean markContentTypeLoaded(int contentType) {
        if(contentType == ContentType.MAGAZINE.getIntValue()) {
            magazineLoaded = true;
        } else if(contentType == ContentType.BOOK.getIntValue()) {
            bookLoaded = true;
        } else if(contentType == ContentType.AUDIO.getIntValue()) {
            audioLoaded = true;
        }

        if(audioLoaded && magazineLoaded && bookLoaded) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets isAllLoaded report true without running a sync.
     */
    public static void markAllLoaded() {
        audioLoaded = true;
        magazineLoaded = true;
        bookLoaded = true;
    }

    public static void setLibraryService(ServiceObserveManager service) {
        libraryService = service;
    }

    /**
     * Puts a boolean extra keyed by the action. Only three actions do anything, and any other
     * action builds the intent but sends nothing.
     */
    public static void sendAutoDownloadAction(Context context, AutoDownloadService.IntentExtra action) {
        Intent intent = new Intent(context, AutoDownloadService.class);
        intent.putExtra(action.getKey(), true);
        if(action == AutoDownloadService.IntentExtra.DO_AUTODOWNLOAD_CHECKER) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for this
            // service and replaces its extras, so calling this again reschedules a single alarm
            // rather than adding a second one.
            PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The first check fires immediately, then repeats at the interval stored in
            // preferences, waking the device if needed.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AppPrefs.getIssueCheckIntervalMs(context), pending);
        } else if(action == AutoDownloadService.IntentExtra.DOWNLOADER_PROGRESS_UPDATE) {
            context.startService(intent);
        } else if(action == AutoDownloadService.IntentExtra.OPERATE_AUTO_DOWNLOAD) {
            context.startService(intent);
        }
    }

    /**
     * Fetches the subscription issues of one content type and merges them into magazineCore's
     * list. The request key is the given key plus the user key, so each user's results are kept
     * apart.
     */
    private static void loadIssueList(final GetMagazineLibraryCore magazineCore, ServiceObserveManager magazineService, final Context context, final ResultCallback<Boolean> callback, final String key, final int contentType) {
        if(magazineService != null) {
            magazineService.requestLibraryData(new RequestListener<LibraryCore>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // A failed request still counts as loaded, so the library is persisted with
                    // the owned items only for that type.
                    if(LibrarySync.markContentTypeLoaded(contentType)) {
                        LibrarySync.persistLibrary(magazineCore, context, callback);
                    }
                }

                @Override
                public void onRequestSuccess(LibraryCore libraryCore) {
                    // This is the same list object held by magazineCore, so new entries are
                    // appended in place.
                    List<GetMagazineLibraryInfo> libraryInfoList = ((ListGetMagazineLibrary)magazineCore.getData()).getList();

                    for (LibraryIssueInfo libInfo : ((ListLibraryIssue)libraryCore.getData()).getList()) {
                        TaggedLog.debug(LibrarySync.logTag, libInfo.getTitle() + "" + libInfo.getIssueCode());
                        String cacheKey = libInfo.getIssueCode();
                        // Audio items are matched by audio id, not issue code.
                        if(contentType == ContentType.AUDIO.getIntValue()) {
                            cacheKey = String.valueOf(libInfo.getAudioId());
                        }

                        // An issue the user does not own becomes a new buffet-only entry. An owned
                        // one is flagged buffet through the cache, which holds the same instances
                        // as the list for codes in this response, so it ends up both à la carte
                        // and buffet.
                        if(!LibrarySync.libraryInfoCache.containsKey(cacheKey)) {
                            GetMagazineLibraryInfo magInfo = new GetMagazineLibraryInfo(libInfo, contentType);
                            magInfo.setIsBuffet(true);
                            magInfo.setIsALaCarte(false);
                            libraryInfoList.add(magInfo);
                            continue;
                        }

                        ((GetMagazineLibraryInfo)LibrarySync.libraryInfoCache.get(cacheKey)).setIsBuffet(true);
                    }

                    ((ListGetMagazineLibrary)magazineCore.getData()).setList(libraryInfoList);
                    // Only the last of the three responses to arrive triggers persistence.
                    if(LibrarySync.markContentTypeLoaded(contentType)) {
                        LibrarySync.persistLibrary(magazineCore, context, callback);
                    }
                }
            }, key + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey(), true, contentType);
        }

    }

    public static void saveUserLibraryInfo(Context context, UserLibraryInfo info, String buId) {
        OrmUserLibraryDatabaseManager.getInstance(context, buId).saveUserLibraryInfoInDb(info);
    }

    /**
     * Only starts the service with the create-instance extra; no download action is requested.
     */
    public static void startDownloadService(Context context) {
        Intent intent = new Intent(context, AutoDownloadService.class);
        intent.putExtra(AutoDownloadService.IntentExtra.CREATE_SERVICE_INSTANCE.getKey(), true);
        context.startService(intent);
    }

    public static void refreshLibrary(Context context, final ResultCallback<Boolean> callback) {
        // Falls back to the application context when context is null or is a finishing Activity;
        // otherwise it uses the given context.
        final Context appContext = !(context instanceof Activity)?(context == null?AppConfig.getInstance().getContext():context):(((Activity)context).isFinishing()?AppConfig.getInstance().getContext():context);
        SpiceManager spm = AppConfig.getInstance().getNetworkConfig().getSpiceManager();
        // Starts the shared SpiceManager on first use so the request below can run.
        if(!spm.isStarted()) {
            spm.start(appContext);
        }

        // Requests the full owned library using the user id, storage folder name and access token.
        spm.execute(UserSessionManager.getInstance().getUserClient().getLibraryApi().requestGetAllLibrary(String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()), StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken()), new RequestListener<GetMagazineLibraryCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Network failure reports false.
                if(callback != null) {
                    callback.onResult(false);
                }

            }

            @Override
            public void onRequestSuccess(GetMagazineLibraryCore magazineCore) {
                // Cancels any persist still pending from an earlier refresh before the new data is
                // cached.
                LibrarySync.taskChain.cancel();
                // When the response is not successful, nothing further runs and the callback is
                // never called.
                if(magazineCore.isSuccess()) {
                    LibrarySync.refreshAudio = false;
                    LibrarySync.refreshMagazine = false;
                    LibrarySync.refreshBook = false;
                    LibrarySync.loadLibraryCache(magazineCore, appContext, callback);
                }
            }
        });
    }

    /**
     * Reads every stored entry for the token user, applying the parental control setting.
     */
    public static List<UserLibraryInfo> getAllUserLibraryInfos(Context context, boolean groupSort) {
        return OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())).getAllUserLibraryInfoItems(groupSort, AppPreferences.isParentalControlOn(context));
    }

    /**
     * Builds a map from group name to a map from issue code to item. Any group holding a book,
     * audio, EPUB or writer item is left out whole, even if some of its items were already
     * collected.
     */
    private static Map<String, Map<String, ReadableIssueInfo>> buildGroupedLibrary(Context context, List<String> groupNames) {
        HashMap dbGroupData = new HashMap();
        OrmUserLibraryDatabaseManager ormDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        dbGroupData.putAll(ormDatabaseManager.getGroupUserLibraryInfos(groupNames, AppPreferences.isParentalControlOn(context), false));
        HashMap finalResult = new HashMap();

        for (UserLibraryGroupItemInfo group : (Collection<UserLibraryGroupItemInfo>) dbGroupData.values()) {
            HashMap issueMap = new HashMap();
            boolean isVarGroup = false;
            for (UserLibraryInfo libInfo : group.getUserLibraryInfos()) {
                if (libInfo.isBookType() || libInfo.isAudioType() || libInfo.isEpubFormat() || libInfo.isWriterBookType()) {
                    isVarGroup = true;
                    break;
                }
                // A repeated issue code within a group keeps the last item.
                issueMap.put(libInfo.getIssueCode(), libInfo);
            }
            if (!isVarGroup) {
                finalResult.put(group.getGroupName(), issueMap);
            }
        }

        return finalResult;
    }

    /**
     * @return Map(Group, Map(issueCode, ReadableIssueInfo))
     */
    public static Map<String, Map<String, ReadableIssueInfo>> getGroupedLibrary(Context context){
        List<UserLibraryInfo> allLibraryInfos = new ArrayList<>();
        allLibraryInfos.addAll(getAllUserLibraryInfos(context, false));
        List<String> allMagazineGroupNames = new ArrayList<>();

        // Collect groups of magazines and book series only
        for(UserLibraryInfo libr : allLibraryInfos){
            // A group is kept when it can group and is not book, audio or writer, or when it has a
            // series name. buildGroupedLibrary still leaves out any group containing a book,
            // audio, EPUB or writer item.
            if(libr.canHaveGroup() && (!(libr.isBookType() || libr.isAudioType() || libr.isWriterBookType()) || libr.haveBookSeriesName())){
                // Drops duplicate names while keeping first-seen order.
                if (!allMagazineGroupNames.contains(libr.getGroupName())) {
                    allMagazineGroupNames.add(libr.getGroupName());
                }
            }
        }

        return buildGroupedLibrary(context, allMagazineGroupNames);
    }

    public static boolean isInLibraryCache(String issueCode) {
        return libraryInfoCache.containsKey(issueCode);
    }

    /**
     * Scans every cached value by its code rather than the map key, and returns false when nothing
     * matches.
     */
    public static boolean isBuffetByCode(String code) {
        for (GetMagazineLibraryInfo obj : libraryInfoCache.values()) {
            if(obj.getCode().equals(code)) {
                return obj.isBuffet();
            }
        }

        return false;
    }

    public static boolean isNotInLibraryCache(String issueCode) {
        return !libraryInfoCache.containsKey(issueCode);
    }

    public static boolean isAllLoaded() {
        return magazineLoaded && bookLoaded && audioLoaded;
    }

    /**
     * If core or its data is null, nothing runs and the callback is never called.
     */
    private static void loadLibraryCache(final GetMagazineLibraryCore core, final Context context, final ResultCallback<Boolean> callback) {
        if(core != null && core.getData() != null) {
            BackgroundTask task = new BackgroundTask();
            task.setTaskBody(new TaskBody() {
                @Override
                public Object doInBackground() {
                    for (GetMagazineLibraryInfo libraryInfo : ((ListGetMagazineLibrary)core.getData()).getList()) {
                        // Resets every owned item to à la carte only before the buffet results are
                        // merged in.
                        libraryInfo.setIsALaCarte(true);
                        libraryInfo.setIsBuffet(false);
                        LibrarySync.libraryInfoCache.put(libraryInfo.getCode(), libraryInfo);
                    }

                    // Cleared before the three requests start, so markContentTypeLoaded counts
                    // only this refresh's responses.
                    LibrarySync.clearAllLoaded();
                    return null;
                }
            });
            task.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // All three requests are issued at once and may complete in any order; the
                    // flags decide when persistence happens.
                    LibrarySync.loadIssueList(core, LibrarySync.libraryService, context, callback, "library_cache_magazine", ContentType.MAGAZINE.getIntValue());
                    LibrarySync.loadIssueList(core, LibrarySync.libraryService, context, callback, "library_cache_book", ContentType.BOOK.getIntValue());
                    LibrarySync.loadIssueList(core, LibrarySync.libraryService, context, callback, "library_cache_audio_books", ContentType.AUDIO.getIntValue());
                }
            });
            task.execute();
        }

    }

    /**
     * For each server code that still has a read marker, removes the marker and stamps the current
     * date as the read date in the database. If there are no markers, no database work is done.
     */
    private static void clearReadItems(Collection<? extends String> updatedRemoteIssueCodes, Context context) {
        SharedPreferences prefs = PreferenceHelper.getReadIssuePreferences(context);
        if(!prefs.getAll().isEmpty()) {
            OrmUserLibraryDatabaseManager ormDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

            for (String remoteIssueCode : updatedRemoteIssueCodes) {
                if(prefs.contains(remoteIssueCode)) {
                    prefs.edit().remove(remoteIssueCode).apply();
                    ormDatabaseManager.updateReadedUserLibraryInfo(remoteIssueCode, DateUtils2.getCurrentDate());
                }
            }

        }
    }

    /**
     * A purchased item stays in the library and only loses its buffet flag. An item that was only
     * from the subscription is deleted.
     */
    public static void removeUserLibraryInfo(Context context, UserLibraryInfo info, String buId) {
        if(!info.isALaCarte()) {
            OrmUserLibraryDatabaseManager.getInstance(context, buId).removeUserLibraryInfoInDb(info);
        } else {
            info.setIsBuffet(false);
            saveUserLibraryInfo(context, info, buId);
        }

    }

    public static void clearAllLoaded() {
        audioLoaded = false;
        magazineLoaded = false;
        bookLoaded = false;
    }

    /**
     * EPUB issues are refused and return false. Other issues are saved as a sample, every settings
     * listener is refreshed even if nothing changed, and the method returns whether the database
     * changed.
     */
    public static boolean saveSampleIssue(Context context, MagazineIssueInfo issueInfo) {
        boolean canWrite = !issueInfo.isEpubFormat();
        if(canWrite) {
            UserLibraryInfo libraryInfo = new UserLibraryInfo(issueInfo, true);
            libraryInfo.setSample(true);
            boolean isChanged = libraryInfo.saveToDatabase(context, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
            SettingManager.getInstance().getListener().refreshAll();
            return isChanged;
        } else {
            return canWrite;
        }
    }
}
