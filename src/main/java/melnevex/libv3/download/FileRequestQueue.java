/*
 * Runs a list of file download requests through a fixed set of slots, one here, starting the next
 * pending request as each running one reports back. connect fills the slots and starts their
 * requests. Each request then calls the shared listener with its slot id, which drops it from the
 * active list and either starts the next pending request through the handler or tells the queue
 * listener that nothing is pending or active. prioritize reorders what is still pending, and
 * stopRequests ends the run by clearing both lists and cancelling running requests.
 */
package melnevex.libv3.download;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.download.DownloadQueueListener;
import melnevex.lib.download.ProgressListener2;

public class FileRequestQueue {
    private List<FileDownloadRequest> pendingRequests;
    private List<FileDownloadRequest> activeRequests = new ArrayList<>();
    /**
     * Maps a slot id to the request currently in it; its length is the number of requests that may
     * run at once.
     */
    private FileDownloadRequest[] activeSlots = new FileDownloadRequest[1];
    private Context context;
    private Handler handler = new Handler();
    private boolean active;
    private Runnable pendingTask;
    /**
     * Starts true and turns false once any reporting request is not complete; nothing sets it back
     * to true.
     */
    private boolean allConnected = true;
    private DownloadQueueListener listener;

    // Called when the request in a slot finishes; fills the slot with the next pending request
    private ProgressListener2 requestListener = new ProgressListener2() {
        @Override
        public synchronized void onProgress(final int id) {
            final FileDownloadRequest next;
            final FileDownloadRequest request = activeSlots[id];

            // This check runs before the active check, so requests reporting after stopRequests
            // still affect allConnected.
            if (!request.isComplete()) {
                allConnected = false;
            }

            if (!active) {
                return;
            }

            activeRequests.remove(request);

            // onQueueEmpty fires only from here, so a queue connected with an empty list never
            // reports that it is empty.
            if (pendingRequests.size() == 0 && activeRequests.size() == 0) {
                listener.onQueueEmpty();
            } else if (pendingRequests.size() > 0) {

                next = pendingRequests.remove(0);

                activeSlots[id] = next;
                activeRequests.add(next);
                next.configure(requestListener, id);
                TaggedLog.debug("filerequest", "request next");
                // The next start is posted to the handler rather than run inside this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (next.isPaused()) {
                            TaggedLog.debug("filerequest", "resume");
                            next.cancelQueue();
                        } else {
                            TaggedLog.debug("filerequest", "next");
                            next.start(context);
                        }
                    }
                });
            }
        }
    };

    public FileRequestQueue(List<FileDownloadRequest> pendingRequests) {
        this.pendingRequests = pendingRequests;
    }

    // Moves each requested page's request to the front of the pending list
    public void prioritize(List<Integer> pageNumbers) {
        final int pageCount = pageNumbers.size();
        final int size = pendingRequests.size();
        int pageToLoad;
        FileDownloadRequest request;
        for (int i = 0; i < pageCount; i++) {
            pageToLoad = pageNumbers.get(i);
            for (int j = 1; j < size; j++) {
                request = pendingRequests.get(j);
                if (request.isPageIndex(pageToLoad)) {
                    Collections.swap(pendingRequests, 0, j);
                    break;
                }
            }
        }
    }

    public int getPendingCount() {
        return pendingRequests.size();
    }

    public boolean isAllConnected() {
        return allConnected;
    }

    public void setListener(DownloadQueueListener listener) {
        this.listener = listener;
    }

    public void connect(Context context) {
        this.context = context;
        active = true;
        // With one slot, only the first pending request starts here; the rest wait for the
        // listener.
        int connectLimit = FileRequestQueue.this.activeSlots.length;

        final int size = pendingRequests.size();
        TaggedLog.debug("filerequest", "list connect count = " + size);
        FileDownloadRequest request;
        for (int i = 0; i < size; i++) {
            if (i < connectLimit) {
                request = pendingRequests.remove(0);
                activeSlots[i] = request;
                activeRequests.add(request);
                request.configure(requestListener, i);
                request.start(this.context);
            }
        }
    }

    public void stopRequests() {

        System.out.println("Stop Request Page");
        // Clearing active first makes any later onProgress return without starting another
        // request.
        active = false;
        pendingRequests.clear();
        for (FileDownloadRequest request : activeRequests) {
            request.cancel();
        }
        activeRequests.clear();
        handler.removeCallbacks(pendingTask);

    }
}
