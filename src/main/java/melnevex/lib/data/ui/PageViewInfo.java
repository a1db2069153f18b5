/*
 * Pairs a page view with its page index, its PageViewCreator stage and a next flag, all fixed in
 * the constructor and exposed through getters only.
 */
package melnevex.lib.data.ui;

import android.view.View;

import melnevex.lib.ui.PageViewCreator;

public class PageViewInfo {

    private int _pageIndex;
    private PageViewCreator.PageStage _state;
    private boolean _isNext;
    private View _v;

    public PageViewInfo(View v ,int index , PageViewCreator.PageStage stage,boolean isNext) {
        _pageIndex = index;
        _state = stage;
        _isNext = isNext;
        _v = v;
    }

    public int getPageIndex() {
        return _pageIndex;
    }

    public PageViewCreator.PageStage getState() {
        return _state;
    }

    public View getView() {
        return _v;
    }

    public boolean isNext() {
        return _isNext;
    }
}
