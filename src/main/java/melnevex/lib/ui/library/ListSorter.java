/*
 * Sorts a list of items in place on a BackgroundTask, ranking items by a MergeRule's pairwise
 * choice, and reports the outcome through SortCallback. One sorter keeps a single task, and each
 * new sort request cancels the one before it.
 */
package melnevex.lib.ui.library;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.ui.library.node.ListItem;

public class ListSorter<T> {
    private BackgroundTask sortTask;

    public interface SortCallback<T> {
        void onSortError(Exception ex);

        void onSorted(List<ListItem<T>> list);
    }

    public void sort(final List<ListItem<T>> items, final MergeRule<ListItem<T>> rule, final SortCallback<T> callback) {
        if (items.size() < 1) {
            if (callback != null)
                callback.onSorted(items);
        }

        // The earlier task is cancelled before the field is replaced, so the field always refers
        // to the latest request.
        if (sortTask != null)
            sortTask.cancel();

        sortTask = new BackgroundTask<>();
        sortTask.setTaskBody(new BackgroundTask.TaskBody() {
            @Override
            public Object run() {
                try {
                    // reverseOrder flips the sign: if the rule picks A over B, compare(A, B)
                    // returns 1, and reversed, A sorts before B.
                    Collections.sort(items, Collections.<ListItem<T>>reverseOrder(new Comparator<ListItem<T>>() {
                        @Override
                        public int compare(ListItem<T> listItem, ListItem<T> other) {
                            // The item chosen by the rule ranks above the other one
                            ListItem<T> merged = rule.merge(listItem, other);
                            // A null result, or one equal to neither input, counts as a tie;
                            // Collections.sort is stable, so tied items keep their earlier order.
                            if (merged == null)
                                return 0;

                            if (merged.equals(listItem))
                                return 1;
                            else if (merged.equals(other))
                                return -1;

                            return 0;
                        }
                    }));
                } catch (Exception ex) {
                    // Comparator or rule failures reach the caller only through onSortError.
                    ex.printStackTrace();
                    if (callback != null)
                        callback.onSortError(ex);
                }
                // The body returns true whether or not the sort succeeded, and onResult doesn't
                // read the value.
                return true;
            }
        });

        sortTask.setResultCallback(new BackgroundTask.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The caller gets back the same list instance it passed in, now reordered.
                if (callback != null)
                    callback.onSorted(items);
            }
        });

        sortTask.execute();
    }
}
