/*
 * Read side of a reader's state: the issue, current page, page count and total, page data both as
 * an integer-keyed map and as a list, thumbnails, and ready, loaded, downloaded and enabled flags.
 * It also takes a zoom listener, reload and refresh requests, and start and pause requests
 * alongside an isPaused query.
 */
package melnevex.lib.ui.progress;

import java.util.List;
import java.util.Map;

import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;

public interface ReaderState {

    ReadableIssueInfo getIssueListener();
    int getCurrentPage();

    boolean isDownloaded();
    int getPageCount ();
    boolean isReady ();

    void reloadAll ();

    void setPageListener (ZoomListener listener);

    PListInfo getInfo ();
    Map<Integer, PageInfo> getPageMap();
    List<PageInfo> getPages();

    void refresh ();

    boolean isLoaded();
    List<ThumbnailInfo> getThumbnails ();

    void start ();
    void pause ();

    boolean isPaused ();

    int getTotal();

    boolean isEnabled();
}
