/*
 * Keeps one LaneDownload per lane isbn in a process-wide singleton and mirrors each lane's state
 * and progress into its own maps. startLane reuses or creates a lane through createLane, which
 * wraps the manager's ManagerFetcher as the lane's SectionFetcher and registers a listener calling
 * setState and setProgress. When a lane reports COMPLETE it gives up high priority if it held it
 * and is shut down and removed. activateHighPriority, called from a lane's scroll handling, pauses
 * other lanes and resumes the chosen one; deactivateHighPriority resumes them.
 */
package app.lane;

import android.content.Context;
import android.util.Log;

import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// simple centralized point to manager lane downloads
public class LaneDownloadManager {
    private static final String TAG = "LaneDownloadManager";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LaneDownloadManager INSTANCE = new LaneDownloadManager();

    public interface ManagerFetcher {
        void fetch(String url, ManagerCallback callback);
    }

    public interface ManagerCallback {
        void onSuccess(String data);
        void onError(String message);
    }

    private ManagerFetcher fetcher;
    /**
     * Passed to each new LaneDownload as its concurrency and to load as its last argument.
     */
    private int threadCount = 1;
    private boolean highPriority = false;
    /**
     * Only meaningful while highPriority is true; onLaneCompleted tests the flag first, so the
     * null left by deactivateHighPriority is not dereferenced there.
     */
    private String highPriorityIsbn;

    // maps isbn -> LaneDownload
    private Map<String, LaneDownload> lanes;
    /**
     * laneStates and laneProgress hold the last values reported by each lane's listener, keyed by
     * isbn like lanes.
     */
    private Map<String, Integer> laneStates;
    private Map<String, Float> laneProgress;

    private LaneDownloadManager() {
        lanes = new ConcurrentHashMap<>();
        laneStates = new ConcurrentHashMap<>();
        laneProgress = new ConcurrentHashMap<>();
    }

    /**
     * Shuts the lane's executor down before dropping every map entry for the isbn; unknown isbns
     * are ignored.
     */
    private void removeLane(String isbn) {
        if (!lanes.containsKey(isbn)) return;
        lanes.get(isbn).shutdown();
        lanes.remove(isbn);
        laneProgress.remove(isbn);
        laneStates.remove(isbn);
    }

    public static LaneDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs from setState, that is inside the lane's own state notification, so the lane is shut
     * down and removed from within its callback.
     */
    private void onLaneCompleted(String isbn) {
        if (lanes == null || !lanes.containsKey(isbn)) return;
        Log.d(TAG, "Downloading completed for isbn[" + isbn + "]");
        if (highPriority && highPriorityIsbn.equals(isbn))
            deactivateHighPriority();
        removeLane(isbn); // remove lane from downloads
    }

    private LaneDownload createLane(final Lane lane) {
        // The anonymous SectionFetcher reads the fetcher field at each call, so setFetcher must
        // have been called before any URL is resolved, and a fetcher set later is still picked up.
        LaneDownload download = new LaneDownload(lane, threadCount, new LaneDownload.SectionFetcher() {
            @Override
            public void fetch(String url, final LaneDownload.SectionCallback c) {
                fetcher.fetch(url, new ManagerCallback() {
                    @Override
                    public void onError(String s) {
                        c.onError(s);
                    }

                    @Override
                    public void onSuccess(String s) {
                        c.onSuccess(s);
                    }
                });
            }
        });

        // 0 is LaneDownload.STATE_NONE.
        laneStates.put(lane.isbn, 0);
        laneProgress.put(lane.isbn, 0f);
        download.addListener(new LaneDownload.SectionListener() {
            @Override
            public void onStateChanged(int state) {
                setState(lane.isbn, state);
            }

            @Override
            public void onProgress(float percent) {
                setProgress(lane.isbn, percent);
            }

            @Override
            public void onStart() { }

            @Override
            public void onFinish() { }
        });

        lanes.put(lane.isbn, download);

        return download;
    }

    private void setProgress(String isbn, float percent) {
        laneProgress.put(isbn, percent);
    }

    /**
     * Only COMPLETE triggers removal; a FAILED lane stays in lanes with its state recorded.
     */
    private void setState(String isbn, int state) {
        laneStates.put(isbn, state);
        // check for completion
        if (state == LaneDownload.STATE_COMPLETE)
            onLaneCompleted(isbn);
    }

    public void activateHighPriority(String isbn) {
        // Ignored for isbns not in lanes, which includes downloads built by startSection and
        // startSectionWithListener when no lane is stored for the isbn.
        if (lanes == null || !lanes.containsKey(isbn)) return;
        if (lanes.get(isbn) == null) return;
        Log.d(TAG, "Activating high priority lane download isbn[" + isbn + "]");

        // pause all other lanes
        for (String key : lanes.keySet()) {
            if (!key.equals(isbn)) {
                // isRunning returns the executor's paused flag, so this pauses the other lanes
                // that are not paused, and below the chosen lane is resumed when it is paused.
                if (!lanes.get(key).isRunning())
                    lanes.get(key).pause();
            }
        }

        if (lanes.get(isbn).isRunning())
            lanes.get(isbn).resume();

        // finally set flag
        highPriority = true;
        highPriorityIsbn = isbn;
    }

    /**
     * Does nothing unless high priority is active; it resumes every lane whose isRunning (the
     * paused flag) is true, then clears the flag and the isbn.
     */
    public void deactivateHighPriority() {
        if (lanes == null || !highPriority) return;
        Log.d(TAG, "Deactivating high priority lane download");
        // resume all paused lanes
        for (String key : lanes.keySet()) {
            if (lanes.get(key).isRunning())
                lanes.get(key).resume();
        }

        // finally set flag
        highPriority = false;
        highPriorityIsbn = null;
    }

    public LaneDownload getLane(String isbn) {
        return lanes.get(isbn);
    }

    public void setFetcher(ManagerFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void setThreadCount(int count) {
        this.threadCount = count;
    }

    /**
     * Reuses the stored lane for this isbn, so a second call adds the issue's sections to the same
     * LaneDownload and its executor.
     */
    public LaneDownload startLane(Context context, Lane lane, Issue issue) {
        LaneDownload download = getLane(lane.isbn);
        if (download == null)
            download = createLane(lane);
        download.load(context, issue.sections, threadCount);
        return download;
    }

    /**
     * A LaneDownload built here is not put in lanes and gets no manager listener, so its state is
     * not mirrored and each call builds a new one unless startLane has stored a lane for the isbn.
     */
    public LaneDownload startSection(Context context, Lane lane, final ContentSection section) {
        LaneDownload download = getLane(lane.isbn);
        if (download == null)
            download = new LaneDownload(lane, threadCount, new LaneDownload.SectionFetcher() {
                @Override
                public void fetch(String url, final LaneDownload.SectionCallback callback) {
                    fetcher.fetch(url, new ManagerCallback() {
                        @Override
                        public void onError(String s) {
                            callback.onError(s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            callback.onSuccess(s);
                        }
                    });
                }
            });
        download.load(context, Arrays.asList(section), threadCount);
        return download;
    }

    /**
     * Like startSection, but the listener is added before load, so it hears every state and
     * progress change from the new loaders.
     */
    public LaneDownload startSectionWithListener(Context context, Lane lane,
                                                 ContentSection section, LaneDownload.SectionListener listener) {
        LaneDownload download = getLane(lane.isbn);
        if (download == null)
            download = new LaneDownload(lane, threadCount, new LaneDownload.SectionFetcher() {
                @Override
                public void fetch(String url, final LaneDownload.SectionCallback callback) {
                    fetcher.fetch(url, new ManagerCallback() {
                        @Override
                        public void onError(String s) {
                            callback.onError(s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            callback.onSuccess(s);
                        }
                    });
                }
            });
        download.addListener(listener);
        download.load(context, Arrays.asList(section), threadCount);
        return download;
    }
}
