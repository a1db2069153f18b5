/*
 * Chooses between two items; ListSorter ranks the returned item first.
 */
package melnevex.lib.ui.library;

public interface MergeRule<T> {
    String getKey();
    int getWeight();
    T merge(T lhs, T rhs);
}
