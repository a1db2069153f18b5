/*
 * Notified with the new index whenever an index changes.
 */
package melnevex.lib.ui.progress;

public interface IndexChangeListener {

    void onIndexChanged(int index);
}
