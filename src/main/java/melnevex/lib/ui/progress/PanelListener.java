/*
 * Callbacks for a panel being shown or hidden.
 */
package melnevex.lib.ui.progress;

public interface PanelListener {
    void onShow();
    void onHide();
}
