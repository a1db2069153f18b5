/*
 * Panel listener that adds a cancel callback to show and hide.
 */
package melnevex.lib.ui.progress;

public interface ConfirmListener extends PanelListener {

    void onCancel();
}
