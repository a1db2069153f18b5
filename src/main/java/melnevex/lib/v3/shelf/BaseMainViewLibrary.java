/*
 * Base RelativeLayout for a library shelf view. It declares the shelf menu and action enums that
 * ShelfFilterState uses for its defaults, along with the search and filter mode constants.
 */
package melnevex.lib.v3.shelf;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseMainViewLibrary extends RelativeLayout {

    public enum ShelfMenuItem {
        Search, Filter, Sort
    }

    public enum ShelfActionType {
        Defualt, Remove, Restore
    }

    /**
     * Variables
     */
    protected String title;
    public static final int MODE_SEARCH = 2;
    public static final int MODE_FILTER = 3;
    /**
     * defaultMode starts equal to MODE_SEARCH. Because it is static and non-final, a change made
     * through any instance is seen by every shelf view.
     */
    public static int defaultMode = 2;

    private int state;

    /**
     * All Views
     */
    private ProgressBar loadingBar;
    private TextView emptyText;
    private RelativeLayout contentLayout;

    /**
     * isEnabled and isLocked are static, so one value is shared by every shelf view.
     */
    public static boolean isEnabled = false;
    protected static boolean isLocked = false;
    protected ShelfActionType actionType;

    public BaseMainViewLibrary(Context context) {
        super(context);
    }

}
