/*
 * Callbacks for an action starting, stopping or being reset.
 */
package melnevex.lib.ui.progress;

public interface ActionListener {

    void onActionStart ();
    void onActionStop();

    void onActionReset();
}
