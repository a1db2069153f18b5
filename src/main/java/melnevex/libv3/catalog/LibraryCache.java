/*
 * Keeps one shared, in-memory copy of the signed-in user's library for three kinds: magazines
 * (with newspapers), books and audio books. Each kind is held as a flat issue list, a map of
 * groups keyed by group code, and the LibraryCore they came from. Each kind is filled from two
 * sources: loadAll reads the local issue cache on background threads and hands the results to the
 * main thread, while the fetch methods ask ServiceObserveManager for server data through one
 * RequestListener per kind. A disk result is dropped once the matching server result has arrived,
 * and registered CacheListeners hear about both. Lookups and removals then work on the group maps.
 */
package melnevex.libv3.catalog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.cache.LibraryIssueCache;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ListLibraryIssue;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.utilities.LibraryContentLoader;

public class LibraryCache {

    /**
     * Created eagerly at class load; the constructor is private, so getInstance returns this same
     * object to every caller and all state below is shared app-wide.
     */
    private static LibraryCache INSTANCE = new LibraryCache();

    public static final String MAGAZINE_CACHE_KEY = "library_cache_magazine";
    public static final String BOOK_CACHE_KEY = "library_cache_book";
    public static final String AUDIO_BOOK_CACHE_KEY = "library_cache_audio_books";

    /**
     * True only after a disk load has filled the magazine collections; the book and audio server
     * callbacks set it back to false, and nothing in this class changes it on a magazine server
     * result.
     */
    private boolean magazineCached;
    /**
     * Set by the server callbacks and cleared by the matching fetch method, so each is false while
     * a request is in flight or after it failed; isLoaded needs all three.
     */
    private boolean magazineLoaded;
    private boolean bookLoaded;
    private boolean audioLoaded;

    /**
     * Set on the main thread when a disk read finishes, even when its result is dropped; loadAll
     * resets all three together and isDiskLoaded needs all three.
     */
    private boolean magazineDiskLoaded;
    private boolean bookDiskLoaded;
    private boolean audioDiskLoaded;

    /**
     * Working collections for each kind; the server and disk paths replace these references with
     * the list and group map of the newest LibraryCore rather than copying entries into them.
     */
    private List<LibraryIssueInfo> magazineIssues = new ArrayList<LibraryIssueInfo>();
    private List<LibraryIssueInfo> bookIssues = new ArrayList<LibraryIssueInfo>();
    private List<LibraryIssueInfo> audioIssues = new ArrayList<LibraryIssueInfo>();

    /**
     * Group code mapped to issue code mapped to issue; magazines are grouped by makeGroupMagazine,
     * books and audio by makeGroup.
     */
    private Map<String, Map<String, LibraryIssueInfo>> magazineGroups = new HashMap<String, Map<String, LibraryIssueInfo>>();
    private Map<String, Map<String, LibraryIssueInfo>> bookGroups = new HashMap<String, Map<String, LibraryIssueInfo>>();
    private Map<String, Map<String, LibraryIssueInfo>> audioGroups = new HashMap<String, Map<String, LibraryIssueInfo>>();

    /**
     * Start as empty cores, so the getters return an object even before any load has run.
     */
    private LibraryCore magazineCore = new LibraryCore();
    private LibraryCore bookCore = new LibraryCore();
    private LibraryCore audioCore = new LibraryCore();

    /**
     * Server callback for magazines: works on a clone of the result, groups it with
     * makeGroupMagazine, publishes the list and group map, then forwards the clone tagged MAGAZINE
     * to every registered listener.
     */
    private RequestListener<LibraryCore> magazineListener = new RequestListener<LibraryCore>() {
        @Override
        public void onRequestSuccess(LibraryCore result) {
            magazineCore = result.cloneObject();
            ((ListLibraryIssue) magazineCore.getData()).makeGroupMagazine();
            magazineIssues = ((ListLibraryIssue) magazineCore.getData()).getList();
            magazineGroups = ((ListLibraryIssue) magazineCore.getData()).getGroupMap();
            // Marked loaded before listeners run, so a listener that calls isMagazineLoaded or
            // getIssue already sees the new data.
            magazineLoaded = true;
            magazineCore.setUpdateType(LibraryCore.UpdateType.MAGAZINE);
            // Listeners are called from a copy, so one that adds or removes listeners during its
            // callback does not change this loop.
            List<RequestListener<LibraryCore>> clone = new ArrayList<RequestListener<LibraryCore>>();
            clone.addAll(listeners);
            for (RequestListener<LibraryCore> listener : clone) {
                listener.onRequestSuccess(magazineCore);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure leaves the old magazine data in place and magazineLoaded as fetchMagazine
            // left it, false.
            List<RequestListener<LibraryCore>> clone = new ArrayList<RequestListener<LibraryCore>>();
            clone.addAll(listeners);
            for (RequestListener<LibraryCore> listener : clone) {
                listener.onRequestFailure(spiceException);
            }
        }
    };

    /**
     * Server callback for books: empties the current collections, stamps every entry with the BOOK
     * kind before grouping so removeIssue later routes them to the book collections, persists the
     * groups through LibraryContentLoader, and then notifies listeners.
     */
    private RequestListener<LibraryCore> bookListener = new RequestListener<LibraryCore>() {
        @Override
        public void onRequestSuccess(LibraryCore result) {
            bookGroups.clear();
            bookIssues.clear();
            bookCore = result.cloneObject();
            List<LibraryIssueInfo> books = ((ListLibraryIssue) bookCore.getData()).getList();
            for (LibraryIssueInfo book : books) {
                book.setKind(ContentType.BOOK.getIntValue());
            }
            ((ListLibraryIssue) bookCore.getData()).makeGroup();
            magazineCached = false;
            bookIssues = ((ListLibraryIssue) bookCore.getData()).getList();
            bookGroups = ((ListLibraryIssue) bookCore.getData()).getGroupMap();
            // Stored under the current profile's user id, the same id that forms the request cache
            // key in fetchBook.
            new LibraryContentLoader().storeGroups(LibraryCache.this.activity, bookGroups, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId()));
            bookLoaded = true;
            bookCore.setUpdateType(LibraryCore.UpdateType.BOOK);
            List<RequestListener<LibraryCore>> clone = new ArrayList<RequestListener<LibraryCore>>();
            clone.addAll(listeners);
            for (RequestListener<LibraryCore> listener : clone) {
                listener.onRequestSuccess(bookCore);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            List<RequestListener<LibraryCore>> clone = new ArrayList<RequestListener<LibraryCore>>();
            clone.addAll(listeners);
            for (RequestListener<LibraryCore> listener : clone) {
                listener.onRequestFailure(spiceException);
            }
        }
    };


    /**
     * Server callback for audio books: each entry is reformatted with toFormatAudioBook and gets a
     * per-user ObAudioUserData record. That record is looked up by the profile's numeric id and
     * saved when findOrCreate returns one. Only then is the list grouped, stored and passed to
     * listeners.
     */
    private RequestListener<LibraryCore> audioListener = new RequestListener<LibraryCore>() {
        @Override
        public void onRequestSuccess(LibraryCore result) {
            audioGroups.clear();
            audioIssues.clear();
            audioCore = result.cloneObject();

            for (LibraryIssueInfo toFormatAudioBook : ((ListLibraryIssue) audioCore.getData()).getList()) {
                toFormatAudioBook.toFormatAudioBook();
                ObAudioUserData userData = ObAudioUserData.findOrCreate(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexNumericId(),
                        new LibraryAudioInfo(toFormatAudioBook.toUserLibraryInfo()), AppConfig.getInstance().getContext());
                if (userData != null) {
                    userData.save(AppConfig.getInstance().getContext());
                }
            }

            ((ListLibraryIssue) audioCore.getData()).makeGroup();
            magazineCached = false;
            audioIssues = ((ListLibraryIssue) audioCore.getData()).getList();
            audioGroups = ((ListLibraryIssue) audioCore.getData()).getGroupMap();
            new LibraryContentLoader().storeGroups(LibraryCache.this.activity, audioGroups, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId()));
            audioLoaded = true;
            audioCore.setUpdateType(LibraryCore.UpdateType.AUDIO);
            List<RequestListener<LibraryCore>> clone = new ArrayList<RequestListener<LibraryCore>>();
            clone.addAll(listeners);
            for (RequestListener<LibraryCore> listener : clone) {
                listener.onRequestSuccess(audioCore);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            List<RequestListener<LibraryCore>> clone = new ArrayList<RequestListener<LibraryCore>>();
            clone.addAll(listeners);
            for (RequestListener<LibraryCore> listener : clone) {
                listener.onRequestFailure(spiceException);
            }
        }
    };

    /**
     * The disk reads, removeIssue, storeGroups and the network check all pass this field, so they
     * use whatever setActivity stored last.
     */
    private Activity activity;

    /**
     * CopyOnWriteArrayList lets the disk callbacks iterate it directly while listeners are added
     * or removed; a listener added twice is called twice.
     */
    private List<CacheListener<LibraryCore>> listeners = new CopyOnWriteArrayList<CacheListener<LibraryCore>>();

    private boolean enabled = true;

    /**
     * Reads the audio entries from the local issue cache on a new thread; listeners get
     * onCacheUpdated on the main thread.
     */
    private void loadAudioAsync() {
        Runnable r = new Runnable() { @Override public void run() {
            // Runs off the main thread; only locals are built here, and the shared fields are
            // touched later in the posted runnable.
            List<LibraryIssueInfo> issueInfos = LibraryIssueCache.getInstance(activity).getIssuesByColumn(3, -1, "kind");
            LibraryCore core = new LibraryCore();
            ListLibraryIssue libraryIssue = new ListLibraryIssue();
            libraryIssue.setList(issueInfos);
            libraryIssue.makeGroup();
            core.setData(libraryIssue);
            // Applied on the main thread, where the network callbacks and the readers run, and
            // dropped when a network result is loaded already.
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            audioDiskLoaded = true;
            if (audioLoaded) {
                return;
            }
            audioGroups.clear();
            audioIssues.clear();
            // The clone is grouped again here; the copy grouped on the background thread serves
            // only as the source of this clone.
            audioCore = core.cloneObject();
            ((ListLibraryIssue) audioCore.getData()).makeGroup();
            audioIssues = ((ListLibraryIssue) audioCore.getData()).getList();
            audioGroups = ((ListLibraryIssue) audioCore.getData()).getGroupMap();
            audioCore.setUpdateType(LibraryCore.UpdateType.AUDIO);
            // Disk results go only to onCacheUpdated, so listeners can tell them apart from server
            // results, which arrive through onRequestSuccess.
            for (CacheListener<LibraryCore> listener : listeners) {
                listener.onCacheUpdated(audioCore);
            }
            } });
        } };
        // Each call starts a new thread, so overlapping loadAll calls can run several reads at
        // once; the last posted result for a kind wins unless the server result is already in.
        new Thread(r).start();
    }

    /**
     * Same steps as loadAudioAsync for the book entries of the local issue cache, ending in
     * onCacheUpdated with a core tagged BOOK.
     */
    private void loadBookAsync() {
        Runnable r = new Runnable() { @Override public void run() {
            List<LibraryIssueInfo> issueInfos = LibraryIssueCache.getInstance(activity).getIssuesByColumn(1, -1, "kind");

            LibraryCore core = new LibraryCore();
            ListLibraryIssue libraryIssue = new ListLibraryIssue();
            libraryIssue.setList(issueInfos);
            libraryIssue.makeGroup();
            core.setData(libraryIssue);
            // Applied on the main thread, where the network callbacks and the readers run, and
            // dropped when a network result is loaded already.
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            bookDiskLoaded = true;
            if (bookLoaded) {
                return;
            }
            bookGroups.clear();
            bookIssues.clear();
            bookCore = core.cloneObject();
            ((ListLibraryIssue) bookCore.getData()).makeGroup();
            bookIssues = ((ListLibraryIssue) bookCore.getData()).getList();
            bookGroups = ((ListLibraryIssue) bookCore.getData()).getGroupMap();
            bookCore.setUpdateType(LibraryCore.UpdateType.BOOK);
            for (CacheListener<LibraryCore> listener : listeners) {
                listener.onCacheUpdated(bookCore);
            }
            } });
        } };
        new Thread(r).start();
    }

    /**
     * Same steps for magazines, grouped with makeGroupMagazine like the server path; this is the
     * only path that sets magazineCached to true.
     */
    private void loadMagazineAsync() {
        Runnable r = new Runnable() { @Override public void run() {
            List<LibraryIssueInfo> issueInfos = LibraryIssueCache.getInstance(activity).getIssuesByColumn(0, 2, "kind");

            LibraryCore core = new LibraryCore();
            ListLibraryIssue libraryIssue = new ListLibraryIssue();
            libraryIssue.setList(issueInfos);
            libraryIssue.makeGroupMagazine();
            core.setData(libraryIssue);
            // Applied on the main thread, where the network callbacks and the readers run, and
            // dropped when a network result is loaded already.
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            magazineDiskLoaded = true;
            if (magazineLoaded) {
                return;
            }
            magazineGroups.clear();
            magazineIssues.clear();
            magazineCore = core.cloneObject();
            ((ListLibraryIssue) magazineCore.getData()).makeGroupMagazine();
            magazineIssues = ((ListLibraryIssue) magazineCore.getData()).getList();
            magazineGroups = ((ListLibraryIssue) magazineCore.getData()).getGroupMap();
            magazineCached = true;
            magazineCore.setUpdateType(LibraryCore.UpdateType.MAGAZINE);
            for (CacheListener<LibraryCore> listener : listeners) {
                listener.onCacheUpdated(magazineCore);
            }
            } });
        } };
        new Thread(r).start();
    }

    private LibraryCache() {}

    public void addListener(LibraryCache.CacheListener<LibraryCore> listener) {
        listeners.add(listener);
    }

    public static LibraryCache getInstance() {
        return INSTANCE;
    }

    /**
     * Starts all three disk reads unless every kind has already finished one. The flags are reset
     * together, so a partial earlier load, for example only books done, is redone for all three
     * kinds. The flags are only set when the reads finish, so a second call before then starts
     * another set of threads.
     */
    public void loadAll() {
        // cache is this same singleton, so the check reads this object's own flags.
        LibraryCache cache = LibraryCache.getInstance();
        if (!cache.isDiskLoaded()) {
            magazineDiskLoaded = false;
            bookDiskLoaded = false;
            audioDiskLoaded = false;
            this.loadMagazineAsync();
            this.loadBookAsync();
            this.loadAudioAsync();
        }
    }

    /**
     * Empties the lists and group maps in place but keeps the cores and the loaded flags, so
     * isLoaded can stay true while getIssue and containsCode find nothing until the next load
     * replaces the collections.
     */
    public void clear() {
        magazineIssues.clear();
        magazineGroups.clear();
        bookIssues.clear();
        bookGroups.clear();
        audioIssues.clear();
        audioGroups.clear();
    }

    /**
     * Listener type held by the cache: it adds onCacheUpdated for local-cache results to the
     * RoboSpice success and failure callbacks, which carry server results and errors.
     */
    public interface CacheListener<RESULT> extends RequestListener<RESULT> {
        /**
         * Called when the library has been loaded from the local cache.
         *
         * @param result , the loaded library.
         */
        void onCacheUpdated(RESULT result);

        /**
         * Called in case of failure, passes the exception as a parameter.
         *
         * @param spiceException , exception encountered.
         */
        @Override
        void onRequestFailure(SpiceException spiceException);

        /**
         * Called in case of success, passes the result as parameter.
         *
         * @param result , the result produced.
         */
        @Override
        void onRequestSuccess(RESULT result);
    }

    /**
     * Picks the collection by kind: newspapers share the magazine groups and Disney books share
     * the book groups. It then scans every group for the code. An unknown kind, or a code found
     * nowhere, gives null. If the code sits in several groups, the last group visited in HashMap
     * order wins.
     */
    public LibraryIssueInfo getIssue(String code, int kind) {
        Collection<Map<String, LibraryIssueInfo>> groups = null;
        if (kind == ContentType.MAGAZINE.getIntValue() || kind == ContentType.NEWSPAPER.getIntValue()) {
            groups = magazineGroups.values();
        } else if (kind == ContentType.BOOK.getIntValue() || kind == ContentType.DISNEYBOOK.getIntValue()) {
            groups = bookGroups.values();
        } else if (kind == ContentType.AUDIO.getIntValue()) {
            groups = audioGroups.values();
        }

        if (groups == null) {
            return null;
        }

        LibraryIssueInfo foundIssue = null;
        for (Map<String, LibraryIssueInfo> map : groups) {
            if (map.get(code) != null) {
                foundIssue = map.get(code);
            }
        }
        return foundIssue;
    }

    public LibraryCore getAudioCore() {
        return audioCore;
    }

    public LibraryCore getBookCore() {
        return bookCore;
    }

    public LibraryCore getMagazineCore() {
        return magazineCore;
    }

    public boolean isDiskLoaded() {
        return bookDiskLoaded && magazineDiskLoaded && audioDiskLoaded;
    }

    public boolean isLoaded() {
        return bookLoaded && magazineLoaded && audioLoaded;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Searches the magazine, book and audio groups in that order and stops at the first group
     * holding the code as a key, whatever kind was meant.
     */
    public boolean containsCode(String code) {
        for (Map<String, LibraryIssueInfo> map : magazineGroups.values()) {
            if (map.containsKey(code)) {
                return true;
            }
        }

        for (Map<String, LibraryIssueInfo> map : bookGroups.values()) {
            if (map.containsKey(code)) {
                return true;
            }
        }

        for (Map<String, LibraryIssueInfo> map : audioGroups.values()) {
            if (map.containsKey(code)) {
                return true;
            }
        }

        return false;
    }

    public boolean isMagazineCached() {
        return magazineCached;
    }

    public boolean isAudioLoaded() {
        return audioLoaded;
    }

    public boolean isBookLoaded() {
        return bookLoaded;
    }

    public boolean isMagazineLoaded() {
        return magazineLoaded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Removes one entry from the in-memory list and its group; magazine groups are found by
     * magazine code, book and audio groups by the entry's own code. The local cache row is deleted
     * only when this empties the group and the group held the entry. Example: with magazine group
     * M holding issues A and B, removing A leaves B and deletes nothing on disk; removing B then
     * drops group M and deletes B from LibraryIssueCache.
     */
    public void removeIssue(LibraryIssueInfo removedItem) {
        int kind = removedItem.getKind();
        String groupCode = removedItem.getMagazineCode();
        List<LibraryIssueInfo> issueList = null;
        Map<String, Map<String, LibraryIssueInfo>> map = null;
        if (kind == ContentType.MAGAZINE.getIntValue() || kind == ContentType.NEWSPAPER.getIntValue()) {
            issueList = magazineIssues;
            map = magazineGroups;
        } else if (kind == ContentType.BOOK.getIntValue() || kind == ContentType.DISNEYBOOK.getIntValue()) {
            issueList = bookIssues;
            groupCode = removedItem.getCode();
            map = bookGroups;
        } else if (kind == ContentType.AUDIO.getIntValue()) {
            issueList = audioIssues;
            groupCode = removedItem.getCode();
            map = audioGroups;
        }

        // Kinds outside the three families change nothing.
        if (issueList == null || map == null) {
            return;
        }

        // List removal relies on LibraryIssueInfo equality, while the group removal below goes by
        // code, so the group is updated even if the list did not hold this instance.
        issueList.remove(removedItem);

        Map<String, LibraryIssueInfo> group = map.get(groupCode);
        if (group != null) {
            LibraryIssueInfo deletingIssue = group.get(removedItem.getCode());
            group.remove(removedItem.getCode());
            if (group.isEmpty()) {
                map.remove(groupCode);
                if (deletingIssue != null) {
                    LibraryIssueCache.getInstance(activity).deleteIssue(deletingIssue);
                }
            }
        }
    }

    /**
     * Takes a RequestListener so callers can pass the object they registered; removal goes by
     * equals, and a listener never added is ignored.
     */
    public void removeListener(RequestListener<LibraryCore> listener) {
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clears audioLoaded before requesting, so a disk read finishing meanwhile can still fill the
     * audio collections. The cache key joins the constant with the user id:
     * library_cache_audio_books plus id 42 gives library_cache_audio_books42.
     */
    public void fetchAudio(ServiceObserveManager serviceObserveManager) {
        audioLoaded = false;
        serviceObserveManager.requestLibraryData(audioListener, AUDIO_BOOK_CACHE_KEY + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), true, ContentType.AUDIO.getIntValue());
    }

    /**
     * Same pattern for books, keyed as library_cache_book42 for user 42, with the result arriving
     * through bookListener.
     */
    public void fetchBook(ServiceObserveManager serviceObserveManager) {
        bookLoaded = false;
        serviceObserveManager.requestLibraryData(bookListener, BOOK_CACHE_KEY + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), true, ContentType.BOOK.getIntValue());
    }

    /**
     * Same pattern for magazines; it requests the MAGAZINE kind value and answers through
     * magazineListener.
     */
    public void fetchMagazine(ServiceObserveManager serviceObserveManager) {
        magazineLoaded = false;
        serviceObserveManager.requestLibraryData(magazineListener, MAGAZINE_CACHE_KEY + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), true, ContentType.MAGAZINE.getIntValue());
    }

    /**
     * Reloads the library from the local cache and, when the network is available, from the server.
     * @param serviceObserveManager the manager that performs the library requests.
     * @param force nothing is reloaded when false.
     */
    public void refreshIfNeeded(ServiceObserveManager serviceObserveManager, boolean force) {
        if (!force) {
            return;
        }
        // loadAll skips the disk reads once all three have completed, so repeated forced refreshes
        // go straight to the server.
        this.loadAll();
        // Without network only the disk path runs, and the loaded flags keep their previous
        // values.
        if (BookFileStorage.isNetworkAvailable(activity)) {
            fetchMagazine(serviceObserveManager);
            fetchBook(serviceObserveManager);
            fetchAudio(serviceObserveManager);
        }
    }
}
