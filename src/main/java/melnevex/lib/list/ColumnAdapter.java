/*
 * An ArrayAdapter that also carries a fixed column count and a list of header views;
 * getHeaderViews returns the live list, so callers add headers to it directly.
 */
package melnevex.lib.list;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColumnAdapter<T> extends ArrayAdapter<T> {

    private int columns;
    private List<View> headerViews = new ArrayList<View>();

    public ColumnAdapter(Context context, int textViewResourceId, int columns) {
        super(context, textViewResourceId);
        this.columns = columns;
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }

    public int getColumns() {
        return columns;
    }
}
