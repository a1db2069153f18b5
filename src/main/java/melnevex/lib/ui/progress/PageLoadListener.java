/*
 * Notified with a page's info once that page has loaded.
 */
package melnevex.lib.ui.progress;

import melnevex.lib.data.PageInfo;

public interface PageLoadListener {

    void onPageLoaded(PageInfo pageInfo);
}
