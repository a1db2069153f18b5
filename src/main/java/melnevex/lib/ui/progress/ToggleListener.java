/*
 * Single callback signalling a toggle.
 */
package melnevex.lib.ui.progress;

public interface ToggleListener {

    void onToggle();
}
