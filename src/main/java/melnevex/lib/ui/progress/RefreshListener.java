/*
 * Single callback asking the receiver to refresh.
 */
package melnevex.lib.ui.progress;

public interface RefreshListener {

    void onRefresh();
}
