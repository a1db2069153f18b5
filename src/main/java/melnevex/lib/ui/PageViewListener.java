/*
 * Callbacks a paged view uses to get page text, to create and rebind page views by position and
 * stage, and to report page changes and block panels.
 */
package melnevex.lib.ui;

import android.view.View;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.custom.BlockPanelView;

public interface PageViewListener {
    public enum ViewStage {OutOfStage, Active, Standby}

    String getPageText(String format, PageInfo pageData);
    void onBlockPanel(BlockPanelView blockPanelView);
    void onPageChanged(int index);
    View createPageView(int i, ScrollPager.PageEdgeListener pageEdgeListener);
    View bindPageView(View cachedView, int position, ViewStage stage);
}
