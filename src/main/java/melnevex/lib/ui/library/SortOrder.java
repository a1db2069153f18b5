/*
 * Lists the sort orders for the library page, each with a fixed id from 0 to 3 and labels taken
 * from string resources. Constructor arguments are read once, when the enum loads. toString reads
 * the resource again on every call.
 */
package melnevex.lib.ui.library;

import android.content.Context;

import melnevex.lib.R;
import melnevex.lib.app.AppConfig;

/**
 * Sort order used to arrange items on the page. Labels come from string resources and
 * {@link #toString()} returns the localized label.
 *
 * Items may be arranged based on:
 * <ul>
 *  <li>When the item was added.</li>
 *  <li>Date.</li>
 *  <li>Title.</li>
 *  <li>Recent.</li>
 * </ul>
 */
public enum SortOrder {

    /**
     * Labels are fetched while the enum class initializes, so AppConfig must already hold a
     * context by then. The label and text fields keep those first values.
     */
    SORT_ADDED(addedLabel(), 0, addedLabel()),
    SORT_DATE(dateLabel(), 1, dateLabel()),
    SORT_TITLE(getTitle(), 2, getTitle()),
    SORT_RECENT(recentLabel(), 3, recentLabel());

    private static final int ADDED_INDEX = 0;
    private static final int DATE_INDEX = 1;
    private static final int TITLE_INDEX = 2;
    private static final int RECENT_INDEX = 3;

    private String label, text;
    private int id;

    SortOrder(String label, int id, String text) {
        this.label = label;
        this.id = id;
        this.text = text;
    }


    /**
     * Maps a localized name back to the matching order's label. Example: a name equal to the
     * sort_date string returns SORT_DATE.toString(). A name matching none of the four resources
     * returns the SORT_ADDED label.
     */
    public static String fromLocalized(Context context, String name) {
        if (name.equals(context.getResources().getString(R.string.sort_added))) {
            return SORT_ADDED.toString();
        } else if (name.equals(context.getResources().getString(R.string.sort_date))) {
            return SORT_DATE.toString();
        }else if (name.equals(context.getResources().getString(R.string.sort_title))) {
            return SORT_TITLE.toString();
        }else if (name.equals(context.getResources().getString(R.string.sort_recent))) {
            return SORT_RECENT.toString();
        }
        return SORT_ADDED.toString();
    }



    private static String addedLabel() {
        return AppConfig.getInstance().getContext().getResources().getString(R.string.sort_added);
    }

    private static String dateLabel() {
        return AppConfig.getInstance().getContext().getResources().getString(R.string.sort_date);
    }

    private static String getTitle() {
        return AppConfig.getInstance().getContext().getResources().getString(R.string.sort_title);
    }

    private static String recentLabel() {
        return AppConfig.getInstance().getContext().getResources().getString(R.string.sort_recent);
    }

    /**
     * Picks the label by id, so each constant's toString follows the current resources rather than
     * the stored label.
     */
    private String resolveLabel() {
        if (id == 0) return addedLabel();
        else if (id == 1) return dateLabel();
        else if (id == 2) return getTitle();
        else if (id == 3) return recentLabel();

        return "";
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return resolveLabel();
    }
}
