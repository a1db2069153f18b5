/*
 * Callback the popup fires when its list is scrolled to the end, asking for the next batch.
 */
package melnevex.libv3.ui.topseller;

public interface LoadMoreListener {
    void loadMore(int lastItem, int loadSize, boolean isLoadingMore);
}
