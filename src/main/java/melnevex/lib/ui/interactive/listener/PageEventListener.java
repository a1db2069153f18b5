/*
 * Callbacks for a page being opened, closed or swiped, each given the page info, its index and the
 * content element type.
 */
package melnevex.lib.ui.interactive.listener;

import melnevex.lib.analytic.AnalyticsTracker.ContentElement;
import melnevex.lib.data.PageInfo;

public interface PageEventListener {

    void onPageOpened(PageInfo pageInfo, int currentIndex, ContentElement contentType);

    void onPageClosed(PageInfo pageInfo, int currentIndex, ContentElement contentType);

    void onPageSwiped(PageInfo pageInfo, int currentIndex, ContentElement contentType);
}
