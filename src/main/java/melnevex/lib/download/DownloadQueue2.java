/*
 * Runs a list of FileListTask downloads one at a time on the Handler of the thread that built the
 * queue. start posts a job that starts the head of the pending list in slot 0. Each finished task
 * calls finishListener, which drops it from the active list and starts the next pending task in
 * the same slot, or calls onQueueEmpty once both lists are empty. stop cancels everything and
 * turns later completions into no-ops.
 */
package melnevex.lib.download;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.support.TaggedLog;

public class DownloadQueue2 {

    private List<FileListTask> activeItems = new ArrayList<>();

    // files that are currently being downloaded
    private FileListTask[] slots = new FileListTask[3];

    /**
     * Held by reference, not copied, and changed in place by start, completions, prioritize and
     * stop.
     */
    private List<FileListTask> pendingItems;

    private Handler handler = new Handler();
    private Context context;
    private Runnable stopTask;
    private boolean running;
    /**
     * Starts true and turns false for good once any finished task reports failure.
     */
    private boolean allDone = true;
    private DownloadQueueListener listener;

    public DownloadQueue2(List<FileListTask> pendingItems) {
        this.pendingItems = pendingItems;
        TaggedLog.debug("Trace.Download", "prepare queue " + this.pendingItems.size());
    }

    /**
     * Each index in turn pulls the first matching task at position 1 or later to the head,
     * swapping the old head into its place, so the last index given ends up first. Example:
     * pending [A,B,C] with indices matching C then B gives [C,B,A], then [B,C,A].
     */
    public void prioritize(List<Integer> pageIndices) {
        int c = pageIndices.size();
        int i, j;

        int len = pendingItems.size();
        for(i = 0; i < c; i++){
            int pageIndex = pageIndices.get(i);
            for(j = 1; j < len; j++){
                FileListTask t = pendingItems.get(j);
                if(t.matchesIndex(pageIndex)){
                    Collections.swap(pendingItems, 0, j);
                    break;
                }
            }
        }
    }

    public int pendingCount(){
        return pendingItems.size();
    }

    public boolean isAllDone() {
        return allDone;
    }

    private ProgressListener2 finishListener = new ProgressListener2() {
        @Override
        public synchronized void onProgress(int slot) {
            TaggedLog.debug("Trace.Download", "on finish Main [ " + slot + " ]");
            // After stop, late completions start nothing and leave the cleared listener alone.
            if(!running){
                return;
            }
            FileListTask justFinished = slots[slot];
            if(!justFinished.isSuccess()){
                allDone = false;
            }
            if (!running) {
                return;
            }
            activeItems.remove(justFinished);
            if (pendingItems.size() == 0 && activeItems.size() == 0) {
                listener.onQueueEmpty();

            }else if(pendingItems.size() > 0) {
                final FileListTask nextItem = pendingItems.remove(0);
                slots[slot] = nextItem;
                activeItems.add(nextItem);
                nextItem.setCompletion(finishListener, slot);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An already loaded task is not started; cancelDownloads is called on it
                        // instead.
                        if(nextItem.isLoaded()){
                            nextItem.cancelDownloads();

                        }else {
                            nextItem.start(context);
                        }
                    }
                });
            }
        }
    };

    public void setListener(DownloadQueueListener listener) {
        this.listener = listener;
    }

    public void start(final Context context) {
        this.context = context;
        running = true;

        stopTask = new Runnable() {

            @Override
            public void run() {
                int len = pendingItems.size();
                for (int i = 0; i < len; i++) {
                    // Only the first pending item starts here; the rest wait for completions. An
                    // empty pending list starts nothing, so onQueueEmpty is never reached from
                    // this path.
                    if (i < 1) {
                        TaggedLog.debug("Trace.Download", "start [" + i + "]");
                        FileListTask it = pendingItems.remove(0);
                        slots[i] = it;
                        activeItems.add(it);
                        it.setCompletion(finishListener, i);
                        it.start(DownloadQueue2.this.context);
                    }
                }
            }
        };
        handler.post(stopTask);
    }
    /**
     * running is cleared first, so completions handled afterwards return early.
     */
    public void stop(){
        TaggedLog.debug("Trace.Stop.Request", "QfileReuest");

        running = false;
        pendingItems.clear();
        for(FileListTask item: activeItems){
            item.cancel();
        }
        activeItems.clear();
        handler.removeCallbacks(stopTask);
        listener = null;
    }

}
