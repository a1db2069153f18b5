/*
 * Keeps one shared controller that tracks the loader currently showing an issue and decides
 * whether a newly requested loader refreshes, replaces or joins a download queue. init must run
 * first: it stores the activity used for the network check and starts the two handler threads.
 * startViewer and startViewerOrQueue compare the request against currentViewer, then call
 * openViewer. openViewer starts the loader, enqueues it with DownloadQueueManager, or reloads it
 * offline. The handlers and the sample item are read back by callers through the getters.
 */
package melnevex.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.storage.AppUtils;

public class ViewerController {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the fields stay
     * unset until init runs.
     */
    private static ViewerController instance = new ViewerController();
    /**
     * Last loader passed to openViewer or openViewerDirect; closeViewer pauses it but does not
     * clear it.
     */
    private BaseLoader currentViewer;
    private Handler handler,backgroundHandler,pdfHandler;
    private Activity activity;
    private HandlerThread backgroundThread,pdfThread;
    private IssueQueueItem sampleItem;
    private ViewerController(){
    }

    public static ViewerController getInstance() {
        return instance;
    }
    /**
     * The loader becomes current and is marked running before the network check, so both branches
     * act on the new loader.
     */
    private void openViewer(final BaseLoader loader,boolean showDialog){
        currentViewer = loader;
        loader.setRunning(true);
        if(AppUtils.isNetworkAvailable(activity)){
            Log.d("20210424","ViewerControllerV3 autoAddQueue: "+showDialog);
            // The loader's config is passed as the item's format, so this item is equal to any
            // queued item with the same issue code and config.
            IssueQueueItem item =  new IssueQueueItem(loader.getIssueListener().getIssueCode(),loader.getIssueListener().getContentType(),loader,loader.getConfig());

                // True queues the item through DownloadQueueManager; false starts the loader at
                // once and keeps it out of the queue.
                if(showDialog){

                    DownloadQueueManager.getInstance().enqueue(item,true);
                }else {
                    loader.start();
                }


            // a sample issue keeps its queue item
            if(loader.getIssueListener().isSample()){
                sampleItem = item;
            }
        }else {
            // currentViewer was just set to loader, so this notifies the new loader, not the previous
            // one.
            currentViewer.reloadAll();
        }
    }
    /**
     * Same as openViewer, but with no queue item, no queueing and no sample tracking.
     */
    private void openViewerDirect(final BaseLoader loader){
        currentViewer = loader;
        loader.setRunning(true);
        if(AppUtils.isNetworkAvailable(activity)){
            currentViewer.start();
        }else {
            currentViewer.reloadAll();
        }
    }

    /**
     * Like startViewerOrQueue, but it ignores the config and always starts directly.
     */
    private void switchViewer(BaseLoader loader){
        BaseLoader viewer = currentViewer;
        if(viewer!=null && !viewer.isEnabled()) {
            if (currentViewer.getIssueListener().getIssueCode().equals(loader.getIssueListener().getIssueCode())) {
                    currentViewer.refresh();
            } else {
                currentViewer.getIssueListener().clearProgressDownloadListener();
                currentViewer.pause();
                openViewerDirect(loader);
            }
        }else {
            openViewerDirect(loader);
        }

    }

    /**
     * Each call creates and starts two new threads; getLooper is called only after start, because
     * a thread's looper exists only once the thread runs.
     */
    public void init(Activity ac,Handler h){
        activity = ac;
        handler = h;
        pdfThread = new HandlerThread("pdfThread");
        // The background thread runs at the lowest priority; the pdf thread keeps the default.
        backgroundThread = new HandlerThread("obBackgroundThread", Process.THREAD_PRIORITY_LOWEST);
        pdfThread.start();
        backgroundThread.start();
        pdfHandler = new Handler(pdfThread.getLooper());
        backgroundHandler = new Handler(backgroundThread.getLooper());

    }

    public Activity getActivity() {
        return activity;
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public BaseLoader getCurrentViewer() {
        return currentViewer;
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getPdfHandler() {
        return pdfHandler;
    }

    public IssueQueueItem getSampleItem() {
        return sampleItem;
    }

    /**
     * Leaves currentViewer set, so a later start request is still compared against the paused
     * loader.
     */
    public void closeViewer(){
        if(currentViewer !=null) {
            currentViewer.pause();
        }
    }
    /**
     * Always takes the queue path.
     */
    public void startViewer(final BaseLoader loader) {
        startViewerOrQueue(loader,true);
    }
    public void startViewerOrQueue(final BaseLoader loader,boolean autoAddQueue) {
        BaseLoader mCurrentViewer = currentViewer;
        // The configs are compared by reference, which for enum constants means the same format.
        if(mCurrentViewer !=null && !mCurrentViewer.isEnabled() && loader.getConfig() == currentViewer.getConfig()) {
            if(currentViewer.getIssueListener().getIssueCode().equals(loader.getIssueListener().getIssueCode()) && currentViewer.getConfig() == loader.getConfig()){
                Log.d("20210424","ViewerControllerV3 mCurrentViewer.onOpenSameMagazine()1");
                   currentViewer.refresh();
            }else {
                currentViewer.getIssueListener().clearProgressDownloadListener();
                currentViewer.pause();
                Log.d("20210424","ViewerControllerV3 startViewer 2");
                openViewer(loader,autoAddQueue);
            }
        }else {
            Log.d("20210424","ViewerControllerV3 startViewer 1");
                openViewer(loader,autoAddQueue);



        }


    }

}
