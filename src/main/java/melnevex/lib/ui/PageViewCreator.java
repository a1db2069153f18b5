/*
 * Contract for building a page's view from a PageViewInfo and for being told when it is recycled.
 */
package melnevex.lib.ui;

import android.view.View;

import melnevex.lib.data.ui.PageViewInfo;

public interface PageViewCreator {

    public static enum PageStage{
        OutOfStage, Active, Standby
    }

    public abstract View createView(PageViewInfo info);
    public void onRecycle();
}
