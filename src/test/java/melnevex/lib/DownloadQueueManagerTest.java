package melnevex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import common.util.errors.DuplicateListenerException;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ui.downloadqueue.DownloadQueueAdapter2;
import melnevex.lib.ui.downloadqueue.DownloadQueueAdapter3;
import melnevex.lib.ui.downloadqueue.DownloadQueueItemView;
import melnevex.lib.ui.downloadqueue.DownloadQueueItemViewDrag;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueManagerTest {

    /** A loader that only records what the queue asks of it. */
    static class Loader extends BaseLoader {
        int starts;
        int stops;

        @Override public ContentFormat2 getConfig() { return ContentFormat2.Epub; }
        @Override public BaseLoader getNext() { return new Loader(); }
        @Override public void stop() { stops++; }
        @Override public void start() { started = true; starts++; }
        void complete() { notifyProgress(); }
        void fail() { notifyFinish(); }
        @Override public ReadableIssueInfo getIssueListener() { return null; }
        @Override public int getCurrentPage() { return 0; }
        @Override public boolean isDownloaded() { return false; }
        @Override public int getPageCount() { return 0; }
        @Override public boolean isReady() { return false; }
        @Override public void reloadAll() { }
        @Override public void setPageListener(ZoomListener listener) { }
        @Override public PListInfo getInfo() { return null; }
        @Override public Map<Integer, PageInfo> getPageMap() { return null; }
        @Override public List<PageInfo> getPages() { return null; }
        @Override public void refresh() { }
        @Override public boolean isLoaded() { return false; }
        @Override public List<ThumbnailInfo> getThumbnails() { return null; }
        @Override public boolean isPaused() { return false; }
        @Override public int getTotal() { return 0; }
    }

    private final DownloadQueueManager queue = new DownloadQueueManager();

    @Before
    public void setUpAsTheApplicationDoes() {
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    private static IssueQueueItem item(String code, ContentFormat2 format) {
        return new IssueQueueItem(code, null, new Loader(), format);
    }

    private static Loader loader(IssueQueueItem item) {
        return (Loader) item.getViewer();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queuedIssuesDownloadOneAfterAnother() {
        IssueQueueItem a = item("A", ContentFormat2.Epub);
        IssueQueueItem b = item("B", ContentFormat2.Epub);
        queue.enqueue(a, false);
        queue.enqueue(b, false);

        assertSame(a, queue.getActive());
        assertEquals(0, loader(b).starts);
        assertEquals(1, loader(a).starts);

        loader(a).complete();
        idle();

        assertSame(b, queue.getActive());
        assertEquals(1, loader(b).starts);
        assertFalse(queue.isQueued(a));
        assertEquals(1, queue.getQueuedCount());
    }

    @Test
    public void forcedIssueJumpsAheadAndStopsTheActiveDownload() {
        IssueQueueItem a = item("A", ContentFormat2.Epub);
        queue.enqueue(a, false);
        queue.enqueue(item("B", ContentFormat2.Epub), false);
        Loader first = loader(a);

        IssueQueueItem again = item("B", ContentFormat2.Epub);
        queue.enqueue(again, true);

        assertSame(again, queue.getActive());
        assertSame(again, queue.getQueueList().get(0));
        assertEquals(2, queue.getQueuedCount());
        assertEquals(1, loader(again).starts);
        assertTrue(loader(again).isRunning());
        assertTrue(first.stops > 0);
    }

    @Test
    public void finishedAutoOpenItemWaitsForItsReaderButAnErrorMovesOn() {
        IssueQueueItem a = item("A", ContentFormat2.Epub);
        IssueQueueItem b = item("B", ContentFormat2.Epub);
        queue.enqueue(a, false);
        queue.enqueue(b, false);
        loader(a).setRunning(true);

        loader(a).complete();
        idle();
        assertSame(a, queue.getActive());

        loader(a).fail();
        idle();
        assertSame(b, queue.getActive());
        assertEquals(1, loader(b).starts);
    }

    @Test
    public void removingAnEqualItemDropsItByCodeAndFormatAndStartsTheNext() {
        IssueQueueItem epub = item("A", ContentFormat2.Epub);
        IssueQueueItem pdf = item("A", ContentFormat2.PDF);
        IssueQueueItem other = item("B", ContentFormat2.Epub);
        queue.enqueue(epub, false);
        queue.addToQueue(pdf);
        queue.enqueue(other, false);

        queue.removeQueue(new IssueQueueItem("A", null, new Loader(), ContentFormat2.PDF));
        assertSame(epub, queue.getActive());
        queue.removeQueue(new IssueQueueItem("A", null, new Loader(), ContentFormat2.Epub));

        assertEquals(1, queue.getTotalCount());
        assertSame(other, queue.getActive());
        assertEquals(1, loader(other).starts);
    }

    @Test
    public void pauseAllParksEveryItemOnce() {
        IssueQueueItem a = item("A", ContentFormat2.Epub);
        IssueQueueItem b = item("B", ContentFormat2.Epub);
        queue.enqueue(a, false);
        queue.enqueue(b, false);
        loader(a).complete();

        queue.pauseAll();
        queue.addItem(item("B", ContentFormat2.Epub), true);
        idle();

        assertEquals(0, queue.getQueuedCount());
        assertEquals(2, queue.getCompletedCount());
        assertEquals(null, queue.getActive());
        assertEquals(DownloadQueueManager.DownloadState.Idle, queue.getState());
    }

    @Test(expected = DuplicateListenerException.class)
    public void aQueueListenerCannotRegisterTwice() {
        DownloadQueueManager.QueueListener listener = () -> { };
        queue.addQueueListener(listener);
        queue.addQueueListener(listener);
    }

    /** A row's button pauses a running download (pause icon) and resumes a parked one (download icon). */
    @Test
    public void aRunningRowOffersPauseAndAParkedRowOffersDownload() throws Exception {
        final LibraryIssueInfo issue = new LibraryIssueInfo(new JSONObject().put("code", "A").put("title", "A").put("kind", 0));
        IssueQueueItem parked = new IssueQueueItem("A", null, new Loader() {
            @Override public ReadableIssueInfo getIssueListener() { return issue; }
        }, ContentFormat2.Epub);
        DownloadQueueManager.getInstance().addToQueue(parked);
        DownloadQueueItemView row = new DownloadQueueItemView(RuntimeEnvironment.getApplication());
        DownloadQueueItemViewDrag dragRow = new DownloadQueueItemViewDrag(RuntimeEnvironment.getApplication());
        String pause = row.getContext().getString(AppResources.StringIds.content_desc_pause);
        String download = row.getContext().getString(AppResources.StringIds.content_desc_download);
        try {
            row.setInfo(parked, true);
            dragRow.setInfo(parked, true);
            assertEquals(pause, row.findViewById(AppResources.ViewIds.action_button).getContentDescription());
            assertEquals(pause, dragRow.findViewById(AppResources.ViewIds.action_button).getContentDescription());
            row.setInfo(parked, false);
            dragRow.setInfo(parked, false);
            assertEquals(download, row.findViewById(AppResources.ViewIds.action_button).getContentDescription());
            assertEquals(download, dragRow.findViewById(AppResources.ViewIds.action_button).getContentDescription());
        } finally {
            DownloadQueueManager.getInstance().clearAll();
        }
    }

    /** On the queue screen the running download's button cancels it and a parked one's starts it. */
    @Test
    public void theQueueScreenOffersCancelOnTheRunningRowAndDownloadOnAParkedRow() throws Exception {
        final LibraryIssueInfo issue = new LibraryIssueInfo(new JSONObject().put("code", "A").put("title", "A").put("kind", 0));
        DownloadQueueManager.getInstance().enqueue(new IssueQueueItem("A", null, new Loader() {
            @Override public ReadableIssueInfo getIssueListener() { return issue; }
        }, ContentFormat2.Epub), false);
        DownloadQueueManager.getInstance().addToQueue(new IssueQueueItem("A", null, new Loader() {
            @Override public ReadableIssueInfo getIssueListener() { return issue; }
        }, ContentFormat2.PDF));
        DownloadQueueAdapter3 adapter = new DownloadQueueAdapter3(RuntimeEnvironment.getApplication(),
                new RecyclerViewExpandableItemManager(null), new DownloadQueueAdapter2());
        DownloadQueueAdapter3.ChildViewHolder row = adapter.onCreateChildViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        try {
            adapter.onBindChildViewHolder(row, DownloadQueueAdapter2.GROUP_FIRST, 0, 0);
            assertEquals(row.itemView.getContext().getString(AppResources.StringIds.download_queue_cancel),
                    row.itemView.findViewById(AppResources.Ids.actionImageButton).getContentDescription());
            adapter.onBindChildViewHolder(row, DownloadQueueAdapter2.GROUP_THIRD, 0, 0);
            assertEquals(row.itemView.getContext().getString(AppResources.StringIds.download_btn_desc),
                    row.itemView.findViewById(AppResources.Ids.actionImageButton).getContentDescription());
        } finally {
            DownloadQueueManager.getInstance().clearAll();
        }
    }
}
