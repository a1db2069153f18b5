/*
 * Serializable record of one page thumbnail: its path, source page index, page info and a display
 * name resolved on first use, plus a fixed 480 by 800 size.
 */
package melnevex.lib.data.ui;

import android.graphics.Rect;

import java.io.Serializable;

import melnevex.lib.data.PageInfo;

public class ThumbnailInfo implements Serializable {

    private PageInfo mPageInfo;
    private String mPath;
    private String mPageName;
    private int mSorucePageIndex;
    private int[] _wh = new int[] { 480, 800 };
    /**
     * Transient, so it is null after deserialization; getRect rebuilds it from _wh when it is next
     * asked for.
     */
    private transient Rect _rect = new Rect(0, 0, _wh[0], _wh[1]);

    public ThumbnailInfo(int sorucePageIndex, String path, PageInfo pageInfo, String pageName) {
        mPath = path;
        mSorucePageIndex = sorucePageIndex;
        mPageInfo = pageInfo;
        mPageName = pageName;
    }

    public String getPath() {
        return mPath;
    }

    public int getSourcePageIndex() {
        return mSorucePageIndex;
    }

    public Rect getRect() {
        if (_rect == null) {
            _rect = new Rect(0, 0, _wh[0], _wh[1]);
        }
        return _rect;
    }

    public String getPageName() {
        // The name is cached on the first call; with no page info, or no name in it, the fallback
        // is the one-based index, so index 0 gives "1".
        if (mPageName == null) {
            if (mPageInfo == null || mPageInfo.getPageName() == null) {
                mPageName = "" + (mSorucePageIndex + 1);
            } else {
                mPageName = mPageInfo.getPageName();
            }
        }
        return mPageName;
    }

    public int[] getWidthHeight() {
        return _wh;
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }

}
