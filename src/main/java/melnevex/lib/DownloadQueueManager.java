package melnevex.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import common.util.errors.DuplicateListenerException;

/**
 * Single-instance download queue: queue holds pending items with index 0 as the one to run,
 * completedQueue holds finished or parked items, and queueIndex maps each known item to its stored
 * instance.
 */
public class DownloadQueueManager {
  public interface ActiveItemListener {
    void onActiveItemChanged(IssueQueueItem item);
  }

  public interface QueueListener {
    void onChanged();
  }

  public enum DownloadState {
    Downloading,
    Idle
  }

  public interface QueueEventListener {
    void onStarted();

    void onCompleted();

    void onError();
  }

  private static DownloadQueueManager INSTANCE = new DownloadQueueManager();

  public static DownloadQueueManager getInstance() {
    return INSTANCE;
  }

  private Handler handler = new Handler(Looper.getMainLooper());

  private List<QueueListener> queueListeners = new ArrayList<QueueListener>();

  private QueueEventListener downloadListener;
  private ActiveItemListener activeListener;

  /**
   * Relays viewer events to the outside listener, then advances the queue; a completed item set to
   * auto-open does not advance it.
   */
  private QueueEventListener internalListener = new QueueEventListener() {

    @Override
    public void onCompleted() {
      if (downloadListener != null) {
        downloadListener.onCompleted();
      }
      if (activeItem == null || !activeItem.getViewer().isRunning()) {
        scheduleQueueRun();
      }
    }

    @Override
    public void onError() {
      if (downloadListener != null) {
        downloadListener.onError();
      }
      scheduleQueueRun();
    }

    @Override
    public void onStarted() {
      if (downloadListener != null) {
        downloadListener.onStarted();
      }
    }

  };

  private IssueQueueItem activeItem;
  private DownloadState state;
  private List<IssueQueueItem> queue;
  public List<IssueQueueItem> completedQueue;

  private Map<IssueQueueItem, IssueQueueItem> queueIndex;

  /**
   * Runs on the handler thread; drops the finished active item and starts the next.
   */
  private Runnable queueRunnable = new Runnable() {

    @Override
    public void run() {
      if (queue.isEmpty()) {
        activeItem = null;
        state = DownloadState.Idle;
        return;
      }
      if (activeItem == null) {
        startFirstQueue();
      } else {
        removeQueue(activeItem);
        startFirstQueue();
      }
    }
  };

  public DownloadQueueManager() {
    state = DownloadState.Idle;
    queue = new ArrayList<IssueQueueItem>();
    completedQueue = new ArrayList<IssueQueueItem>();
    queueIndex = new HashMap<IssueQueueItem, IssueQueueItem>();
  }

  private void notifyListeners() {
    // Iterates over a copy so listeners may add or remove themselves during the callback.
    for (QueueListener l : new ArrayList<QueueListener>(queueListeners)) {
      l.onChanged();
    }
  }

  /**
   * Does nothing while an item is active; otherwise starts the head item, reloading it first if
   * its viewer already started once.
   */
  private void startFirstQueue() {
    Log.d("20210424", "ReaderDownloadManagerV4 startFitstQueue()");
    if (activeItem != null) {
      Log.d("20210424", "ReaderDownloadManagerV4 startFitstQueue() mActive!=null");

      return;
    }
    Log.d("20210424", "ReaderDownloadManagerV4 startFitstQueue() mQueueDownload.isEmpty(): " + queue.isEmpty());

    if (queue.isEmpty()) {
      state = DownloadState.Idle;
      return;
    }
    activeItem = queue.get(0);
    Log.d("20210424", "ReaderDownloadManagerV4 startFitstQueue() mActive.getBaseViewer().isStarted(): " + activeItem.getViewer().isStarted());
    if (activeItem.getViewer().isStarted()) {
      // reload returns a new item, so the listener is attached again on it.
      activeItem = activeItem.reload();
      activeItem.getViewer().setCallbacks(internalListener);
    }
    activeItem.getViewer().start();
    notifyListeners();
  }

  /**
   * Stops the active item and moves the given item to the front with auto-open on; it does not
   * start it.
   */
  private void changeToFirstQueue(IssueQueueItem item) {
    TaggedLog.debug("Taro,DownloadQ", "changeToFirstQueue");

    if (activeItem != null) {
      activeItem.getViewer().stop();
      activeItem = null;
    }
    IssueQueueItem ci = queueIndex.remove(item);
    queue.remove(ci);
    completedQueue.remove(ci);
    item.getViewer().setRunning(true);
    queueIndex.put(item, item);
    queue.add(0, item);
    notifyListeners();
  }

  private boolean containsItem(IssueQueueItem item) {
    return queueIndex.containsKey(item);
  }

  /**
   * startFirstQueue runs before the index is updated, so the item may start while not yet in
   * queueIndex.
   */
  private void insertQueue(IssueQueueItem item, boolean forceActiveState) {
    Log.d("20210424", "ReaderDownloadManagerV4 inputQueue");
    if (forceActiveState) {
      queue.add(0, item);
    } else {
      queue.add(item);
    }
    startFirstQueue();
    queueIndex.put(item, item);
    notifyListeners();
  }

  private void scheduleQueueRun() {
    handler.post(queueRunnable);
  }

  /**
   * Stops every pending item and parks it in completedQueue through addItem, which also calls the
   * active listener per item.
   */
  public void pauseAll() {
    List<IssueQueueItem> ll = new ArrayList<IssueQueueItem>();
    for (IssueQueueItem ci : queue) {
      ci.getViewer().stop();
      ll.add(ci);
    }

    handler.removeCallbacks(queueRunnable);

    for (IssueQueueItem i : ll) {
      addItem(i, true);
    }

    activeItem = null;
    state = DownloadState.Idle;
    notifyListeners();
  }

  public void resetDownloads() {
    stopActive();
    setDownloading();
  }

  public void removeQueueListener(QueueListener l) {
    queueListeners.remove(l);
  }

  /**
   * The active listener is called even for a null item. Only a removed head item makes the next
   * one start.
   */
  public void removeQueue(IssueQueueItem item) {
    if (activeListener != null) {
      activeListener.onActiveItemChanged(item);
    }
    if (item == null) {
      return;
    }
    TaggedLog.debug("Taro,DownloadQ", "removeQueue");

    if (item.equals(activeItem)) {
      // now forcefully stop current active (download)
      if (item.getViewer() != null && !item.getViewer().isRunning()) {
        // Auto-open items keep their viewer running here.
        activeItem.getViewer().stop();
      }
      activeItem = null;
    }

    IssueQueueItem ci = queueIndex.get(item);
    if (ci == null) {
      return;
    }

    boolean mustDoNext = (queue.indexOf(ci) == 0);

    queue.remove(ci);
    completedQueue.remove(ci);
    queueIndex.remove(ci);

    if (queue.isEmpty()) {
      state = DownloadState.Idle;
      notifyListeners();
      return;
    }

    if (mustDoNext) {
      startFirstQueue();
    }

    notifyListeners();
  }

  /**
   * Removes every format of an issue; it relies on IssueQueueItem equality ignoring the null
   * fields.
   */
  public void removeAllFormats(String issueCode) {
    IssueQueueItem pdfItem = new IssueQueueItem(issueCode, null, null, ContentFormat2.PDF);
    IssueQueueItem epubItem = new IssueQueueItem(issueCode, null, null, ContentFormat2.Epub);
    IssueQueueItem audioItem = new IssueQueueItem(issueCode, null, null, ContentFormat2.Audio);

    removeQueue(pdfItem);
    removeQueue(epubItem);
    removeQueue(audioItem);
  }

  public void setQueueEventListener(QueueEventListener l) {
    downloadListener = l;
  }

  public void setActiveItemListener(ActiveItemListener l) {
    activeListener = l;
  }

  public void setDownloading() {
    if (state == DownloadState.Downloading) {
      return;
    }
    state = DownloadState.Downloading;
    startFirstQueue();
  }

  public void stopActive() {
    if (activeItem != null) {
      activeItem.getViewer().setRunning(false);
      activeItem.getViewer().stop();
      activeItem = null;
    }

    state = DownloadState.Idle;
  }

  public boolean addToQueue(IssueQueueItem item) {
    return addItem(item, false);
  }

  /**
   * Any active item is stopped with auto-open off before the new one is placed; a known item with
   * forceActiveState jumps to the front, otherwise it is re-queued.
   */
  public void enqueue(IssueQueueItem item, boolean forceActiveState) {

    TaggedLog.debug("Taro,DownloadQ", "addQueue");

    if (activeItem != null) {
      TaggedLog.debug("Taro,DownloadQ", "active = null");
      Log.d("20210424", "ReaderDownloadManagerV4 mActive.equals(contentInfo): " + activeItem.equals(item));

      if (activeItem.equals(item)) {
        Log.d("20210424", "ReaderDownloadManagerV4 mActive.getBaseViewer().isRunning(): " + activeItem.getViewer().isRunning());

        if (activeItem.getViewer().isRunning() && item.getViewer().isRunning()) {
          activeItem.getViewer().stop();
          activeItem = null;
          addItem(item, true);
        } else if (!activeItem.getViewer().isRunning() && item.getViewer().isRunning()) {
          activeItem.getViewer().stop();
          activeItem.getViewer().setRunning(item.getViewer().isRunning());
        }
      }
    }

    item.getViewer().setCallbacks(internalListener);
    if (activeItem != null) {
      // 不再自動開閱讀 ⬇️
      activeItem.getViewer().setRunning(false);
      activeItem.getViewer().stop();
      activeItem = null;
    }

    Log.d("20210424", "ReaderDownloadManagerV4 contain(contentInfo): " + containsItem(item));

    if (containsItem(item)) {
      Log.d("20210424", "ReaderDownloadManagerV4 forceActiveState: " + forceActiveState);
      TaggedLog.debug("Taro,DownloadQ", "contain currentInfo ");
      if (forceActiveState) {
        TaggedLog.debug("Taro,DownloadQ", "farceActive");
        changeToFirstQueue(item);
        startFirstQueue();
        return;
      }
      TaggedLog.debug("Taro,DownloadQ", "not Force");
      removeQueue(item);
    }

    insertQueue(item, forceActiveState);
  }

  /**
   * New items go to completedQueue, not queue, and are not started. Returns false for a known item
   * unless placeAtFirst.
   */
  public boolean addItem(IssueQueueItem item, boolean placeAtFirst) {
    if (queueIndex.containsKey(item)) {

      if (placeAtFirst) {

        if (activeListener != null) {
          activeListener.onActiveItemChanged(item);
        }

        IssueQueueItem queuedItem = queueIndex.get(item);

        if (queuedItem.equals(activeItem)) {
          activeItem.getViewer().stop();
          activeItem = null;
        }

        queuedItem.getViewer().setRunning(false);

        // Removing before adding stops the item appearing twice in completedQueue.
        queue.remove(queuedItem);
        completedQueue.remove(queuedItem);
        completedQueue.add(queuedItem);

        startFirstQueue();
        notifyListeners();
        return true;
      }

      return false;
    }

    item.getViewer().setCallbacks(internalListener);
    queueIndex.put(item, item);
    completedQueue.add(item);
    notifyListeners();
    return true;
  }

  public void addQueueListener(QueueListener l) {
    if (queueListeners.contains(l)) {
      // Throws on a second registration of the same listener instead of ignoring it.
      throw new DuplicateListenerException("you will call remove queueListener before add this instance listener");
    }
    queueListeners.add(l);
  }

  public void clearAll() {
    if (!queue.isEmpty()) {
      IssueQueueItem ci = queue.get(0);
      if (ci != null) {
        if (activeListener != null) {
          activeListener.onActiveItemChanged(ci);
        }
        ci.getViewer().stop();
      }
      if (activeItem != null && activeItem != ci) {
        activeItem.getViewer().stop();
      }
      queue.clear();
    }
    queueIndex.clear();

    // Drops a pending queue run so nothing restarts after clearing.
    handler.removeCallbacks(queueRunnable);
    activeItem = null;
    state = DownloadState.Idle;
    completedQueue.clear();
    notifyListeners();
  }

  public void scheduleQueue() {
    scheduleQueueRun();
  }

  public IssueQueueItem getActive() {
    return activeItem;
  }

  public int getCompletedCount() {
    return completedQueue.size();
  }

  public List<IssueQueueItem> getCompletedList() {
    // Returns the live list, not a copy.
    return completedQueue;
  }

  public int getQueuedCount() {
    return queue.size();
  }

  public List<IssueQueueItem> getQueueList() {
    return queue;
  }

  public int getTotalCount() {
    return queue.size() + completedQueue.size();
  }

  public DownloadState getState() {
    return state;
  }

  public boolean isQueued(IssueQueueItem item) {
    return queue.contains(item);
  }

}
