/*
 * Notified with the new width and height after a size change.
 */
package melnevex.lib.ui.progress;

public interface SizeListener {

    void onSizeChanged(int width, int height);
}
