/*
 * Downloads the sections of one lane on a priority thread pool and folds their per-section state
 * and progress into lane-wide values. load builds one SectionDownloader per ContentSection and
 * routes its URL lookups through the SectionFetcher given at construction. It records each section
 * by name and by list position, then submits every loader to the executor. Loader callbacks write
 * into the shared sectionStates and sectionProgress maps, then notify per-section listeners and,
 * through computeState and computeProgress, the lane-wide listeners. A ScrollListener raises
 * executor priority around the first visible list item and asks LaneDownloadManager to favour this
 * lane.
 */
package app.lane;

import android.content.Context;

import app.executor.PriorityThreadPool;
import app.library.model.ContentSection;
import app.library.model.Lane;
import app.util.Logger;

import it.sephiroth.android.library.widget.AbsHListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Bridge list of sections and using media loader to load all of
 * them in a threaded fashion
 */
public class LaneDownload {
    /////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////
    public static final int STATE_FAILED = -1;
    /**
     * Values used both per section and for the whole lane; computeState ranks FAILED above
     * everything, then all-COMPLETE, then any LOADING, else NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_COMPLETE = 2;

    /////////////////////////////////////////////
    // LANE CONFIG
    /////////////////////////////////////////////
    private static final int CORE_POOL_SIZE = 1;
    /**
     * One core and one maximum thread are handed to PriorityThreadPool in initialize.
     */
    private static final int MAX_POOL_SIZE = 1;
    private static final int KEEP_ALIVE_SECONDS = 1;
    private static final String TAG = Logger.tagFor(LaneDownload.class);


    /////////////////////////////////////////////
    // REQUEST CONFIG
    /////////////////////////////////////////////
    private int concurrency = 1;
    /**
     * The lane being downloaded; it is handed to every SectionDownloader, and its isbn is the key
     * used when this lane asks LaneDownloadManager for high priority.
     */
    private Lane request;
    private SectionFetcher fetcher;

    // lane level fetcher
    public interface SectionFetcher {
        // fetch using url and report the result to the callback
        void fetch(String url, SectionCallback callback);
    }

    // section callback
    public interface SectionCallback {
        void onSuccess(String path);
        void onError(String message);
    }


    /////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////
    public LaneDownload(Lane request, int concurrency, SectionFetcher fetcher) {
        this.request = request;
        this.concurrency = concurrency;
        this.fetcher = fetcher;
        // initialize must run here because load, the notify helpers and the pause, resume and
        // shutdown methods all use the executor and maps it creates.
        initialize();
    }

    ////////////////////////////////////////////////////////////////
    // LANE LEVEL OPERATIONS                                      //
    ////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////
    // LANE LEVEL DATA
    /////////////////////////////////////////////
    // section states: { sectionName -> state }
    private Map<String, Integer> sectionStates;

    // section progress
    private Map<String, Float> sectionProgress;
    /**
     * Per-section listener lists keyed by section name; addSectionListener creates them lazily,
     * and they are changed and iterated only while holding this map's monitor.
     */
    private Map<String, List<SectionListener>> sectionListeners;

    // lane overall progress
    private float progress;

    // lane overall state
    private int state;

    // thread pool executor
    private PriorityThreadPool executor;

    // listeners
    private List<SectionListener> listeners;

    // section loaders
    private Map<String, WeakReference<app.article.media.SectionDownloader>> sectionLoaders;
    /**
     * Maps the 0-based position of each section passed to load to its name, so the scroll listener
     * can turn a visible item index into a loader; a repeated name makes two positions share one
     * entry in the name-keyed maps.
     */
    private Map<Integer, String> sectionIndexes;

    /////////////////////////////////////////////
    // SECTION LISTENER
    /////////////////////////////////////////////
    public interface SectionListener {
        /**
         * Lane listeners get onStateChanged with the computed lane state, onProgress on the 0 to
         * 100 scale from computeProgress, and one onFinish per section that completes or fails;
         * section listeners only get onStateChanged and onProgress with the loader's own values.
         */
        void onStart();
        void onFinish();
        void onStateChanged(int state);
        void onProgress(float percent);
    }


    /////////////////////////////////////////////
    // INTERNAL HELPERS
    /////////////////////////////////////////////
    /**
     * Notify section listeners if any
     */
    private void notifySectionState(String sectionName, int state) {
        // containsKey is checked before locking, so a section with no listener list is skipped
        // without taking the monitor.
        if (!sectionListeners.containsKey(sectionName)) return;
        synchronized (sectionListeners) {
            for (SectionListener listener : sectionListeners.get(sectionName)) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Compute overall progress
     */
    private float computeProgress() {
        // Averages the section values and scales by 100, treating each as a fraction: sections at
        // 0.5 and 1.0 give (1.5 / 2) * 100 = 75. With no sections the float division 0/0 yields
        // NaN.
        float total = 0f;
        for (String name : sectionProgress.keySet()) {
            total += sectionProgress.get(name);
        }
        return (total / sectionProgress.keySet().size()) * 100f;
    }

    /**
     * Compute overall state
     */
    private int computeState() {
        // A FAILED section returns at once; otherwise COMPLETE needs every section complete, then
        // any LOADING gives LOADING, else NONE. Example: {COMPLETE, LOADING} gives LOADING,
        // {COMPLETE, NONE} gives NONE, and an empty map gives COMPLETE because complete starts
        // true.
        boolean loading = false;
        boolean complete = true;
        for (String name : sectionStates.keySet()) {
            if (sectionStates.get(name).equals(STATE_FAILED))
                return STATE_FAILED;
            if (!sectionStates.get(name).equals(STATE_COMPLETE))
                complete = false;
            if (sectionStates.get(name).equals(STATE_LOADING))
                loading = true;
        }
        return complete ? STATE_COMPLETE : (loading ? STATE_LOADING : STATE_NONE);
    }

    /**
     * Submit all runnables to executor
     */
    private void submitAll(List<Runnable> runnables) {
        // Submits in list order, which is the order of the sections given to load.
        for (Runnable runnable : runnables) {
            executor.submit(runnable);
        }
    }

    /**
     * Load around index if scroll change
     */
    private void loadAroundIndex(int index) {
        // Returns early when the section is already complete or its loader has been
        // garbage-collected, since there is then nothing to reprioritise.
        String sectionName = sectionIndexes.get(index);
        if (sectionStates.get(sectionName).equals(STATE_COMPLETE)) return;
        if (!sectionLoaders.containsKey(sectionName) || sectionLoaders.get(sectionName) == null) return;
        if (sectionLoaders.get(sectionName).get() == null) return;
        // set high priority for this loader
        executor.setPriorityByName(sectionName, 10);
        String previous = null;
        String next = null;
        // Neighbours are looked up only inside 0 to size-1, so the first and last items have one
        // neighbour each.
        if (index > 0)
            previous = sectionIndexes.get(index - 1);
        if (index < (sectionIndexes.keySet().size() - 1))
            next = sectionIndexes.get(index + 1);

        // set priority of one before and one after to be high as well
        for (String name : sectionLoaders.keySet()) {
            // Example: index 3 of six sections leaves the section at 3 at priority 10, gives
            // sections 2 and 4 priority 5 and every other section 1; the current section is
            // skipped so its 10 is not overwritten.
            if (previous != null && name.equals(previous))
                executor.setPriorityByName(name, 5);
            else if (next != null && name.equals(next))
                executor.setPriorityByName(name, 5);
            else if (name.equals(sectionName)) continue;
            else
                executor.setPriorityByName(name, 1);
        }

        // Then asks the manager to pause the other lanes and resume this one, keyed by this lane's
        // isbn.
        LaneDownloadManager.getInstance().activateHighPriority(request.isbn);
    }

    /**
     * Init all fields
     */
    private void initialize() {
        // Both pool sizes are 1, with a one-second keep-alive.
        executor = new PriorityThreadPool(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS
        );

        sectionStates = new ConcurrentHashMap<>();
        sectionProgress = new ConcurrentHashMap<>();
        sectionListeners = new ConcurrentHashMap<>();
        listeners = new ArrayList<>();
        sectionLoaders = new ConcurrentHashMap<>();
        // A plain HashMap, written only by load and read by loadAroundIndex and the scroll
        // listener.
        sectionIndexes = new HashMap<>();

        // set up initial state
        state = STATE_NONE;
        // The lane starts at NONE and 0, matching an empty download before load is called.
        progress = 0f;
    }

    /**
     * Notify listeners about progress
     */
    private void notifyProgress() {
        // With no lane listeners the progress field is not recomputed, so getProgress keeps its
        // last value.
        if (listeners == null || listeners.size() == 0) return;
        float p = computeProgress();
        if (progress == p) return; // nothing changed, don't bother
        progress = p;
        synchronized (listeners) {
            for (SectionListener listener : listeners) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Notify listeners if state change
     */
    private void notifyState() {
        if (listeners == null) return;
        synchronized (listeners) {
            // The state is computed and compared inside the listeners lock, so two concurrent
            // callbacks cannot both see the same change and report it twice.
            int s = computeState();
            if (s == state) return; // nothing changed, don't bother
            state = s;
            Logger.debug(TAG, "State change to " + state);
            for (SectionListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Called for each section that completes or fails, so lane listeners get one onFinish per such
     * section rather than one for the lane.
     */
    private void notifyFinished() {
        synchronized (listeners) {
            for (SectionListener listener : listeners) {
                listener.onFinish();
            }
        }
    }

    private void notifyStarted() {
        synchronized (listeners) {
            for (SectionListener listener : listeners) {
                listener.onStart();
            }
        }
    }

    /**
     * Notify section listeners if any
     */
    private void notifySectionProgress(String sectionName, float percent) {
        if (!sectionListeners.containsKey(sectionName)) return;
        synchronized (sectionListeners) {
            for (SectionListener listener : sectionListeners.get(sectionName)) {
                listener.onProgress(percent);
            }
        }
    }

    /**
     * Resume paused download
     */
    public void resume () {
        if (executor != null)
            executor.resume();
    }

    /**
     * Pause currently running download
     */
    public void pause () {
        if (executor != null)
            executor.pause();
    }

    /**
     * The main load operation: loads a lane
     */
    public void load (Context context, List<ContentSection> requests, int orientation) {
        // Each call adds to the name-keyed maps without clearing them, so sections from earlier
        // calls still count toward computeState and computeProgress; the state field is reset to
        // NONE without notifying listeners.
        List<Runnable> runnables = new ArrayList<>();
        // set state to idle
        state = STATE_NONE;
        // build a list of runnables
        int count = 0;
        for (final ContentSection request : requests) {
            // The UrlResolver passed here forwards each URL to the lane's SectionFetcher and
            // relays its onSuccess or onError to the loader's DownloadCallback unchanged.
            final app.article.media.SectionDownloader loader = new app.article.media.SectionDownloader(context, this.request,
                    request, orientation,
                    new app.article.media.SectionDownloader.UrlResolver() {
                        @Override
                        public void resolve(String url, final app.article.media.SectionDownloader.DownloadCallback callback) {
                            fetcher.fetch(url, new SectionCallback() {
                                @Override
                                public void onError(String message) {
                                    callback.onError(message);
                                }

                                @Override
                                public void onSuccess(String path) {
                                    callback.onSuccess(path);
                                }
                            });
                        }
                    });

            loader.setTitle(request.name);
            // count is the section's position in requests, which is the list item index the scroll
            // listener receives.
            sectionIndexes.put(count, request.name);

            // hold a weak reference to the loader
            sectionLoaders.put(request.name, new WeakReference<>(loader));

            // Each new section starts as NONE with progress 0, which lowers the lane average until
            // its loader reports.
            sectionStates.put(request.name, STATE_NONE);
            sectionProgress.put(request.name, 0f);

            loader.addListener(new app.article.media.SectionDownloader.ProgressListener() {
                @Override
                public void onComplete() {
                    // onComplete and onError from the loader are both reported to listeners as
                    // onFinish.
                    notifyFinished();
                }

                @Override
                public void onError() {
                    notifyFinished();
                }

                @Override
                public void onStateChanged(int state) {
                    Logger.debug(TAG, "Section name[" + request.name + "] change to state " + state);
                    // inform listeners about any state changes
                    sectionStates.put(request.name, state);
                    // The map is updated before notifyState so that computeState sees this
                    // section's new value.
                    notifySectionState(request.name, state);
                    notifyState();

                }

                @Override
                public void onProgress(float percent) {
                    // Stored before notifyProgress so the lane average includes this value.
                    sectionProgress.put(request.name, percent);
                    notifySectionProgress(request.name, percent);
                    notifyProgress();
                }
            });

            // The loader itself is the Runnable the executor runs.
            runnables.add(loader);
            count = count + 1;
        }

        // submit all loaders to the executor
        submitAll(runnables);
    }

    /**
     * Add listener for all download progress updates
     */
    public void addListener(SectionListener listener) {
        // Listeners only hear about later changes; callers needing the current values read
        // getState and getProgress.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Add listener for particular section
     */
    public void addSectionListener(SectionListener listener, String sectionName) {
        synchronized (sectionListeners) {
            // The list is created inside the lock, so two callers cannot each create one for the
            // same name and lose a listener.
            if (!sectionListeners.containsKey(sectionName)) {
                sectionListeners.put(sectionName, new ArrayList<SectionListener>());
            }
            sectionListeners.get(sectionName).add(listener);
        }
    }

    /**
     * Remove listener
     */
    public void removeListener(SectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Remove listener from all section listener lists
     */
    public void removeListenerFromAll(SectionListener listener) {
        if (sectionListeners == null || sectionListeners.keySet().size() == 0) return;
        synchronized (sectionListeners) {
            for (String name : sectionListeners.keySet()) {
                sectionListeners.get(name).remove(listener);
            }
        }
    }

    /**
     * Remove listener for particular section
     */
    public void removeSectionListener(SectionListener listener, String sectionName) {
        if (!sectionListeners.containsKey(sectionName)) return;
        synchronized (sectionListeners) {
            sectionListeners.get(sectionName).remove(listener);
        }
    }

    /**
     * Shutdown this executor
     */
    public void shutdown () {
        // The guard makes repeated calls, such as through LaneDownloadManager.removeLane, shut the
        // executor down only once.
        if (executor.isShutdown()) return;
        executor.shutdown();
    }

    public float getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public ScrollListener getScrollListener() {
        // Created on first request and reused, so one LaneDownload has a single ScrollListener.
        if (scrollListener == null)
            scrollListener = new ScrollListener();
        return scrollListener;
    }

    public int getSectionState(String sectionName) {
        // Unknown section names read as NONE, and in getSectionProgress as 0, rather than null.
        return sectionStates.containsKey(sectionName) ? sectionStates.get(sectionName) : STATE_NONE;
    }

    public float getSectionProgress(String sectionName) {
        return sectionProgress.containsKey(sectionName) ? sectionProgress.get(sectionName) : 0f;
    }

    public boolean isRunning() {
        return executor.isPaused();
    }

    private ScrollListener scrollListener;

    /**
     * Connects the horizontal list's scroll callbacks to priority changes; only onScroll acts, and
     * the private constructor leaves getScrollListener as the way to get one.
     */
    public class ScrollListener implements AbsHListView.OnScrollListener {
        private ScrollListener() { }

        @Override
        public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Positions for which load recorded no section are ignored.
            if (!sectionIndexes.containsKey(firstVisibleItem)) return;
            loadAroundIndex(firstVisibleItem);
        }

        @Override
        public void onScrollStateChanged(AbsHListView view, int scrollState) { }
    }
}
