/*
 * An interactive controller that can also reset its interaction state.
 */
package melnevex.lib.ui.interactive.listener;

public interface InteractiveListener extends InteractiveController {

    void resetInteraction();
}
